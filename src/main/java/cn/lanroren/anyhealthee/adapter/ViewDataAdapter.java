/*
 * Binds a list of string maps to rows of item_viewdata, one row per map, showing a name label and
 * a value. getView reuses recycled rows through a ViewHolder kept in the row's tag, so the two
 * TextView lookups run only when a row is first inflated.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.HashMap;
import java.util.List;

public class ViewDataAdapter extends BaseAdapter
{
    private LayoutInflater inflater = null;

    List<HashMap<String, String>> data=null;
    Context context=null;

    public ViewDataAdapter(Context context, List<HashMap<String, String>> data)
    {
       this.data=data;
        this.context=context;
        // The inflater is fetched once here, so getView does not ask for the system service on
        // every row.
        this.inflater=(LayoutInflater)this.context.getSystemService(this.context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder=null;
        if (convertView == null) {
            viewHolder=new ViewHolder();

            convertView = inflater.inflate(R.layout.item_viewdata, null);
            viewHolder.nameView=(TextView)convertView.findViewById(R.id.txtItemName);
            viewHolder.valueView=(TextView)convertView.findViewById(R.id.txtItemValue);

            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        // A non-empty "Unit" is appended in brackets, e.g. Name "Weight" with Unit "kg" gives
        // "Weight( kg )"; a missing or empty Unit leaves just the name.
        if(!TextUtils.isEmpty( data.get(position).get("Unit")))
        {
            viewHolder.nameView.setText(data.get(position).get("Name")+"( "+data.get(position).get("Unit")+" )");
        }
        else
        {
            viewHolder.nameView.setText(data.get(position).get("Name"));
        }

        viewHolder.valueView.setText(data.get(position).get("Value"));

        return convertView;
    }

    /**
     * Caches the two labels of one inflated row; it is stored as the row's tag and read back when
     * the row is reused.
     */
    public class ViewHolder
    {
        TextView nameView=null;
        TextView valueView=null;
    }
}
