/*
 * Shows rows of name, unit and editable value in a ListView, built from a list of string maps
 * keyed "Name", "Unit" and "Value". getView reuses convertView and the ViewHolder tagged on it,
 * and fills the three widgets from the row's map on every bind.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.HashMap;
import java.util.List;

public class HASDataAdapter extends BaseAdapter {

    /**
     * Each map supplies one row through the keys Name, Unit and Value; a missing key yields null
     * from the map.
     */
    List<HashMap<String, String>> items;
    Context context;

    private LayoutInflater inflater;

    public HASDataAdapter(Context context, List<HashMap<String, String>> items) {
        this.items = items;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null for every row, and getItemId returns 0, so callers must read row data from
        // the list they passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        View view = convertView;
        if(convertView ==null) {
            viewHolder = new ViewHolder();
            // Inflated with no parent, so the item root's layout params are not resolved against
            // the list.
            view =  inflater.inflate(R.layout.item_hasdata, null);
            viewHolder.nameText = (TextView) view.findViewById(R.id.txtItemName);
            viewHolder.unitText = (TextView) view.findViewById(R.id.txtItemUnit);
            viewHolder.valueEdit = (EditText) view.findViewById(R.id.edtItemValue);
            // Tagging the holder lets recycled rows skip the findViewById lookups.
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.nameText.setText(items.get(position).get("Name"));
        viewHolder.unitText.setText(items.get(position).get("Unit"));
        // Text typed into the field is not written back to the map here, so rebinding a recycled
        // row replaces it with the map's Value.
        viewHolder.valueEdit.setText(items.get(position).get("Value"));
        return view;
    }


    public class ViewHolder{
        TextView nameText = null;
        EditText valueEdit = null;
        TextView unitText = null;
    }

}
