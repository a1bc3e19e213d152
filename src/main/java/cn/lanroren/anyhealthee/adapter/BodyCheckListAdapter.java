/*
 * Shows body check reports as rows, each with a status text, a report name, an expand icon and a
 * panel of four action buttons. The first row opens with its panel visible and every other row
 * opens collapsed. Tapping the icon toggles the panel and swaps the icon. All four buttons share
 * the caller's click listener and carry their row position as tag, so that listener must read the
 * tag to find the row.
 */
package cn.lanroren.anyhealthee.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class BodyCheckListAdapter extends BaseAdapter {

    Context context;
    /**
     * Each map needs non-null values under "CLJG_Text" and "BGMC"; getView calls toString on both
     * and throws when either is missing.
     */
    List<HashMap<String, Object>> items;
    View.OnClickListener clickListener;
    LayoutInflater inflater;

    public BodyCheckListAdapter(Context context, List<HashMap<String, Object>> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
        public TextView txtState = null, txtTJMC = null;
        public ImageView imgView = null;
        public LinearLayout lLayoutOpe = null;
        public Button btnGD = null, btnEdit = null, btnLook = null, btnDel = null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.item_bodychecklist, null);
            holder.txtState = (TextView) view.findViewById(R.id.txtState);
            holder.txtTJMC = (TextView) view.findViewById(R.id.txtTJMC);
            holder.imgView = (ImageView) view.findViewById(R.id.imgView);
            holder.btnGD = (Button) view.findViewById(R.id.btnGD);
            holder.btnEdit = (Button) view.findViewById(R.id.btnEdit);
            holder.btnLook = (Button) view.findViewById(R.id.btnLook);
            holder.btnDel = (Button) view.findViewById(R.id.btnDel);
            holder.lLayoutOpe = (LinearLayout) view.findViewById(R.id.lLayoutOpe);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.txtState.setText(items.get(position).get("CLJG_Text").toString());
        holder.txtTJMC.setText(items.get(position).get("BGMC").toString());
        // Expansion is decided by position every time a row is bound, so a panel the user toggled
        // returns to this default when the row scrolls away and back.
        if (position == 0) {
            holder.lLayoutOpe.setVisibility(View.VISIBLE);
            holder.imgView.setImageResource(R.mipmap.icon_mr_down);
        } else {
            holder.lLayoutOpe.setVisibility(View.GONE);
            holder.imgView.setImageResource(R.mipmap.icon_enter);
        }
        // A new listener is made on each bind and captures this row's holder, so the toggle always
        // acts on the panel of the same cell view.
        holder.imgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The panel only switches between VISIBLE and GONE here; any other visibility
                // leaves both the panel and the icon unchanged.
                if (holder.lLayoutOpe.getVisibility() == View.VISIBLE) {
                    holder.lLayoutOpe.setVisibility( View.GONE);
                    holder.imgView.setImageResource(R.mipmap.icon_enter);
                } else if (holder.lLayoutOpe.getVisibility() == View.GONE) {
                    holder.lLayoutOpe.setVisibility( View.VISIBLE);
                    holder.imgView.setImageResource(R.mipmap.icon_mr_down);
                }
            }
        });

        // Positions are set again on every bind because recycled buttons still hold the tag of the
        // row they showed before.
        holder.btnGD.setTag(position);
        holder.btnGD.setOnClickListener(clickListener);
        holder.btnEdit.setTag(position);
        holder.btnEdit.setOnClickListener(clickListener);
        holder.btnLook.setTag(position);
        holder.btnLook.setOnClickListener(clickListener);
        holder.btnDel.setTag(position);
        holder.btnDel.setOnClickListener(clickListener);
        return view;
    }
}
