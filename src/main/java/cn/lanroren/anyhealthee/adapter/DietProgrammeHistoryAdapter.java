/*
 * Feeds a list view from a list of string maps, reusing each row view through a ViewHolder kept as
 * the view's tag, so the date label is looked up only once per inflated row.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.HashMap;
import java.util.List;

/**
 * 饮食方案推荐历史适配器. One row per date that has a diet plan; each map holds the date under
 * "CJRQ". getItem returns the row's map, which VipDietHistoryActivity opens on a click.
 */
public class DietProgrammeHistoryAdapter extends BaseAdapter {

    private Context context;
    /**
     * The caller's list is kept, not copied; getCount, getItem and getView read it on every call.
     */
    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;

    public DietProgrammeHistoryAdapter(Context context, List<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are simply positions, so they change whenever rows shift.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no row to reuse, a new one is inflated and its holder stored as the tag; otherwise
        // the stored holder is taken back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_dietprogrammehistory, null);
            holder.dateText = (TextView) convertView.findViewById(R.id.txtDietDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every call, because a reused row still shows its previous date.
        holder.dateText.setText(items.get(position).get("CJRQ"));
        return convertView;
    }

    public class ViewHolder {
        public TextView dateText = null;
    }
}
