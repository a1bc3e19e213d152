/*
 * Shows a list of GameItem entries in a RecyclerView using the item_gamejion row layout. Each
 * GameJoinHolder caches its views and puts the shared click listener on its rlGame layout when
 * created. onBindViewHolder fills a row from the item at the given position. getbRunGame picks the
 * image source and the count label, and dates have '-' replaced by '/'. The position is stored in
 * the layout's tag so a click can be tied back to its row.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.GameItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 我加入的圈中圈Adapter类
 */
public class GameJionAdapter extends RecyclerView.Adapter<GameJionAdapter.GameJoinHolder> {
    /**
     * The constructor replaces this with the caller's list itself, so each bind reads that list as
     * it stands.
     */
    private List<GameItem> items = new ArrayList<>();
    private Context context;
    /**
     * One listener serves all rows; it is bound per holder, not per item.
     */
    private View.OnClickListener clickListener;

    public GameJionAdapter(Context context, List<GameItem> items, View.OnClickListener clickListener) {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(GameJoinHolder holder, int position) {
        //图片异步加载
        Glide.with(context)
                .load((items.get(position).getbRunGame()?Constant.Media_URL:Constant.Photo_URL) + "?id=" + items.get(position).getsPHOTO())//sPHOTO
                .asBitmap()
                .placeholder(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                .into(holder.photo);
        // Unlike the "mine" adapter, this row has no self-created badge; only name, count and
        // dates are set from the item.
        holder.gameName.setText(items.get(position).getsBSMC());
        // getbRunGame is read twice: once in the Glide call above to pick Media_URL or Photo_URL,
        // and here to pick the 团数 or 人数 label.
        if (items.get(position).getbRunGame()) {
            // An iRSXZ of zero is shown as unlimited: iCJRS 2 with iRSXZ 0 reads 团数 2/无限制, while
            // iRSXZ 9 reads 团数 2/9, with the count colored through Html.fromHtml spans.
            if(items.get(position).getiRSXZ()!=0){
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>团数 </font><font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
            }
            else{
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>团数 </font><font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/无限制</font>"));
            }
        } else {
            // Same zero-means-unlimited rule as above, under the 人数 label.
            if(items.get(position).getiRSXZ()!=0){
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font><font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
            }
            else{
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数 </font><font color='#FF9561'>" + items.get(position).getiCJRS() + "</font><font color='#AAAAAA'>/无限制</font>"));
            }
        }
        // Each date's '-' characters become '/' before the two are joined with a plain '-', which
        // stays as is because it is added after replace.
        holder.gameDate.setText(items.get(position).getsKSRQ().replace("-","/") + "-" + items.get(position).getsJSRQ().replace("-","/"));
        // Updated on every bind so that a recycled layout reports the position of the item it
        // currently shows.
        holder.gameLayout.setTag(position);
    }

    @Override
    public GameJoinHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot false lets the RecyclerView attach the row while the row still takes layout
        // params from the parent.
        View view = inflater.inflate(R.layout.item_gamejion, parent, false);
        return new GameJoinHolder(view);
    }

    // 重写RecyclerView.ViewHolder
    class GameJoinHolder extends RecyclerView.ViewHolder {
        private SFCircleImageView photo;     //头像
        private TextView gameName;           //圈中圈名称
        private TextView peopleNum;          //已加入的人数/申请人限制数
        private TextView gameDate;           //圈中圈起止日期
        private RelativeLayout gameLayout;

        public GameJoinHolder(View itemView) {
            super(itemView);
            photo = (SFCircleImageView) itemView.findViewById(R.id.imgPHOTO);
            gameName = (TextView) itemView.findViewById(R.id.tvGameName);
            peopleNum = (TextView) itemView.findViewById(R.id.tvPeopleNum);
            gameDate = (TextView) itemView.findViewById(R.id.tvGameDate);
            gameLayout = (RelativeLayout) itemView.findViewById(R.id.rlGame);
            // Attached once when the holder is built; the listener then relies on the tag set in
            // onBindViewHolder to know which item was tapped.
            gameLayout.setOnClickListener(clickListener);
        }
    }
}
