/*
 * Renders day entries as toggle-style cells for picking which days a record repeats. Each entry is
 * a HashMap whose "Key" is the label and whose "Value" is a flag. getView inflates item_repeattype
 * once per row and caches the layout and label in a tagged ViewHolder. It then colours the cell
 * from the flag, where "1" means selected. The caller owns the map list, so it can change a Value
 * and call notifyDataSetChanged to redraw.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.HashMap;
import java.util.List;

/**
 * 运动记录重复选择适配器
 */
public class RepeatTypeAdapter extends BaseAdapter{
    Context context;
    private LayoutInflater inflater = null;
    private List<HashMap<String, String>> items;

    public class ViewHolder
    {
        LinearLayout layout = null;
        TextView dayText = null;
    }

    public RepeatTypeAdapter(Context c, List<HashMap<String, String>> items)
    {
        this.context   = c;
        this.items=items;
        // The inflater is fetched once from the context's system service and reused for every new
        // row.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        if (convertView == null)
        {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_repeattype, null);

            vh.layout = (LinearLayout) convertView.findViewById(R.id.lineRepeatType);
            vh.dayText = (TextView) convertView.findViewById(R.id.txtDay);

            convertView.setTag(vh);
        }
        else
            vh = (ViewHolder)convertView.getTag();

        // The "Key" string is shown verbatim as the cell label.
        vh.dayText.setText(items.get(position).get("Key"));
        int colorId;
        // Only the exact string "1" counts as selected: green-blue background with white text. Any
        // other value gives a light grey background with grey text.
        if(items.get(position).get("Value").equals("1")){
            vh.layout.setBackgroundResource(R.color.bg_GreenBlue);
            colorId = android.R.color.white;
        }else {
            vh.layout.setBackgroundResource(R.color.bg_LightGray);
            colorId = R.color.font_Gray;
        }
        // getColor turns the chosen colour resource id into a colour value. Both text colour and
        // background are set on every bind, so a recycled cell never keeps the previous entry's
        // look.
        vh.dayText.setTextColor(context.getResources().getColor(colorId));
        return convertView;
    }

}
