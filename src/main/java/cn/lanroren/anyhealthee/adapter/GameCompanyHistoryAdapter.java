/*
 * Lists past GameItem entries in a RecyclerView using the item_gamecompanyhistory row layout. Each
 * holder caches its views and sets the shared click listener on its rlHistory layout once, when
 * created. onBindViewHolder fills a row from the item at the given position. getbRunGame picks the
 * image source and the count label, and bSELF toggles a "我创建的" badge. Dates are reformatted and
 * the row position is stored in the layout's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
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

public class GameCompanyHistoryAdapter extends RecyclerView.Adapter<GameCompanyHistoryAdapter.GameHistoryHolder>
{
    /**
     * The constructor swaps this for the caller's list, not a copy, so every bind reads that list
     * as it is at the time.
     */
    private List<GameItem> items = new ArrayList<>();
    private Context context;
    private View.OnClickListener clickListener;

    public GameCompanyHistoryAdapter(Context context, List<GameItem> items,View.OnClickListener clickListener)
    {
        this.context = context;
        this.items = items;
        this.clickListener = clickListener;
    }


    @Override
    public int getItemCount()
    {
        return this.items.size();
    }


    @Override
    public void onBindViewHolder(GameHistoryHolder holder, int position)
    {
        // getbRunGame true loads the picture from Media_URL and labels the count 团数; false uses
        // Photo_URL and 人数.
        if(items.get(position).getbRunGame()){
            //图片异步加载
            Glide.with(context)
                    .load(Constant.Media_URL + "?id=" + items.get(position).getsPHOTO())//sPHOTO
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                    .into(holder.photo);
            // Plain text here, not Html: iCJRS 5 with iRSXZ 0 reads 团数 5/无限制, while iRSXZ 12 reads
            // 团数 5/12.
            if(items.get(position).getiRSXZ()==0){
                holder.peopleNum.setText("团数 "+items.get(position).getiCJRS()+"/无限制");
            }
            else{
                holder.peopleNum.setText("团数 " + items.get(position).getiCJRS() + "/" + items.get(position).getiRSXZ());
            }
        }
        else{
            //图片异步加载
            Glide.with(context)
                    .load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO())//sPHOTO
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                    .into(holder.photo);
            // Same zero-means-unlimited rule as the branch above, with the 人数 label.
            if(items.get(position).getiRSXZ()==0){
                holder.peopleNum.setText("人数 "+items.get(position).getiCJRS()+"/无限制");
            }
            else{
                holder.peopleNum.setText("人数 " + items.get(position).getiCJRS() + "/" + items.get(position).getiRSXZ());
            }
        }
        // Visibility is set in both branches because a recycled holder may still show the badge
        // from an earlier self-created item.
        if(items.get(position).getbSELF()){
            holder.createGame.setVisibility(View.VISIBLE);
            holder.createGame.setText("我创建的");
        }
        else{
            holder.createGame.setVisibility(View.GONE);
        }
        holder.gameName.setText(items.get(position).getsBSMC());
        // Every '-' in the start and end dates becomes '/', and the two are joined with '-'; the
        // joining dash is added after the replace, so it is not converted.
        holder.gameDate.setText(items.get(position).getsKSRQ().replace("-","/") + "-" + items.get(position).getsJSRQ().replace("-","/"));
        // Rewritten on each bind, so a recycled layout's tag always holds the position of the item
        // it currently shows.
        holder.historyLayout.setTag(position);
    }


    @Override
    public GameHistoryHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(context);
        // attachToRoot false lets the RecyclerView add the row itself while the row still gets
        // layout params from the parent.
        View view = inflater.inflate(R.layout.item_gamecompanyhistory, parent, false);
        return new GameHistoryHolder(view);
    }


    // 重写RecyclerView.ViewHolder
    class GameHistoryHolder extends RecyclerView.ViewHolder
    {
        private SFCircleImageView photo;     //头像
        private TextView gameName;           //圈中圈名称
        private TextView peopleNum;          //已加入的人数/申请人限制数
        private TextView gameDate;           //圈中圈起止日期
        private TextView createGame;         //圈中圈创建者标志
        private RelativeLayout historyLayout;     //圈中圈

        public GameHistoryHolder(View itemView)
        {
            super(itemView);
            photo = (SFCircleImageView)itemView.findViewById(R.id.imgPHOTO);
            gameName = (TextView)itemView.findViewById(R.id.tvGameName);
            peopleNum = (TextView)itemView.findViewById(R.id.tvPeopleNum);
            gameDate = (TextView)itemView.findViewById(R.id.tvGameDate);
            createGame = (TextView)itemView.findViewById(R.id.tvCreateGame);
            historyLayout = (RelativeLayout)itemView.findViewById(R.id.rlHistory);
            // Set once per holder, so clicks on any recycled row reach the same listener, which
            // has only the layout and its position tag to identify the item.
            historyLayout.setOnClickListener(clickListener);
        }
    }
}
