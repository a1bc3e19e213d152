/*
 * Lists points rules as numbered rows showing each rule's name and description. A ViewHolder
 * caches the row's text views. Row numbers come from the list position, not from the item.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.PointsRuleItem;

import java.util.List;

public class PointsRuleAdapter extends BaseAdapter {

    Context context;
    List<PointsRuleItem> items;

    LayoutInflater inflater;

    public class ViewHolder {
        public TextView txtGZMC = null;
        public TextView txtRuleRowID = null;
        public TextView txtGZSM = null;
        public TextView txtYHKS = null;
        public TextView txtYHJS = null;
        public TextView txtYHSM = null;
    }

    public PointsRuleAdapter(Context context, List<PointsRuleItem> items) {
        this.context = context;
        this.items = items;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int arg0) {
        return items.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup arg2) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // Inflated with a null parent, only when the list offers no view to reuse.
            convertView = inflater.inflate(R.layout.item_pointsrule, null);

            holder.txtGZMC = (TextView) convertView.findViewById(R.id.txtGZMC);
            holder.txtRuleRowID = (TextView) convertView.findViewById(R.id.txtRuleRowID);
            holder.txtGZSM = (TextView) convertView.findViewById(R.id.txtGZSM);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The number is the position plus one, followed by the "、" enumeration mark, so the first
        // row reads "1、".
        holder.txtRuleRowID.setText((position + 1) + "、");
        // The name and description are rewritten on each bind, so recycled rows show only the
        // current rule.
        holder.txtGZMC.setText(items.get(position).getsJFMC());
        holder.txtGZSM.setText(items.get(position).getsGZSM());

        return convertView;
    }
}
