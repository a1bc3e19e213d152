/*
 * Binds a list of GameItem rows into a RecyclerView. onCreateViewHolder inflates item_mygame and
 * builds a GameItemHolder, which looks up its views once and attaches the shared click listener to
 * the row layout. onBindViewHolder then fills those views from the item at the given position. The
 * list and the listener come from the constructor and are read on every bind. Each bind stores the
 * row position as the layout's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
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
 * 我的圈中圈Adapter类
 */
public class GameAdapter extends RecyclerView.Adapter<GameAdapter.GameItemHolder>
{
    /**
     * The constructor replaces this with the caller's list itself, not a copy, so getItemCount and
     * every bind read whatever that list holds at the time.
     */
    private List<GameItem> items = new ArrayList<>();
    private Context context;
    /**
     * Shared by every row; it is set on each holder's layout once, when the holder is created, not
     * on each bind.
     */
    private View.OnClickListener clickListener;

    public GameAdapter(Context context, List<GameItem> items, View.OnClickListener clickListener)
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
    public void onBindViewHolder(GameItemHolder holder, int position)
    {
        // getbRunGame picks both the image base URL and the count label: true uses Media_URL with
        // 团数, false uses Photo_URL with 人数.
        if(items.get(position).getbRunGame()){
            //图片异步加载
            Glide.with(context)
                    .load(Constant.Media_URL + "?id=" + items.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                    .into(holder.photo);
            // A limit of zero is shown as unlimited: iCJRS 3 with iRSXZ 10 reads 团数：3/10, while
            // iRSXZ 0 reads 团数：3/无限制. Html.fromHtml turns the font tags into colored spans, so the
            // joined count is colored apart from the label.
            if(items.get(position).getiRSXZ()!=0){
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font><font color='#FF9561'>"+items.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
            }
            else{
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>团数：</font><font color='#FF9561'>"+items.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/无限制</font>"));
            }
        }
        else{
            //图片异步加载
            Glide.with(context)
                    .load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                    .into(holder.photo);
            if(items.get(position).getiRSXZ()!=0){
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>"+items.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/</font>" + items.get(position).getiRSXZ()));
            }
            else{
                holder.peopleNum.setText(Html.fromHtml("<font color='#AAAAAA'>人数：</font><font color='#FF9561'>"+items.get(position).getiCJRS()+"</font><font color='#AAAAAA'>/无限制</font>"));
            }
        }
        holder.gameName.setText(items.get(position).getsBSMC());
        // Both branches set visibility because holders are recycled; without the GONE branch, a
        // row reused from a self-created item would keep showing the label.
        if(items.get(position).getbSELF()){
            holder.createGame.setVisibility(View.VISIBLE);
            holder.createGame.setText("我创建的");
        }
        else{
            holder.createGame.setVisibility(View.GONE);
        }
        // Start and end dates are shown exactly as stored, joined by 至, with no reformatting,
        // unlike the history and joined adapters.
        holder.gameDate.setText(items.get(position).getsKSRQ() + "至" + items.get(position).getsJSRQ());
        // The tag is rewritten on every bind, so a recycled layout carries the position of the
        // item it now shows rather than the one it showed before.
        holder.gameLayout.setTag(position);
    }


    @Override
    public GameItemHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // create a new view
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing the parent with attachToRoot false lets the row take its layout params from the
        // RecyclerView while leaving attachment to the RecyclerView itself.
        View view = inflater.inflate(R.layout.item_mygame, parent, false);
        return new GameItemHolder(view);
    }


    // 重写RecyclerView.ViewHolder
    class GameItemHolder extends RecyclerView.ViewHolder
    {
        private SFCircleImageView photo;     //头像
        private TextView gameName;           //圈中圈名称
        private TextView createGame;         //圈中圈创建者标志
        private TextView peopleNum;          //已加入的人数/申请人限制数
        private TextView gameDate;           //圈中圈起止日期
        private LinearLayout gameLayout;     //圈中圈

        public GameItemHolder(View itemView)
        {
            super(itemView);
            // Views are looked up once per holder, so each bind only sets data on cached
            // references.
            photo = (SFCircleImageView)itemView.findViewById(R.id.imgPHOTO);
            gameName = (TextView)itemView.findViewById(R.id.tvGameName);
            createGame = (TextView)itemView.findViewById(R.id.tvCreateGame);
            peopleNum = (TextView)itemView.findViewById(R.id.tvPeopleNum);
            gameDate = (TextView)itemView.findViewById(R.id.tvGameDate);
            gameLayout = (LinearLayout)itemView.findViewById(R.id.llGame);
            // Wired here, once per holder, so the listener has only the clicked layout to go on,
            // which is why onBindViewHolder puts the position in its tag.
            gameLayout.setOnClickListener(clickListener);
        }
    }
}
