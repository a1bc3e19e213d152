/*
 * Lists food-type names from a string array and gives one selected row a different background. The
 * selected index is set from outside with setSelectedPosition and read again on each getView, so a
 * change shows only when rows are redrawn.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

/**
 * 膳食食品类型适配器
 */
public class FoodTypeAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    String[] types = null;
    /**
     * -1 matches no row, so nothing is highlighted until a position is set.
     */
    private int selectedPosition = -1;// 选中的位置

    public FoodTypeAdapter(Context context, String[] types) {
        this.context = context;
        this.types = types;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return types.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when nothing is recycled; otherwise the holder is taken from the
        // tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_foodtype, null);
            viewHolder.txtTypeName = (TextView) convertView.findViewById(R.id.txtTypeName);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 选中变色
        convertView.setBackgroundResource(selectedPosition == position ? R.color.bg_color2 : R.color.bg_color1);
        viewHolder.txtTypeName.setText(types[position]);
        return convertView;
    }
    /**
     * Only stores the index and triggers no redraw; visible rows change once the list refreshes
     * them.
     */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    public class ViewHolder {
        public TextView txtTypeName = null;
    }
}
