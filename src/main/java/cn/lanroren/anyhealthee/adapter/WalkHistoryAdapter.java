/*
 * Shows one history row per SportData entry in a RecyclerView, formatting distance, calories,
 * effective time, step count and date into item_walkhistory. Views are looked up once in
 * HistoryViewHolder, and rebinding only sets text.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.pedometer.SportData;

import java.util.ArrayList;

public class WalkHistoryAdapter extends RecyclerView.Adapter<WalkHistoryAdapter.HistoryViewHolder> {

    private Context context = null;

    private ArrayList<SportData> sportDataList = null;


    public WalkHistoryAdapter(Context context, ArrayList<SportData> sportDataList) {
        this.context = context;
        this.sportDataList = sportDataList;
    }


    @Override
    public int getItemCount() {
        return sportDataList.size();
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {

        // The distance total is divided by 1000 and shown to two decimals in the default locale's
        // format, e.g. 1500 gives "1.50".
        holder.distanceView.setText(String.format("%.2f", sportDataList.get(position).getTotal_distance() / 1000.0f));
        // Calories are truncated to a whole number before display.
        holder.calorieView.setText(String.valueOf((int) sportDataList.get(position).getTotal_calories()));
        // Effective time is shown divided by 60, with no unit text added here.
        holder.walkTimeView.setText(String.valueOf(sportDataList.get(position).getTotal_effect_time() / 60));
        holder.stepView.setText(String.valueOf(sportDataList.get(position).getTotal_step()));
        holder.timeView.setText(sportDataList.get(position).getDate());
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent with attachToRoot false keeps the layout params from
        // item_walkhistory; the RecyclerView adds the view to the list itself.
        View v = LayoutInflater.from(context).inflate(R.layout.item_walkhistory, parent, false);
        return new HistoryViewHolder(v);
    }


    class HistoryViewHolder extends RecyclerView.ViewHolder {
        //总距离
        private TextView distanceView;
        //总步数
        private TextView stepView;
        //总热量
        private TextView calorieView;
        //总时间
        private TextView walkTimeView;
        //时间
        private TextView timeView;


        public HistoryViewHolder(View itemView) {
            super(itemView);

            distanceView = (TextView) itemView.findViewById(R.id.txtDistance);
            stepView = (TextView) itemView.findViewById(R.id.txtStep);
            calorieView = (TextView) itemView.findViewById(R.id.txtXHRL);
            walkTimeView = (TextView) itemView.findViewById(R.id.txtWalkTime);
            timeView = (TextView) itemView.findViewById(R.id.txtTime);
        }
    }
}
