/*
 * Fills a ListView with game entries, recycling row views through a tag-held ViewHolder so each
 * row's views are looked up only once. Each row shows the game icon, name, participant count
 * against its limit, a leader name, and a marker shown only for the user's own games.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏列表适配器
 */
public class RGameAdapter extends BaseAdapter {

    private Context context;
    /**
     * The constructor keeps the caller's list reference, so getCount and getView reflect its
     * current contents.
     */
    private List<RGameItem> gameItems = new ArrayList<>();

    public RGameAdapter(Context context, List<RGameItem> gameItems) {
        this.context = context;
        this.gameItems = gameItems;
    }

    @Override
    public int getCount() {
        return gameItems.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * A new row view is inflated only when no recycled view is passed in; otherwise the holder
     * stored as the view's tag is reused.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if(convertView == null){
            convertView = View.inflate(context, R.layout.item_rgame,null);
            viewHolder = new ViewHolder();
            viewHolder.gameNameText = (TextView)convertView.findViewById(R.id.tvGameName);
            viewHolder.createGameText = (TextView)convertView.findViewById(R.id.tvCreateGame);
            viewHolder.peopleNumText = (TextView)convertView.findViewById(R.id.tvPeopleNum);
            viewHolder.leaderNameText = (TextView)convertView.findViewById(R.id.tvKHNC);
            viewHolder.photoView = (SFCircleImageView)convertView.findViewById(R.id.imgPHOTO);

            convertView.setTag(viewHolder);
        }
        else{

            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The icon URL is the media endpoint with the icon id; a default icon shows while loading,
        // and SOURCE caches the original download on disk.
        Glide.with(context).load(Constant.Media_URL + "?id=" + gameItems.get(position).getsICON()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(viewHolder.photoView);
        viewHolder.gameNameText.setText(gameItems.get(position).getsGNAME());
        viewHolder.createGameText.setVisibility(gameItems.get(position).getbSELF() ? View.VISIBLE : View.GONE);
        // A limit of 0 means unlimited: for example 3 members shows "人数：3/无限制", while a limit of
        // 10 shows "人数：3/10", with the count in orange and the limit in the view's default color.
        if (gameItems.get(position).getiSLXZ() == 0){
            viewHolder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>"+"人数："+"</font>" + "<font color='#FF9561'>"+gameItems.get(position).getiCYSL()+"</font>"+"<font color='#AAAAAA'>"+"/无限制"+"</font>"));
        }else {
            viewHolder.peopleNumText.setText(Html.fromHtml("<font color='#AAAAAA'>"+"人数："+"</font>" +"<font color='#FF9561'>"+ gameItems.get(position).getiCYSL()+"</font>"+"<font color='#AAAAAA'>"+"/"+"</font>"+gameItems.get(position).getiSLXZ()));
        }
        viewHolder.leaderNameText.setText("团长:"+gameItems.get(position).getsKHNC());
        return convertView;
    }

    /**
     * Holds the five row views found once at inflation time.
     */
    public class ViewHolder {
        TextView gameNameText;
        TextView createGameText;
        TextView peopleNumText;
        TextView leaderNameText;
        SFCircleImageView photoView;
    }
}
