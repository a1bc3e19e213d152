/*
 * Lists HQASMyDataInfo rows in a RecyclerView, showing TWNR, a shortened ZTSJ time, and a status
 * text whose wording and colour depend on WTZT. Row clicks go through an optional
 * OnItemClickListener set with setOnItemClickListener. Each holder's click handler reads that
 * field at click time, so the listener may be set after holders already exist.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.HQASMyData;

import java.util.ArrayList;

public class HQASMyAdapter extends RecyclerView.Adapter<HQASMyAdapter.HQASMyViewHolder> {

    private Context context;
    /**
     * Replaced by the caller's list in the constructor; the adapter reads that list directly.
     */
    private ArrayList<HQASMyData.HQASMyDataInfo> items = new ArrayList<HQASMyData.HQASMyDataInfo>();

    /**
     * Null until setOnItemClickListener is called, so clicks made before then are ignored.
     */
    private OnItemClickListener itemClickListener;

    public HQASMyAdapter(Context context, ArrayList<HQASMyData.HQASMyDataInfo> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(HQASMyViewHolder holder, int position) {

        holder.contentText.setText(items.get(position).TWNR);
        // Keeps the first 16 characters of ZTSJ; a shorter or null value throws when the row is
        // bound.
        holder.dateText.setText(items.get(position).ZTSJ.substring(0, 16));

        //1：已全部回复
        //2：未回复
        //3、4：显示WTZT_Text
        if (items.get(position).WTZT == 1) {
            holder.replyText.setText(context.getResources().getString(R.string.HQAS_all_answer));
            holder.replyText.setTextColor(ContextCompat.getColor(context, R.color.font_Orange));
        } else if (items.get(position).WTZT == 2) {
            holder.replyText.setText(context.getResources().getString(R.string.HQAS_no_answer));
            holder.replyText.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
        } else if (items.get(position).WTZT == 3 || items.get(position).WTZT == 4) {
            // Any WTZT outside 1 to 4 leaves replyText's text and colour as the previous bind of
            // this holder set them.
            holder.replyText.setText(items.get(position).WTZT_Text);
            holder.replyText.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
        }
    }

    @Override
    public HQASMyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.item_hqas_my, parent, false);
        return new HQASMyViewHolder(view);
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        // Can be called at any time, because holders look up this field only when a click happens.
        this.itemClickListener = itemClickListener;
    }

    class HQASMyViewHolder extends RecyclerView.ViewHolder {

        TextView contentText;
        TextView dateText;
        TextView replyText;

        public HQASMyViewHolder(View view) {
            super(view);
            contentText = (TextView) view.findViewById(R.id.tvContent);
            dateText = (TextView) view.findViewById(R.id.tvData);
            replyText = (TextView) view.findViewById(R.id.tvReply);

            // One click handler is created per holder. It asks the holder for its current position
            // at click time, so it stays correct after rows move.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The reported position is the layout position minus one, so a tap on the
                        // third row (layout position 2) reports 1; callers must index their data
                        // with that offset.
                        itemClickListener.OnItemClick(view, getLayoutPosition() - 1);
                    }
                }
            });
        }
    }

    //自定义接口
    public interface OnItemClickListener {
        /**
         * Receives the tapped row view and the layout position minus one.
         */
        void OnItemClick(View view, int position);
    }
}
