/*
 * Lists points transactions. Each row shows the type, amount and running balance, and splits the
 * timestamp into a date cell and a time cell. Rows are recycled through a ViewHolder that caches
 * five text views.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.PointsDetailItem;

import java.util.List;

public class PointsDetailAdapter extends BaseAdapter {
    private Context context;
    private List<PointsDetailItem> items;
    private LayoutInflater inflater;

    public PointsDetailAdapter(List<PointsDetailItem> items, Context c) {
        this.context = c;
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
    public long getItemId(int arg0) {
        return 0;
    }

    /**
     * Caches the five text views of a row; they are filled once at inflation and reused
     * afterwards.
     */
    public class ViewHolder {
        TextView tradingItems = null;
        TextView revenueExpenditure = null;
        TextView balance = null;
        TextView date = null;
        TextView time = null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, and only when no recycled row is available.
            convertView = inflater.inflate(R.layout.item_pointsdetail, null);
            holder = new ViewHolder();

            holder.balance = (TextView) convertView.findViewById(R.id.txtBalance);
            holder.revenueExpenditure = (TextView) convertView.findViewById(R.id.txtRevenueExpenditure);
            holder.tradingItems = (TextView) convertView.findViewById(R.id.txtTradingItems);
            holder.date = (TextView) convertView.findViewById(R.id.txtDate);
            holder.time = (TextView) convertView.findViewById(R.id.txtTime);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tradingItems.setText(items.get(position).getJFLX());
        holder.revenueExpenditure.setText(items.get(position).getJFSL());
        // The running balance is converted with String.valueOf before display.
        holder.balance.setText(String.valueOf(items.get(position).getLJJF()));
        // The timestamp needs a space between the date and time; without one, the [1] index below
        // throws. The date cell drops the first two characters of the date part, and the time cell
        // shows the text after the first space, up to any next space.
        holder.date.setText(items.get(position).getJFSJ().split(" ")[0].substring(2));
        holder.time.setText(items.get(position).getJFSJ().split(" ")[1]);

        return convertView;
    }
}
