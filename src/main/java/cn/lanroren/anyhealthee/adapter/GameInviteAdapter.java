/*
 * Builds rows for a list of GameInviteItem entries in a ListView-style widget. Rows inflated from
 * item_gameinvite are reused through a ViewHolder kept in each row view's tag. Each item is drawn
 * one of two ways depending on getisMyGame. When it is true the row shows a photo, a remark or
 * nickname, and a region. Otherwise it shows a group icon, a name, and a member count with an
 * optional description. Both kinds show a checkbox driven by the item's isbSel flag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.GameInviteItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 邀请好友Adapter类
 */
public class GameInviteAdapter extends BaseAdapter {
    /**
     * Held by reference from the constructor; getCount, getItem and getView all read it directly.
     */
    private List<GameInviteItem> items;
    private Context context;
    public GameInviteAdapter(Context context, List<GameInviteItem> items){
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model object itself, so callers can read or change its selection flag
        // through the adapter.
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Filled either with a new holder for a freshly inflated row or with the one saved in a
        // reused row's tag.
        ViewHolder viewHolder;

        // 1.复用convertView
        if (convertView == null) {
            // 2. 填充布局
            convertView = View.inflate(context, R.layout.item_gameinvite, null);
            viewHolder = new ViewHolder();
            // 3.频繁控件的初始化
            viewHolder.imgPHOTO = (SFCircleImageView) convertView.findViewById(R.id.imgPHOTO);
            viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
            viewHolder.tvRegion = (TextView) convertView.findViewById(R.id.tvRegion);
            viewHolder.cbSelItem = (CheckBox) convertView.findViewById(R.id.cbSelItem);

            // 4.给convertView添加引用
            convertView.setTag(viewHolder);
        } else {
            // 取出引用
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // 5.设置数据
        if(items.get(position).getisMyGame()){
            // 图片异步加载
            Glide.with(context)
                    .load(Constant.Photo_URL + "?id="+items.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                    .into(viewHolder.imgPHOTO);
            //判断有无设置备注
            if(!TextUtils.isEmpty(items.get(position).getsKHBZ())){
                // TextUtils.isEmpty counts both null and "" as empty, so a missing or blank remark
                // falls back to the sKHNC nickname.
                viewHolder.tvName.setText(items.get(position).getsKHBZ());
            }
            else{
                viewHolder.tvName.setText(items.get(position).getsKHNC());
            }

            // The two region parts are joined with one space.
            viewHolder.tvRegion.setText(items.get(position).getsQY1() + " " + items.get(position).getsQY2());
        }
        else{
            //图片异步加载
            Glide.with(context)
                    .load(Constant.Media_URL + "?id="+items.get(position).getsPHOTO())
                    .asBitmap()
                    .placeholder(R.drawable.icon_default)
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)//原始解析度
                    .into(viewHolder.imgPHOTO);
            // When getisMyGame is false the picture comes from Media_URL instead of Photo_URL, and
            // the name comes from sGNAME.
            viewHolder.tvName.setText(items.get(position).getsGNAME());

            // The description is appended only when present: iCYSL 6 with an empty sGDESC reads
            // 人数：6人, and a non-empty one adds 宣言： and the text after three spaces.
            if(!TextUtils.isEmpty(items.get(position).getsGDESC())){
                viewHolder.tvRegion.setText("人数："+items.get(position).getiCYSL()+"人   宣言："+items.get(position).getsGDESC());
            }
            else{
                viewHolder.tvRegion.setText("人数："+items.get(position).getiCYSL()+"人");
            }

        }
        // Set on every call so that a reused row never keeps the previous item's check state.
        viewHolder.cbSelItem.setChecked(items.get(position).isbSel());
        return convertView;
    }

    /**
     * Caches the four child views of one invite row so reuse skips findViewById.
     */
    public class ViewHolder {
        public SFCircleImageView imgPHOTO;
        public TextView tvName;
        public TextView tvRegion;
        public CheckBox cbSelItem;
    }
}
