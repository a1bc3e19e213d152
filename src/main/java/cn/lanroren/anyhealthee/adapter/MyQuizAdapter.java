/*
 * Shows a list of strings in a RecyclerView with item_drop_down rows and reports taps through its
 * own OnItemClickListener. Each holder installs one click handler on its root view when it is
 * created. That handler reads the optional callback at click time, so setOnItemClickListener works
 * whether it is called before or after rows exist.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.ArrayList;
import java.util.List;

public class MyQuizAdapter extends RecyclerView.Adapter<MyQuizAdapter.MyQuizViewHolder>{

    private List<String> items=new ArrayList<String>();
    private Context context;
    /**
     * Stays null until setOnItemClickListener is called; while it is null, taps are ignored.
     */
    private OnItemClickListener itemClickListener;

    public MyQuizAdapter(Context context, List<String> items){
        this.context=context;
        this.items=items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(MyQuizViewHolder holder, int i) {
        holder.dropText.setText(items.get(i));
    }
    @Override
    public MyQuizViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.item_drop_down,viewGroup,false);
        return new MyQuizViewHolder(v);
    }

    class MyQuizViewHolder extends RecyclerView.ViewHolder{
        private TextView dropText;
        public MyQuizViewHolder(View view) {
            super(view);
            dropText = (TextView)view.findViewById(R.id.txtDrop);
            // Registered once per holder rather than on each bind, so recycling a holder does not
            // pile up extra handlers.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // getLayoutPosition gives the tapped row's position as of the latest
                        // layout pass, which the callback can use as an index into items.
                        itemClickListener.OnItemClick(view,getLayoutPosition());
                    }
                }
            });
        }
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }

    /**
     * Replaces any earlier callback; passing null turns tap reporting off.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }
}
