/*
 * Shows a friend list in a RecyclerView, each row with a photo, a sex icon, a display name, a
 * region and an optional delete button. Binding loads the photo with Glide, takes the name from
 * the remark or else the nickname, and wires the delete button to the listener given at
 * construction. Row taps go to a listener set later with setOnItemClickListener. The two clicks
 * find their row differently: the delete button carries its bind position in its tag, while a row
 * tap computes the index from the layout position minus one.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.FriendsItem;
import cn.lanroren.base.util.SFStringUtil;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Adapter - 好友
 */

public class FriendsAdapter extends RecyclerView.Adapter<FriendsAdapter.ViewHolder> {

    private Context context;
    private List<FriendsItem> friends;
    private LayoutInflater inflater;
    /**
     * Null at construction hides every delete button; a non-null listener is shared by all rows.
     */
    private View.OnClickListener deleteListener;
    /**
     * Stays null until setOnItemClickListener is called, and taps are ignored while it is null.
     */
    private OnItemClickListener itemClickListener;

    public FriendsAdapter(Context context, List<FriendsItem> friends, View.OnClickListener deleteListener) {
        this.context = context;
        this.friends = friends;
        this.deleteListener = deleteListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_friends, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The photo URL is Constant.Photo_URL plus "?id=" and the photo id. The application
        // context ties the request to the app rather than a screen, and photo1 shows until the
        // image arrives.
        Glide.with(context.getApplicationContext())
                .load(Constant.Photo_URL + "?id=" + friends.get(position).getsPHOTO())
                .asBitmap()
                .placeholder(R.mipmap.photo1)
                .into(holder.photoView);

        // Only the value 1 gets the male icon; any other value gets the female icon.
        if (friends.get(position).getiKHXB() == 1) {
            holder.sexIcon.setBackgroundResource(R.mipmap.icon_male);
        } else {
            holder.sexIcon.setBackgroundResource(R.mipmap.icon_female);
        }

        // A non-empty remark (sKHBZ) is preferred over the nickname (sKHNC); both pass through
        // SFStringUtil.formatString with 6.
        if (TextUtils.isEmpty(friends.get(position).getsKHBZ())) {
            holder.nameView.setText(SFStringUtil.formatString(6, friends.get(position).getsKHNC()));
        } else {
            holder.nameView.setText(SFStringUtil.formatString(6, friends.get(position).getsKHBZ()));
        }
        holder.regionView.setText(friends.get(position).getsQY());
        if (deleteListener != null) {
            holder.deleteView.setVisibility(View.VISIBLE);
            // The bind-time position is stored as a string in the tag, so the one shared listener
            // can tell which row the tap came from.
            holder.deleteView.setTag(String.valueOf(position));
            holder.deleteView.setOnClickListener(deleteListener);
        } else {
            holder.deleteView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return friends.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView sexIcon;
        ImageView photoView;
        ImageView deleteView;
        TextView nameView;
        TextView regionView;

        public ViewHolder(View view) {
            super(view);
            sexIcon = (ImageView) view.findViewById(R.id.imgKHXB);
            photoView = (ImageView) view.findViewById(R.id.imgPhoto);
            nameView = (TextView) view.findViewById(R.id.txtKHNC);
            regionView = (TextView) view.findViewById(R.id.txtQY);
            deleteView = (ImageView) view.findViewById(R.id.imgDelFriend);
            // Set once per holder. The listener reads the position at tap time, so it stays
            // correct after the holder is rebound.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The reported index is one less than the layout position, so a tap at
                        // layout position 2 reports 1.
                        itemClickListener.OnItemClick(view, getLayoutPosition() - 1);
                    }
                }
            });
        }
    }

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public interface OnItemClickListener {
        void OnItemClick(View view, int position);
    }
}
