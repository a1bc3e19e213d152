/*
 * Shows intervention items as rows with an icon, a name and a text. Each item is a map read
 * through its "Name" and "Lines" entries. onBindViewHolder clears the icon, picks a new one from
 * keywords in the name, then sets both texts.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Adapter - 健康计划-干预项目
 */

public class FHPResultCFactorAdapter extends RecyclerView.Adapter<FHPResultCFactorAdapter.ViewHolder> {

    private Context context;
    /**
     * Every map needs a "Name" entry, since the keyword checks call contains on it and a missing
     * entry throws NullPointerException.
     */
    private ArrayList<HashMap<String, String>> items;

    public FHPResultCFactorAdapter(Context context, ArrayList<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fhp_result_cfactor, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        HashMap<String, String> map = items.get(position);
        // These checks run in order and the first matching substring wins. A name containing
        // several keywords gets the icon of the earliest check. A name matching none of them shows
        // no icon.
        holder.iconView.setBackgroundResource(0);
        if (map.get("Name").contains("甘油")) {
            holder.iconView.setBackgroundResource(R.mipmap.icon_picture_tc);
        } else {
            // For example, a name containing both 甘油 and 血糖 has already taken the branch above and
            // gets icon_picture_tc.
            if (map.get("Name").contains("糖尿") || map.get("Name").contains("血糖")) {
                holder.iconView.setBackgroundResource(R.mipmap.icon_picture_bs);
            } else {
                if (map.get("Name").contains("血压")) {
                    holder.iconView.setBackgroundResource(R.mipmap.icon_picture_bp);
                } else {
                    if (map.get("Name").contains("腰围")) {
                        holder.iconView.setBackgroundResource(R.mipmap.icon_picture_wcir);
                    } else {
                        if (map.get("Name").contains("高密度")) {
                            holder.iconView.setBackgroundResource(R.mipmap.icon_picture_hdl);
                        }
                    }
                }
            }
        }
        // Whatever the icon result, both texts are set straight from the map.
        holder.nameView.setText(map.get("Name"));
        holder.linesView.setText(map.get("Lines"));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconView;
        private TextView nameView;
        private TextView linesView;

        public ViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.imgIcon);
            nameView = (TextView) view.findViewById(R.id.tvName);
            linesView = (TextView) view.findViewById(R.id.tvLines);
        }
    }
}
