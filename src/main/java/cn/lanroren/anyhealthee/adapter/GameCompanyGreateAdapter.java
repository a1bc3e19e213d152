/*
 * Shows RGameItem entries in a RecyclerView, each with an icon, a name, a member count against a
 * limit, and a checkbox. Holders are inflated from item_gamecompanycreate and attach the shared
 * click listener to their llGame layout when created. Each bind fills the views from the item and
 * stores the position in that layout's tag. The checkbox is only ever set from the item's
 * getbChecked here, so the model's flag is what any rebind shows.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 圈中圈Adapter类
 */
public class GameCompanyGreateAdapter extends RecyclerView.Adapter<GameCompanyGreateAdapter.MyViewHolder>
{
    private Context context;
    private View.OnClickListener clickListener;
    /**
     * Held by reference from the constructor; getItemCount and each bind read it directly.
     */
    private List<RGameItem> items;


    public GameCompanyGreateAdapter(Context context, List<RGameItem> items,View.OnClickListener clickListener)
    {
        this.context = context;
        this.items = items;
        this.clickListener=clickListener;
    }

    @Override
    public int getItemCount()
    {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, final int position)
    {
        //图片异步加载
        Glide.with(context)
                .load(Constant.Media_URL + "?id=" + items.get(position).getsICON())
                .asBitmap()
                .placeholder(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                .into(holder.imgPHOTO);
        holder.tvName.setText(items.get(position).getsGNAME());
        // An iSLXZ of zero is shown as unlimited: iCYSL 4 with iSLXZ 0 reads 人数 4/无限制, while iSLXZ
        // 8 reads 人数 4/8.
        if(items.get(position).getiSLXZ()==0){
            holder.tvPeopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font><font color='#FF9561'>"+items.get(position).getiCYSL()+"</font><font color='#AAAAAA'>/无限制</font>"));
        }
        else{
            holder.tvPeopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font><font color='#FF9561'>"+items.get(position).getiCYSL()+"</font><font color='#AAAAAA'>/</font>" + items.get(position).getiSLXZ()));
        }
        // Set on every bind so that a recycled row does not keep the check state of the item it
        // showed before.
        holder.cbSelItem.setChecked(items.get(position).getbChecked());
        // The position tag is how the shared listener, which receives only the llGame view, can
        // tell which row was tapped.
        holder.llGame.setTag(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_gamecompanycreate, parent, false);
        return new MyViewHolder(view);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder
    {
        public SFCircleImageView imgPHOTO;
        public TextView tvName;
        public TextView tvPeopleNum;
        public CheckBox cbSelItem;
        public LinearLayout llGame;
        public MyViewHolder(View itemView)
        {
            super(itemView);
            imgPHOTO = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvPeopleNum = (TextView) itemView.findViewById(R.id.tvPeopleNum);
            cbSelItem = (CheckBox) itemView.findViewById(R.id.cbSelItem);
            llGame = (LinearLayout) itemView.findViewById(R.id.llGame);
            // Attached once per holder at creation; rebinding changes only the tag, not the
            // listener.
            llGame.setOnClickListener(clickListener);
        }
    }
}
