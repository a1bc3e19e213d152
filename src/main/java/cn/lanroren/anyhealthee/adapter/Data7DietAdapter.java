/*
 * Shows up to seven day tiles. Each row has a left and a right tile, and the row's day fills only
 * one of them, chosen by the parity of its position. A day whose string occurs in selectedDays
 * gets the selected background, icon and black text. Each row's holder records the tiles'
 * visibility, backgrounds and text colors as first inflated, and every bind restores them before
 * styling, so a recycled row never keeps another day's selected look. The tile that is shown
 * carries its day string as its tag and uses the caller's click listener.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 饮食调整7天
 */

public class Data7DietAdapter extends BaseAdapter {
    private Context context;
    /**
     * Day values used as tags and in the selection check. weekNames holds seven labels, so any
     * position from 7 on makes weekNames[position] throw.
     */
    private List<String> days = new ArrayList<>();
    /**
     * Checked with String.contains, which is a substring test: with selectedDays "1,3", day "3"
     * counts as selected, as would any day whose text occurs inside it.
     */
    private String selectedDays;
    private View.OnClickListener clickListener;
    private String[] weekNames = {"第一天","第二天","第三天","第四天","第五天","第六天","第七天"};

    public Data7DietAdapter(Context context,List<String> days,String selectedDays,View.OnClickListener clickListener){
        this.context = context;
        this.days = days;
        this.selectedDays = selectedDays;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return days.size();
    }

    @Override
    public Object getItem(int position) {
        return days.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DietViewHolder holder;
        if(convertView==null){
            convertView = View.inflate(context, R.layout.item_data7,null);
            holder = new DietViewHolder();
            holder.rightLayout = (RelativeLayout)convertView.findViewById(R.id.rlRight);
            holder.rightText = (TextView)convertView.findViewById(R.id.tvRightData);
            holder.rightIcon = (ImageView)convertView.findViewById(R.id.ivRight);
            holder.leftLayout = (RelativeLayout)convertView.findViewById(R.id.rlLeft);
            holder.leftText = (TextView) convertView.findViewById(R.id.tvLeftData);
            holder.leftIcon = (ImageView) convertView.findViewById(R.id.ivLeft);
            // Captured once from the freshly inflated views, before anything is styled, so these
            // values are the layout's defaults.
            holder.rightVisibility = holder.rightLayout.getVisibility();
            holder.rightBackground = holder.rightLayout.getBackground();
            holder.rightIconBackground = holder.rightIcon.getBackground();
            holder.rightTextColors = holder.rightText.getTextColors();
            holder.leftVisibility = holder.leftLayout.getVisibility();
            holder.leftBackground = holder.leftLayout.getBackground();
            holder.leftIconBackground = holder.leftIcon.getBackground();
            holder.leftTextColors = holder.leftText.getTextColors();

            convertView.setTag(holder);
        }else{
            holder = (DietViewHolder)convertView.getTag();
        }
        // Restores the defaults first. Without this, a row reused from a selected day would keep
        // the selected background and black text, and a tile made visible earlier would stay
        // visible on the wrong side.
        holder.rightLayout.setVisibility(holder.rightVisibility);
        holder.rightLayout.setBackgroundDrawable(holder.rightBackground);
        holder.rightIcon.setBackgroundDrawable(holder.rightIconBackground);
        holder.rightText.setTextColor(holder.rightTextColors);
        holder.leftLayout.setVisibility(holder.leftVisibility);
        holder.leftLayout.setBackgroundDrawable(holder.leftBackground);
        holder.leftIcon.setBackgroundDrawable(holder.leftIconBackground);
        holder.leftText.setTextColor(holder.leftTextColors);
        // even days are shown on the left, odd days on the right
        if((position+1)%2==0){
            if(selectedDays.contains(days.get(position))){
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftLayout.setBackgroundResource(R.mipmap.bg_dayleft_on);
                holder.leftIcon.setBackgroundResource(R.mipmap.icon_fsenter_on);
                holder.leftText.setText(weekNames[position]);
                holder.leftText.setTextColor(Color.BLACK);
            }else{
                // Unselected: only the visibility and the label change, keeping the default
                // background, icon and colors restored above.
                holder.leftLayout.setVisibility(View.VISIBLE);
                holder.leftText.setText(weekNames[position]);
            }

            // The tag is the day value, so the shared listener can tell which day was tapped.
            holder.leftLayout.setTag(days.get(position));
            holder.leftLayout.setOnClickListener(clickListener);
        }else{
            if(selectedDays.contains(days.get(position))){
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightLayout.setBackgroundResource(R.mipmap.bg_dayright_on);
                holder.rightIcon.setBackgroundResource(R.mipmap.icon_fsenter_on);
                holder.rightText.setText(weekNames[position]);
                holder.rightText.setTextColor(Color.BLACK);
            }else{
                holder.rightLayout.setVisibility(View.VISIBLE);
                holder.rightText.setText(weekNames[position]);
            }

            holder.rightLayout.setTag(days.get(position));
            holder.rightLayout.setOnClickListener(clickListener);
        }
        return convertView;
    }

    /**
     * Holds the six views and their inflated defaults, used to reset the row on each bind.
     */
    class DietViewHolder{
        RelativeLayout rightLayout;
        TextView rightText;
        ImageView rightIcon;
        RelativeLayout leftLayout;
        TextView leftText;
        ImageView leftIcon;
        int rightVisibility;
        Drawable rightBackground;
        Drawable rightIconBackground;
        ColorStateList rightTextColors;
        int leftVisibility;
        Drawable leftBackground;
        Drawable leftIconBackground;
        ColorStateList leftTextColors;
    }
}
