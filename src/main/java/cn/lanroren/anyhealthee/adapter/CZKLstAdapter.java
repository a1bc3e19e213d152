/*
 * Binds one card service per RecyclerView row from a list of string maps: the service type, its
 * validity text, and a usage line of used count over total. The usage line is built as HTML font
 * tags and converted with Html.fromHtml, so the used count appears in red between grey labels.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.HashMap;
import java.util.List;

public class CZKLstAdapter extends RecyclerView.Adapter<CZKLstAdapter.ItemViewHolder> {

    List<HashMap<String, String>> items;
    private Context context;

    public CZKLstAdapter(Context context, List<HashMap<String, String>> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ItemViewHolder holder, int position) {
        holder.typeView.setText(items.get(position).get("FWLX"));
        holder.validityView.setText(items.get(position).get("YXSJ"));
        // Values go into the markup as they are, so any markup inside them is parsed too; a
        // missing "SYSL" or "CZSL" key is concatenated as the text null. For example, SYSL 2 and
        // CZSL 5 render as 已用 2/总计：5.
        holder.usageView.setText(Html.fromHtml("<font color='#666666'>已用 </font><font color='#fe403e'>" + items.get(position).get("SYSL") + "</font><font color='#666666'>/总计：</font>" +
                "<font color='#666666'>" + items.get(position).get("CZSL") + "</font>"));
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_czllst, parent, false);
        return new ItemViewHolder(view);
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {

        private TextView typeView;
        private TextView validityView;
        private TextView usageView;

        public ItemViewHolder(View itemView) {
            super(itemView);
            typeView = (TextView) itemView.findViewById(R.id.tvFWLX);
            validityView = (TextView) itemView.findViewById(R.id.tvYXSJ);
            usageView = (TextView) itemView.findViewById(R.id.tvSYSL);
        }
    }

}
