/*
 * Builds the rows of one parameter group. Each row shows an icon from the app's assets, the
 * parameter name with its optional unit, and a value looked up in a shared key-to-value map. The
 * lookup key is derived from the item's code type, field and code value. It is also stored as the
 * tag of the value view. The map is held by reference, so entries put into it by other code appear
 * when rows are next bound.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.ParamItem;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

public class ParamAdapter extends BaseAdapter {
    private List<ParamItem> items;
    private String groupName;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Shared map from value key to display text; getView only reads from it.
     */
    HashMap<String, String> values;

    public class ViewHolder {
        public ImageView imgParam = null;
        public TextView txtParamName = null;
    }

    public ParamAdapter(String groupName, Context context, List<ParamItem> items, HashMap<String, String> values) {
        this.groupName = groupName;
        this.items = items;
        this.values = values;
        this.context = context;
        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_param, null);
            holder.imgParam = (ImageView) convertView.findViewById(R.id.imgParam);
            holder.txtParamName = (TextView) convertView.findViewById(R.id.txtParamName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Icons are read from the assets folder under jkpg/, using the item's icon field as the
        // file name.
        holder.imgParam.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(this.context, "jkpg/" + items.get(position).getIcon()));

        // The value view is not cached in the ViewHolder, so it is looked up again on every bind.
        TextView txtParamVal = (TextView) convertView.findViewById(R.id.txtParamVal);

        // A non-empty unit is appended in parentheses, e.g. name "X" with unit "kg" shows "X(kg)";
        // a null or empty unit shows the name alone.
        if (!TextUtils.isEmpty(items.get(position).getUnit())) {
            holder.txtParamName.setText(items.get(position).getName() + "(" + items.get(position).getUnit() + ")");
        } else {
            holder.txtParamName.setText(items.get(position).getName());
        }

        // key into the values map
        String valueKey = "";
        // Key examples with code type "A" and code value 3: an empty field gives "AXM3". Field "F"
        // with code value 0 gives just "F", and field "F" with code value 3 gives "AF3".
        if (TextUtils.isEmpty(items.get(position).getFiled())) {
            valueKey = items.get(position).getCodeType() + "XM" + items.get(position).getCodeValue();
        } else {
            if (items.get(position).getCodeValue() == 0) {
                valueKey = items.get(position).getFiled();
            } else {
                valueKey = items.get(position).getCodeType() + items.get(position).getFiled() + items.get(position).getCodeValue();
            }
        }

        // The key tag lets code holding this view recover which map entry it shows; a key absent
        // from the map makes get return null.
        txtParamVal.setTag(valueKey);
        txtParamVal.setText(values.get(valueKey));

        return convertView;
    }
}
