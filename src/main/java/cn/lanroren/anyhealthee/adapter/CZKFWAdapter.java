/*
 * Lists the services of a card, one row per map with text under the keys "FWLX", "YXSJ", "CZSL"
 * and "SYSL". The total from "CZSL" is shown after a slash, with an empty or zero total shown as
 * unlimited. "SYSL" is shown as it stands.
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

public class CZKFWAdapter extends BaseAdapter {

    Context context;
    List<HashMap<String, String>> items;
    /**
     * Fetched once from the context in the constructor and used for every row.
     */
    LayoutInflater inflater;

    public CZKFWAdapter(Context context, List<HashMap<String, String>> items)
    {
        this.context = context;
        this.items = items;
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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

    public class ViewHolder {
        public TextView txtFWLX = null, txtYXSJ=null, txtCZSL = null, txtSYSL = null;
    }

    @Override

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;//存item控件的句柄
        if (convertView == null) {
            holder = new ViewHolder();
            View view = inflater.inflate(R.layout.item_czkfwlst, null);
            holder.txtFWLX = (TextView) view.findViewById(R.id.txtFWLX);
            holder.txtCZSL = (TextView) view.findViewById(R.id.txtCZSL);
            holder.txtSYSL = (TextView) view.findViewById(R.id.txtSYSL);
            view.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder = new ViewHolder();
        View view = inflater.inflate(R.layout.item_czkfwlst, null);
        holder.txtFWLX = (TextView) view.findViewById(R.id.txtFWLX);
        holder.txtYXSJ = (TextView) view.findViewById(R.id.txtYXSJ);
        holder.txtCZSL = (TextView) view.findViewById(R.id.txtCZSL);
        holder.txtSYSL = (TextView) view.findViewById(R.id.txtSYSL);
        holder.txtFWLX.setText(items.get(position).get("FWLX"));
        holder.txtYXSJ.setText(items.get(position).get("YXSJ"));
        // A null, empty or "0" total means no limit, so "5" becomes "/5" while "0" becomes "/无限制";
        // equals runs only after isEmpty has failed, so a null value never reaches it.
        if(TextUtils.isEmpty(items.get(position).get("CZSL"))||items.get(position).get("CZSL").equals("0")){
            holder.txtCZSL.setText("/无限制");
        }else{
            holder.txtCZSL.setText("/"+items.get(position).get("CZSL"));
        }
        holder.txtSYSL.setText(items.get(position).get("SYSL"));

        return view;
    }
}
