/*
 * Lists health advice entries as cards with a date heading, an author line and the advice text,
 * plus a look-up button that opens a detail screen. Binding only fills the texts. The click
 * listener is attached once per holder and finds its item at click time.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.FHPMHAItem;
import cn.lanroren.anyhealthee.modules.fhp_mg.FHPMyHealthAdviceXQActivity;

import java.util.ArrayList;

/**
 * Adapter - 健康计划-健康建议item
 */

public class FHPMyHealthAdviceAdapter extends RecyclerView.Adapter<FHPMyHealthAdviceAdapter.ViewHolder> {

    private Context context;
    private ArrayList<FHPMHAItem> items;

    public FHPMyHealthAdviceAdapter(Context context, ArrayList<FHPMHAItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public FHPMyHealthAdviceAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fhp_myhealthadvice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FHPMyHealthAdviceAdapter.ViewHolder holder, int position) {
        // The CLSJ value is followed by a fixed suffix, and YHXM is placed after a fixed label.
        holder.timeView.setText(items.get(position).getCLSJ() + "健康建议");
        holder.authorView.setText("制定者：" + items.get(position).getYHXM());
        holder.adviceView.setText(items.get(position).getJKYJ());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView timeView;
        private TextView authorView;
        private TextView adviceView;
        private TextView lookUpView;

        public ViewHolder(View view) {
            super(view);
            lookUpView = (TextView) view.findViewById(R.id.tvLookUp);
            timeView = (TextView) view.findViewById(R.id.tvCLSJ);
            authorView = (TextView) view.findViewById(R.id.tvYHXM);
            adviceView = (TextView) view.findViewById(R.id.tvJKYJ);
            // Attached once when the holder is created. The position is read when the button is
            // clicked, so the right item is found even after the holder has been rebound to
            // another row.
            lookUpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, FHPMyHealthAdviceXQActivity.class);
                    // The layout position is reduced by one before indexing, so a tap at layout
                    // position 3 opens items.get(2). Layout position 0 would give index -1, which
                    // ArrayList rejects with IndexOutOfBoundsException. The item's HFID is passed
                    // under the key "sHFID".
                    intent.putExtra("sHFID", items.get(getLayoutPosition() - 1).getHFID());
                    context.startActivity(intent);
                }
            });
        }
    }
}
