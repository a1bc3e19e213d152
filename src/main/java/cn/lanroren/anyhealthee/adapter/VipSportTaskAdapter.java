/*
 * Lists VipSportTaskItem entries as numbered task rows with a name, a calorie figure, two text
 * fields and an animated cover loaded by Glide. Each row's label comes from its position through
 * toChineseNumeral, and rows are recycled through a ViewHolder kept in the view's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.VipSportTaskItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

public class VipSportTaskAdapter extends BaseAdapter {

    private Context context=null;
    private List<VipSportTaskItem> items=null;


    public VipSportTaskAdapter(Context context, List<VipSportTaskItem> items){
        this.context=context;
        this.items=items;
    }

    //将数字转化为中文数字
    private String toChineseNumeral(int num) {
        // Below 10 it returns the single digit; 10 to 99 are built as tens + 十 + units, dropping a
        // leading 一 for the teens and a trailing 零 for round tens, e.g. 10 gives 十, 15 gives 十五,
        // 23 gives 二十三, 40 gives 四十; 100 and above fall back to Arabic digits.
        String[] ChineseNumeral={"零","一","二","三","四","五","六","七","八","九"};

        if (num < 10) {
            return ChineseNumeral[num];
        }
        if (num < 100) {
            return (num / 10 == 1 ? "" : ChineseNumeral[num / 10]) + "十"
                    + (num % 10 == 0 ? "" : ChineseNumeral[num % 10]);
        }
        return String.valueOf(num);
    }



    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder=null;
        if (convertView == null) {
            holder=new ViewHolder();

            convertView = LayoutInflater.from(context).inflate(R.layout.item_vipsporttask,null);
            holder.taskNumView=(TextView)convertView.findViewById(R.id.txtRWNum);
            holder.nameView=(TextView)convertView.findViewById(R.id.txtRWMC);
            holder.kcalView=(TextView)convertView.findViewById(R.id.txtRLXH);
            holder.noteView=(TextView)convertView.findViewById(R.id.txtZYSX);
            holder.exerciseView=(TextView)convertView.findViewById(R.id.txtYDL);
            holder.coverView=(ImageView)convertView.findViewById(R.id.imgCover);

            convertView.setTag(holder);
        }
        else
        {
            holder=(ViewHolder)convertView.getTag();
        }

        // Positions are zero-based, so one is added: the first row reads 任务一： and the twelfth
        // 任务十二：.
        holder.taskNumView.setText("任务"+ toChineseNumeral(position + 1)+"：");
        holder.nameView.setText(items.get(position).getRWMC());
        // The cast truncates the calorie value, e.g. 120.7 shows as 120kcal.
        holder.kcalView.setText((int)items.get(position).getRLXH()+"kcal");
        holder.exerciseView.setText(items.get(position).getTJYDL());
        holder.noteView.setText(items.get(position).getZYSX());


        // Clearing first cancels any load still bound to a recycled view, so a GIF requested for
        // an earlier position cannot land in this row after the new request.
        Glide.clear(holder.coverView);
        Glide
                .with(context)
                .load(items.get(position).getAURL())
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(R.drawable.loding)
                .crossFade()
                .into(holder.coverView);

        return convertView;
    }


    public static class ViewHolder {

        //任务编号
        private TextView taskNumView;
        //任务名称
        private TextView nameView;
        //热量消耗
        private TextView kcalView;
        //建议
        private TextView noteView;
        //运动量
        private TextView exerciseView;
        //封面
        private ImageView coverView;

    }
}
