/*
 * Binds SportHSItem records to history list rows, one inflated row view per recycled slot with its
 * views cached in a ViewHolder tag. Each bind writes distance, step count, two time strings and
 * the completion percentage, then colours the percentage and picks the row background by position.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.SportHSItem;

import java.util.List;

public class SportAdapter extends BaseAdapter {
    private Context context=null;
    private List<SportHSItem> items=null;
    public SportAdapter(Context context, List<SportHSItem> items) {
        this.context=context;
        this.items=items;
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
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vHolder = null;
        View view = convertView;
        if (view == null) {
            vHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.hf_sport_hs_listitem, null);// 获得一个列表子项布局
            vHolder.timeDetailView = (TextView) view.findViewById(R.id.txt_hf_sport_clsj_d);// 测量详细时间
            vHolder.distanceView = (TextView) view.findViewById(R.id.txt_hf_sport_BXJL);// 路程
            vHolder.timeView = (TextView) view.findViewById(R.id.txt_hf_sport_clsj);// 测量详细时间
            vHolder.stepView = (TextView) view.findViewById(R.id.txt_hf_sport_SJBS);
            vHolder.completionView = (TextView) view.findViewById(R.id.txt_hf_sportWCBFB); // 完成目标百分比
            vHolder.rootLayout = (RelativeLayout) view.findViewById(R.id.rlYDXX);
            view.setTag(vHolder); // 设置控件集到view
        } else
            vHolder = (ViewHolder) view.getTag();// 获取控件集
        // The stored distance is divided by 1000.0 and shown with one decimal place, so 1500 shows
        // as 1.5; the floating-point divisor keeps the fraction.
        vHolder.distanceView.setText(String.format("%.1f", items.get(position).getiBXJL() / 1000.0));
        vHolder.stepView.setText(String.valueOf(items.get(position).getiSJBS()));
        vHolder.timeView.setText(items.get(position).getsCLSJ());
        vHolder.timeDetailView.setText(items.get(position).getsCLSJ_D());
        vHolder.completionView.setText(String.format("%.1f", items.get(position).getWCBFB()) + "%");
        // Values above 100 percent turn green and 100 or less stay dark red. Both branches run, so
        // recycled rows lose the previous colour.
        if (items.get(position).getWCBFB() > 100)
            vHolder.completionView.setTextColor(ContextCompat.getColor(context, R.color.font_LawnGreen));
        else
            vHolder.completionView.setTextColor(ContextCompat.getColor(context, R.color.font_DarkRed));
        // Only the last position gets the bottom background.
        if (position == getCount() - 1)
            vHolder.rootLayout.setBackgroundResource(R.drawable.hisdata_bg_bottom);
        else
            vHolder.rootLayout.setBackgroundResource(R.drawable.hisdata_bg);
        return view;
    }
    /**
     * Its fields are private, yet getView reads and writes them directly, because an enclosing
     * class may access the private members of its nested class.
     */
    public static class ViewHolder {
        private TextView timeDetailView;// 测量详细时间
        private TextView timeView;// 测量详细时间
        private TextView distanceView;//路程
        private TextView completionView;//完成目标百分比
        private TextView stepView;
        private RelativeLayout rootLayout;

    }
}
