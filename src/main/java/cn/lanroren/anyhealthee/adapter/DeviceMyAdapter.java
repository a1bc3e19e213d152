/*
 * Lists the bound devices for the my-devices screen. Each row is filled from the caller's list by
 * position: the picture from the jkjc asset folder, the nickname and the bind date. The unbind
 * label's tag is the row position, which the shared listener uses to find the device. The list is
 * not copied, so after removing an entry the caller must notify the adapter so that positions and
 * tags line up again.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.ArrayList;

/**
 * 我的设备适配器. One row per bound device with its picture, name and bind date. Each unbind
 * control carries its row position as an Integer for the shared click listener.
 */
public class DeviceMyAdapter extends BaseAdapter {

    private Context context;
    /**
     * Positions in this list are what the unbind tags refer to.
     */
    private ArrayList<DeviceDataInfo.DeviceDataInfos> devices;
    private View.OnClickListener unbindClickListener;
    private LayoutInflater inflater;

    public DeviceMyAdapter(Context context, ArrayList<DeviceDataInfo.DeviceDataInfos> devices,
                           View.OnClickListener unbindClickListener) {
        this.context = context;
        this.devices = devices;
        this.unbindClickListener = unbindClickListener;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when an earlier row is removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_devicemy, null);
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.imgDevice);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtDeviceName);
            holder.dateText = (TextView) convertView.findViewById(R.id.txtBindDate);
            holder.unbindText = (TextView) convertView.findViewById(R.id.txtUnbind);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        DeviceDataInfo.DeviceDataInfos device = devices.get(position);
        // The image path is "jkjc/" plus picName, read from assets on every bind.
        holder.deviceImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + device.picName));
        holder.nameText.setText(device.nickName);
        holder.dateText.setText(device.bindDate);
        // The position is set on every bind, because rows are recycled and rows move up after a
        // removal.
        holder.unbindText.setTag(position);
        // The same listener serves every row; it must read the Integer tag to know which row was
        // clicked.
        holder.unbindText.setOnClickListener(unbindClickListener);
        return convertView;
    }

    public class ViewHolder {
        public ImageView deviceImage = null;
        public TextView nameText = null;
        public TextView dateText = null;
        public TextView unbindText = null;
    }
}
