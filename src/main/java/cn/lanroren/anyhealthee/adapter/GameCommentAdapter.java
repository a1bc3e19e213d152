/*
 * Feeds a ListView-style widget with comment rows built from GameCommentItem. getCount reports the
 * list size, and getView fills one row per call. Rows are recycled by keeping a ViewHolder in each
 * row view's tag, so inflation and view lookup only happen when no convertView is passed in. Each
 * call loads the commenter's photo through Glide and sets the name, the formatted time and the
 * comment text.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.GameCommentItem;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 圈中圈评论Adapter类
 */
public class GameCommentAdapter extends BaseAdapter
{
    private List<GameCommentItem> comments = new ArrayList<>();
    private Context context;

    public GameCommentAdapter(Context context, List<GameCommentItem> comments){
        this.context=context;
        this.comments = comments;
    }

    @Override
    public int getCount() {
        return comments.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;

        // 1.复用convertView
        if (convertView == null) {
            // A null convertView means there is no row to reuse. Otherwise the holder saved in its
            // tag is taken back, which works because every row inflated here gets one.
            viewHolder = new ViewHolder();
            // 2. 填充布局
            convertView = View.inflate(context, R.layout.item_gamecomment, null);
            // 3.频繁控件的初始化
            viewHolder.photo = (SFCircleImageView) convertView.findViewById(R.id.imgPhoto);
            viewHolder.name = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.date = (TextView)convertView.findViewById(R.id.tvDate);
            viewHolder.reply = (TextView)convertView.findViewById(R.id.tvReply);
            // 4.给convertView添加引用
            convertView.setTag(viewHolder);
        } else {
            // 取出引用
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //图片异步加载
        Glide.with(context)
                .load(Constant.Photo_URL + "?id=" + comments.get(position).getsPHOTO())
                .asBitmap()
                .placeholder(R.drawable.icon_default)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                .into(viewHolder.photo);
        // Every field is set on every call, since a reused row still holds the previous comment's
        // text and image.
        viewHolder.name.setText(comments.get(position).getsKHNC());
        // The raw sPLSJ value goes through SFDateUtil.ToDateName before display instead of being
        // shown as stored.
        viewHolder.date.setText(SFDateUtil.ToDateName(comments.get(position).getsPLSJ()));
        viewHolder.reply.setText(comments.get(position).getsPLNR());
        return convertView;
    }

    /**
     * Caches the four child views of one row so reused rows skip findViewById.
     */
    public class ViewHolder {
        SFCircleImageView photo;
        TextView name;
        TextView date;
        TextView reply;

    }
}
