/*
 * Builds list rows for exercise entries, each showing a name plus an amount with a calorie figure.
 * The entry list and a weight factor are fixed at construction. getView reads the entry at the row
 * index, multiplies its DWRL by the factor and by its YDSL, and rounds the product to whole
 * kilocalories. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.ExerciseData;

import java.math.BigDecimal;
import java.util.ArrayList;

public class ExerciseWordAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ExerciseData.ExerciseDataInfo> data = new ArrayList<>();
    /**
     * Scratch value that each getView call overwrites, so it only ever holds the figure for the
     * row bound last.
     */
    private int calories;
    /**
     * Set only by the constructor and multiplied into every row's calorie figure.
     */
    private float factor = 0;//体重系数

    public ExerciseWordAdapter(Context context, ArrayList<ExerciseData.ExerciseDataInfo> data, float factor) {
        this.context = context;
        this.data = data;
        this.factor = factor;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A row is inflated and its views looked up only when no recycled view is passed in;
        // otherwise the holder stored in the tag is reused.
        if (view == null) {
            view = View.inflate(context, R.layout.item_exercise_children, null);
            holder = new ViewHolder();
            holder.titleView = (TextView) view.findViewById(R.id.txtTitle);
            holder.contentView = (TextView) view.findViewById(R.id.txtContent);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.titleView.setText(data.get(i).YDMC);
        // Rounded half-up to a whole number; for example DWRL 2.5, factor 1.5 and YDSL 3 give
        // 11.25, which shows as 11.
        calories = new BigDecimal(data.get(i).DWRL * factor * data.get(i).YDSL).setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        holder.contentView.setText(data.get(i).YDSL + data.get(i).SLDW + "/" + calories + "Kcal");
        return view;
    }

    class ViewHolder {
        TextView titleView;
        TextView contentView;
    }
}
