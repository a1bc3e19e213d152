/*
 * Supplies the rows of an AdapterView with interaction comments (RGameCommentItem): commenter
 * photo, nickname, post time and comment text. getView inflates item_gamecomment only when no
 * recycled view is offered and caches the child views in a ViewHolder stored as the view's tag. On
 * every call it rebinds all four fields from the list entry at the position. The constructor keeps
 * the caller's list reference, and its size drives getCount.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.RGameCommentItem;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;
import java.util.List;

/**
 * 比赛互动留言适配器
 */
public class RGameCommentAdapter extends BaseAdapter {

    private List<RGameCommentItem> items = new ArrayList<>();
    private Context context;

    public RGameCommentAdapter(Context c, List<RGameCommentItem> i) {
        context = c;
        items = i;
    }

    @Override
    public int getCount() {
        return items.size();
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
        ViewHolder vh = null;
        // A recycled convertView already carries its ViewHolder in its tag, so findViewById runs
        // once per inflated row, not once per bind.
        if (convertView == null) {
            vh = new ViewHolder();
            // The layout is inflated with no parent, so the root's XML layout params are not
            // applied here.
            convertView = View.inflate(context, R.layout.item_gamecomment, null);

            // 获取各个控件
            vh.photoImage = (SFCircleImageView) convertView.findViewById(R.id.imgPhoto);
            vh.nameText = (TextView) convertView.findViewById(R.id.tvName);
            vh.dateText = (TextView) convertView.findViewById(R.id.tvDate);
            vh.replyText = (TextView) convertView.findViewById(R.id.tvReply);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        // Every field is reset on each call because a recycled row still shows the previous item's
        // photo and text until they are overwritten.
        Glide.with(context).load(Constant.Photo_URL + "?id=" + items.get(position).getsPHOTO()).asBitmap().placeholder(R.drawable.icon_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(vh.photoImage);
        vh.nameText.setText(items.get(position).getsKHNC());
        // The raw sFTSJ value is passed through SFDateUtil.ToDateName before display.
        vh.dateText.setText(SFDateUtil.ToDateName(items.get(position).getsFTSJ()));
        vh.replyText.setText(items.get(position).getsZTNR());

        return convertView;
    }

    /**
     * Holds one row's looked-up child views; an instance lives in that row's tag.
     */
    public class ViewHolder {
        SFCircleImageView photoImage;
        TextView nameText;
        TextView dateText;
        TextView replyText;
    }

}
