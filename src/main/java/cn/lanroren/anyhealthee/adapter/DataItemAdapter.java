package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.HashMap;
import java.util.List;

/**
 * 监测数据录入项适配器. One row per item map (Key, Name, Unit, Value, NotNull): a label and an entry
 * field. InputDataActivity reads the rows back: the label text is "Name( Unit)" and its tag the
 * NotNull text, the entry field's tag is the Key.
 */
public class DataItemAdapter extends BaseAdapter {

    private Context context;
    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;

    public DataItemAdapter(Context context, List<HashMap<String, String>> items) {
        // The list is held by reference, so call notifyDataSetChanged after changing it.
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_dataitem, null);
            holder.txtDataItem = (TextView) convertView.findViewById(R.id.txtDataItem);
            holder.edtDataItem = (EditText) convertView.findViewById(R.id.edtDataItem);
            final ViewHolder current = holder;
            holder.edtDataItem.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    current.item.put("Value", s.toString());
                }
            });
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        HashMap<String, String> item = items.get(position);
        // The "( " separator is always written, even with no unit, because the save check cuts
        // the name at it.
        holder.txtDataItem.setText(item.get("Name") + "( " + item.get("Unit") + ")");
        holder.txtDataItem.setTag(item.get("NotNull"));
        holder.edtDataItem.setTag(item.get("Key"));
        holder.item = item;
        holder.edtDataItem.setText(item.get("Value"));
        return convertView;
    }

    public class ViewHolder {
        public TextView txtDataItem = null;
        public EditText edtDataItem = null;
        public HashMap<String, String> item = null;
    }
}
