/*
 * Shows ChatItem notifications in an AdapterView. Each row gets a fixed system photo, the TZSJ
 * value formatted by SFDateUtil.ToDateName, and the TZNR text. Rows are recycled through a
 * ViewHolder stored in the view's tag, so inflation and view lookup happen only for new rows.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.ChatItem;
import cn.lanroren.base.util.SFDateUtil;

import java.util.List;

/**
 * 消息类适配
 */
public class MessageAdapter extends BaseAdapter {

    private Context context;
    private List<ChatItem> items;
    private LayoutInflater inflater;

    public MessageAdapter(Context context,List<ChatItem> items){
        this.context=context;
        this.items=items;
        // The inflater is obtained once here and reused by every getView call.
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=convertView;
        ViewHolder holder;
        // A null convertView means a new row: inflate it and cache its child views in a holder
        // stored as the tag. A non-null one is a recycled row whose holder is read back.
        if(convertView==null) {
            holder = new ViewHolder();
            // 获取视图
            v = inflater.inflate(R.layout.item_message, null);
            holder.lineMessage=(LinearLayout)v.findViewById(R.id.lineMessage);
            holder.imgItemPhoto =(ImageView) v.findViewById(R.id.imgItemPhoto);
            holder.txtFrom = (TextView)v.findViewById(R.id.txtFrom);
            holder.txtTime = (TextView)v.findViewById(R.id.txtTime);
            holder.txtContent = (TextView)v.findViewById(R.id.txtContent);

            v.setTag(holder);
        }else {
            holder = (ViewHolder) v.getTag();
        }
        // The photo is set on every bind, not only when the row is inflated, so a recycled row
        // always shows the system image.
        holder.imgItemPhoto.setImageResource(R.mipmap.photo_sys);
        // How the time value is worded is left entirely to SFDateUtil.ToDateName.
        holder.txtTime.setText(SFDateUtil.ToDateName(items.get(position).getTZSJ()));
        holder.txtContent.setText(items.get(position).getTZNR());

        return v;
    }

    /**
     * 定义组件类
     */
    public class ViewHolder {
        /**
         * Cached child views of item_message, filled in once when a row is inflated.
         */
        public LinearLayout lineMessage = null;
        public ImageView imgItemPhoto = null;
        public TextView txtFrom= null;
        public TextView txtTime = null;
        public TextView txtContent = null;
    }

}
