/*
 * Builds the all-devices list as an expandable list: group positions index groups, and the same
 * index into children gives that group's devices. Each child row shows the picture from the jkjc
 * asset folder and the nickname, and its bind label is chosen by isBound checking the device
 * against the bound list. The bind label carries a fresh map of the device's fields as its tag and
 * calls the listener supplied by the caller, which does the binding. None of the lists are copied,
 * so the caller must notify the adapter after changing them.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.DeviceDataInfo;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 设备列表适配器. Groups are device categories and children the devices of Peripheral.json;
 * children.get(i) holds the devices for groups.get(i). Devices already bound are marked. Every
 * bind button carries the device as a HashMap (standardName, category, nickName, picName) for the
 * shared click listener.
 */
public class DeviceAllAdapter extends BaseExpandableListAdapter {

    private Context context;
    private View.OnClickListener bindClickListener;
    private List<String> groups;
    /**
     * Must hold at least one entry per group, because getChildrenCount and getChildView index it
     * by group position.
     */
    private List<List<DeviceDataInfo.DeviceDataInfos>> children;
    /**
     * The devices bound now; null when none is bound.
     */
    private List<DeviceDataInfo.DeviceDataInfos> boundDevices;
    private LayoutInflater inflater;

    public DeviceAllAdapter(Context context, View.OnClickListener bindClickListener, List<String> groups,
                            List<List<DeviceDataInfo.DeviceDataInfos>> children,
                            List<DeviceDataInfo.DeviceDataInfos> boundDevices) {
        this.context = context;
        this.bindClickListener = bindClickListener;
        this.groups = groups;
        this.children = children;
        this.boundDevices = boundDevices;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * 是否已绑定: a bound device of the same category with the same standard name.
     */
    private boolean isBound(DeviceDataInfo.DeviceDataInfos device) {
        if (boundDevices == null) {
            return false;
        }
        for (DeviceDataInfo.DeviceDataInfos bound : boundDevices) {
            // Both standardName and category must match; nickName and picName are ignored. Each
            // bound device is scanned for every child row that is bound.
            if (device.standardName.equals(bound.standardName) && device.category.equals(bound.category)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A group whose list is empty shows no children but is still listed.
        return children.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within the group, so two groups can give the same id.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            // Inflating without a parent means the layout's root parameters are not applied.
            convertView = inflater.inflate(R.layout.group_deviceall, null);
            holder = new GroupViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.txtDeviceGroup);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // The group name is reset on every bind because rows are recycled.
        holder.groupName.setText(groups.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_deviceall, null);
            holder = new ChildViewHolder();
            holder.deviceImage = (ImageView) convertView.findViewById(R.id.imgDevice);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtDeviceName);
            holder.bindText = (TextView) convertView.findViewById(R.id.txtDeviceBind);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        DeviceDataInfo.DeviceDataInfos device = children.get(groupPosition).get(childPosition);
        // The picture is decoded from assets again on every bind; the path is "jkjc/" plus
        // picName.
        holder.deviceImage.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkjc/" + device.picName));
        holder.nameText.setText(device.nickName);

        // Both branches run because rows are recycled. A bound device can still be bound again.
        if (isBound(device)) {
            holder.bindText.setText(R.string.Device_Bound);
            holder.bindText.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
        } else {
            holder.bindText.setText(R.string.Device_Bind);
            holder.bindText.setTextColor(ContextCompat.getColor(context, R.color.font_Teal));
        }

        // A new map is made on every bind, so the tag always describes the device now shown in a
        // recycled row.
        HashMap<String, String> deviceInfo = new HashMap<>();
        deviceInfo.put("standardName", device.standardName);
        deviceInfo.put("category", device.category);
        deviceInfo.put("nickName", device.nickName);
        deviceInfo.put("picName", device.picName);
        holder.bindText.setTag(deviceInfo);
        // One listener is shared by all rows; it tells the devices apart only by the tag map.
        holder.bindText.setOnClickListener(bindClickListener);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Child rows take clicks as well as their bind labels.
        return true;
    }

    class GroupViewHolder {
        public TextView groupName;
    }

    class ChildViewHolder {
        public ImageView deviceImage;
        public TextView nameText;
        public TextView bindText;
    }
}
