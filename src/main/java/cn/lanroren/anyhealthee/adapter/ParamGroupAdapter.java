/*
 * Lists parameter groups. Each row holds the group name, an edit area and a nested list of that
 * group's parameters. Each bind creates a new ParamAdapter for the nested list and passes it the
 * same value map, so the nested rows read the map's current contents. One click listener supplied
 * by the caller serves the edit area of every row, and rows are told apart only by that view's
 * tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.ParamGroup;
import cn.lanroren.control.SFListView;

import java.util.HashMap;
import java.util.List;

public class ParamGroupAdapter extends BaseAdapter {
    private View.OnClickListener clickListener;
    private List<ParamGroup> groups;
    private BaseActivity activity;
    private LayoutInflater inflater;
    /**
     * The same map instance is passed to every nested ParamAdapter.
     */
    private HashMap<String, String> values;
    /**
     * Refers only to the adapter built for the most recently bound row.
     */
    private ParamAdapter paramAdapter;

    public class ViewHolder {
        public TextView txtGroupName = null;
        public RelativeLayout relEdit = null;
    }

    public ParamGroupAdapter(BaseActivity activity, List<ParamGroup> groups, HashMap<String, String> values, View.OnClickListener clickListener) {
        this.groups = groups;
        this.values = values;
        this.activity = activity;
        this.clickListener = clickListener;
        inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return groups.size();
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
            convertView = inflater.inflate(R.layout.item_paramgroup, null);
            holder.relEdit = (RelativeLayout) convertView.findViewById(R.id.relEdit);
            holder.txtGroupName = (TextView) convertView.findViewById(R.id.txtGroupName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.txtGroupName.setText(groups.get(position).getName());
        // The tag is typeName and name joined by a comma, e.g. "T,G". Splitting it on the comma
        // yields exactly two parts only when neither value contains a comma.
        holder.relEdit.setTag(groups.get(position).getTypeName() + "," + groups.get(position).getName());
        holder.relEdit.setOnClickListener(clickListener);

        // The nested list is not cached in the holder. Its adapter is replaced on every bind,
        // including for recycled rows.
        SFListView lvParam = (SFListView) convertView.findViewById(R.id.lvParam);
        paramAdapter = new ParamAdapter(groups.get(position).getName(), this.activity, groups.get(position).getItems(), this.values);
        lvParam.setAdapter(paramAdapter);

        return convertView;
    }

}
