/*
 * Fills run-history rows from maps of string fields: place, distance, duration, pace and date.
 * getView reuses a tagged ViewHolder and parses the numeric strings each time it binds. Every map
 * must hold "position", "distance", "duration" and "startTime", with distance parseable as a
 * double and the other two as ints. Pace is computed by WalkModule.getAvgPace from the duration
 * and the distance divided by 1000, then formatted by SFDateUtil.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.modules.walk.WalkModule;
import cn.lanroren.base.util.SFDateUtil;

import java.util.HashMap;
import java.util.List;

/**
 * 跑步历史记录页面适配器
 */
public class RunHistoryAdapter extends BaseAdapter {

    private List<HashMap<String,String>> items=null;
    private LayoutInflater inflater;
    public class ViewHolder {
        TextView paceText=null;
        TextView distanceText=null;
        TextView runTimeText=null;
        TextView timeText=null;
        TextView addressText=null;
    }

    public RunHistoryAdapter(List<HashMap<String,String>> s,Context c) {
        items=s;
        inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        // Unlike the other BaseAdapters here, this returns the row's map, so an item-click handler
        // can read the raw fields.
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder vh=null;
        if(v==null){
            v=inflater.inflate(R.layout.item_runhistory,null);
            vh=new ViewHolder();
            vh.timeText=((TextView)v.findViewById(R.id.txtTime));
            vh.paceText=((TextView)v.findViewById(R.id.txtPace));
            vh.distanceText=((TextView)v.findViewById(R.id.txtDistance));
            vh.runTimeText=((TextView)v.findViewById(R.id.txtRunTime));
            vh.addressText = ((TextView) v.findViewById(R.id.txtAddr));
            v.setTag(vh);
        }else{
            vh=(ViewHolder)v.getTag();
        }

        // The "position" value is displayed as-is in the address view.
        vh.addressText.setText(items.get(i).get("position"));
        // The distance is divided by 1000 and shown with two decimals. For example, "5234" becomes
        // 5.234 and displays as "5.23", while "4999" displays as "5.00".
        vh.distanceText.setText(String.format("%.2f", Double.parseDouble(items.get(i).get("distance")) / 1000));
        vh.runTimeText.setText(SFDateUtil.secToTime(Integer.parseInt(items.get(i).get("duration"))));
        // Duration and distance are parsed again rather than reused from the lines above. The pace
        // is based on the unrounded value (5.234), not the two-decimal text shown.
        vh.paceText.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(Integer.parseInt(items.get(i).get("duration")), Double.parseDouble(items.get(i).get("distance")) / 1000)));
        // startTime is parsed as an int and passed to SFDateUtil.SecondsToTime with a date-only
        // "yyyy/MM/dd" pattern, so the row shows no time of day.
        vh.timeText.setText(SFDateUtil.SecondsToTime(Integer.parseInt(items.get(i).get("startTime")), "yyyy/MM/dd"));
        return v;
    }
}
