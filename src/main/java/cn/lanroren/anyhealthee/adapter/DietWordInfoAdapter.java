package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel;

import java.math.BigDecimal;
import java.util.List;

/**
 * Each row shows a food name, its calories and its amount with the unit appended. The adapter
 * keeps the caller's list reference rather than copying it.
 */
public class DietWordInfoAdapter extends BaseAdapter {

    private Context context;
    private List<PunchCardHistoryModel.SSDK.ValueBean> items;

    public DietWordInfoAdapter(Context context, List<PunchCardHistoryModel.SSDK.ValueBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = View.inflate(context, R.layout.item_diet_word_info, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.txt_CPMC);
            holder.calorieView = (TextView) view.findViewById(R.id.txt_SSRL);
            holder.amountView = (TextView) view.findViewById(R.id.txt_SSSL);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(items.get(i).CPMC);
        // Calories are rounded half up to whole numbers before "kcal" is appended.
        holder.calorieView.setText(String.valueOf(new BigDecimal(items.get(i).SSRL).setScale(0, BigDecimal.ROUND_HALF_UP) + "kcal"));
        // The amount and the unit text are concatenated with no separator.
        holder.amountView.setText(String.valueOf(items.get(i).SSSL + items.get(i).SLDW_Text));
        return view;
    }

    class ViewHolder {
        TextView titleView;
        TextView calorieView;
        TextView amountView;
    }
}
