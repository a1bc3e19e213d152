/*
 * Shows punch-card exercise records as list rows with name, calories and amount, one row per
 * element of the supplied list. getView binds items.get(i) into a recycled row and rounds YDRL
 * half-up to whole kilocalories before appending the unit.
 */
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

public class ExerciseWordInfoAdapter extends BaseAdapter {

    private Context context;
    private List<PunchCardHistoryModel.YDDK.ValueBean> items;

    public ExerciseWordInfoAdapter(Context context, List<PunchCardHistoryModel.YDDK.ValueBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the record itself, unlike getItemId, which is just the row index.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated only when nothing is recycled; otherwise the holder from the tag is
        // reused.
        if (view == null) {
            view = View.inflate(context, R.layout.item_exercise_word_info, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.txt_YDMC);
            holder.calorieView = (TextView) view.findViewById(R.id.txt_YDRL);
            holder.amountView = (TextView) view.findViewById(R.id.txt_YDSL);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(items.get(i).YDMC);
        // Scale 0 with half-up rounding, so 152.5 shows as "153kcal" and 152.4 as "152kcal".
        holder.calorieView.setText(String.valueOf(new BigDecimal(items.get(i).YDRL).setScale(0, BigDecimal.ROUND_HALF_UP) + "kcal"));
        // YDSL is joined with its unit SLDW into a single text.
        holder.amountView.setText(String.valueOf(items.get(i).YDSL + items.get(i).SLDW));
        return view;
    }

    class ViewHolder {
        TextView titleView;
        TextView calorieView;
        TextView amountView;
    }
}
