/*
 * Draws a set of category tiles from a string array and highlights at most one of them. Positions
 * 0 to 6 each have their own icon pair, "on" background and selected text colour. A tile uses its
 * on background, full icon and Sel_Font colour when its position equals selectedPosition;
 * otherwise it uses the shared bg_function_off background, the _off icon and UnSel_Font. Positions
 * from 7 upward get only their name. The caller moves the highlight with setSelectedPosition and
 * must then have the view redraw, because the setter does not trigger one.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

public class ModuleTypeAdapter extends BaseAdapter {

    Context context;
    LayoutInflater inflater;
    String[] names=null;
    /**
     * -1 matches no position, so until setSelectedPosition is called every styled tile is drawn
     * unselected.
     */
    private  int selectedPosition = -1;

    /**
     * Only stores the index, so the look changes the next time getView runs, for example after
     * notifyDataSetChanged. Any value outside 0 to 6 leaves every styled tile unselected.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public ModuleTypeAdapter(Context context,String[] names){
        this.context=context;
        this.names=names;
        inflater=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // names must be non-null, and the tile count is its length.
        return names.length;
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v=convertView;
        ViewHolder holder;
        // Rows are inflated only when there is nothing to recycle; a recycled row's holder comes
        // back from its tag.
        if(convertView==null) {
            holder = new ViewHolder();
            // 获取视图
            v = inflater.inflate(R.layout.item_moduletype, null);
            holder.imgIcon =(ImageView) v.findViewById(R.id.imgIcon);
            holder.txtTypeName = (TextView)v.findViewById(R.id.txtTypeName);

            v.setTag(holder);
        }else {
            holder = (ViewHolder) v.getTag();
        }
        // Each branch follows the same pattern, with the resource number equal to position + 1.
        // For example, position 2 uses fuction_no3_off when unselected, and fuction_no3 with
        // bg_function_on3 and Sel_Font_3 when selected.
        if(position==0){
            // Both states set the background, icon, colour and text, because a recycled view may
            // still carry the other state's look.
            if(selectedPosition != position){
                v.setBackgroundResource(R.drawable.bg_function_off);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no1_off);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.UnSel_Font));
                holder.txtTypeName.setText(names[position]);
            }else{
                v.setBackgroundResource(R.drawable.bg_function_on1);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no1);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.Sel_Font_1));
                holder.txtTypeName.setText(names[position]);
            }
        }else if(position==1){
            if(selectedPosition != position){
                v.setBackgroundResource(R.drawable.bg_function_off);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no2_off);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.UnSel_Font));
                holder.txtTypeName.setText(names[position]);
            }else{
                v.setBackgroundResource(R.drawable.bg_function_on2);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no2);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.Sel_Font_2));
                holder.txtTypeName.setText(names[position]);
            }
        }else if(position==2){
            if(selectedPosition != position){
                v.setBackgroundResource(R.drawable.bg_function_off);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no3_off);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.UnSel_Font));
                holder.txtTypeName.setText(names[position]);
            }else{
                v.setBackgroundResource(R.drawable.bg_function_on3);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no3);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.Sel_Font_3));
                holder.txtTypeName.setText(names[position]);
            }
        }else if(position==3){
            if(selectedPosition != position){
                v.setBackgroundResource(R.drawable.bg_function_off);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no4_off);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.UnSel_Font));
                holder.txtTypeName.setText(names[position]);
            }else{
                v.setBackgroundResource(R.drawable.bg_function_on4);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no4);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.Sel_Font_4));
                holder.txtTypeName.setText(names[position]);
            }
        }else if(position==4){
            if(selectedPosition != position){
                v.setBackgroundResource(R.drawable.bg_function_off);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no5_off);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.UnSel_Font));
                holder.txtTypeName.setText(names[position]);
            }else{
                v.setBackgroundResource(R.drawable.bg_function_on5);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no5);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.Sel_Font_5));
                holder.txtTypeName.setText(names[position]);
            }
        }else if(position==5){
            if(selectedPosition != position){
                v.setBackgroundResource(R.drawable.bg_function_off);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no6_off);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.UnSel_Font));
                holder.txtTypeName.setText(names[position]);
            }else{
                v.setBackgroundResource(R.drawable.bg_function_on6);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no6);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.Sel_Font_6));
                holder.txtTypeName.setText(names[position]);
            }
        }else if(position==6){
            if(selectedPosition != position){
                v.setBackgroundResource(R.drawable.bg_function_off);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no7_off);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.UnSel_Font));
                holder.txtTypeName.setText(names[position]);
            }else{
                v.setBackgroundResource(R.drawable.bg_function_on7);
                holder.imgIcon.setImageResource(R.mipmap.fuction_no7);
                holder.txtTypeName.setTextColor(ContextCompat.getColor(context, R.color.Sel_Font_7));
                holder.txtTypeName.setText(names[position]);
            }
        }else{
            holder.txtTypeName.setText(names[position]);
        }

        return v;
    }

    /**
     * Cached icon and label views of item_moduletype.
     */
    public class ViewHolder {
        public ImageView imgIcon = null;
        public TextView txtTypeName = null;
    }
}
