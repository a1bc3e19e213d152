/*
 * Shows interpretation records from string maps. Each row shows an icon given by a resource id
 * stored as text, the interpreter's name and the interpretation time, with fixed Chinese labels in
 * front. Rows are recycled through a ViewHolder in the tag.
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

import java.util.HashMap;
import java.util.List;

public class BCheckAdapter extends BaseAdapter {
    Context context;
    List<HashMap<String,String>> records;

    LayoutInflater inflater;
    public BCheckAdapter(Context c, List<HashMap<String,String>> records)
    {
        this.context = c;
        this.records = records;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    @Override
    public int getCount() {
        return records.size();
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

        ViewHolder holder = null;

        // A new row is inflated only when there is none to reuse. Otherwise the cached child views
        // come from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.item_bcheck, null);
            holder.imgIcon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.txtName = (TextView) convertView.findViewById(R.id.txtName);
            holder.txtXXX = (TextView) convertView.findViewById(R.id.txtXXX);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // IconID holds a drawable resource id as decimal text. Integer.valueOf throws
        // NumberFormatException if it is missing or not numeric.
        holder.imgIcon.setImageResource(Integer.valueOf(records.get(position).get("IconID")));
        // The label prefixes are joined to the raw value, so a missing key shows as "null" after
        // the label.
        holder.txtName.setText("解读人："+records.get(position).get("Name"));
        holder.txtXXX.setText("解读时间："+records.get(position).get("Time"));

        return convertView;
    }

    public class ViewHolder {
        public ImageView imgIcon=null;
        public TextView txtName=null;
        public TextView txtXXX=null;
    }
}
