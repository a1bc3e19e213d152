/*
 * Binds a list of SleepHSItem records to history list rows and renders a duration in seconds as
 * two-size styled text. getView inflates a row once, caches its views in a ViewHolder stored as
 * the row's tag, and on each call fills them from the item at its position, passing the duration
 * to the static setTime. The adapter keeps the list reference it was given, so getCount and
 * getView read that same list on every call.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.SleepHSItem;
import cn.lanroren.base.util.SFMobileUtil;

import java.util.List;

public class SleepAdapter extends BaseAdapter {
    private Context context=null;
    private List<SleepHSItem> items=null;
    public  SleepAdapter(Context context, List<SleepHSItem> items) {
        this.context=context;
        this.items=items;
    }
    /**
     * Picks one of three formats: hours and minutes when there is at least one hour, minutes alone
     * when under an hour, and seconds alone when under a minute. Leftover seconds are dropped from
     * the first two, so 125 seconds shows as 2 minutes. Digits are drawn at size f1 and unit
     * suffixes at size f2, all in DimGray.
     */
    public static void setTime(TextView textView, int iSecs,Context context){
        SpannableStringBuilder builder = null;
        // For 3725 seconds, aa = 1 and bb = 2 (3725 % 3600 = 125, 125 / 60 = 2); hours and min
        // then hold the digit counts used as span offsets.
        int aa = iSecs/3600;
        int bb = iSecs%3600/60;
        int hours = String.valueOf(aa).length();
        int min = String.valueOf(bb).length();
        int sec = 0;
        if(bb == 0)
            sec =String.valueOf(iSecs).length();
        int f1 = (int) SFMobileUtil.dip2px(context, 20);
        int f2 = (int) SFMobileUtil.dip2px(context, 12);
        if (!(aa > 0)){
            if (!(bb > 0)) {
                // Zero or negative input matches no branch, so builder is still null at setText.
                // For 45 seconds, sec = 2, so span 0..2 is large and 2..3 covers the one-character
                // suffix.
                if (bb == 0 && (iSecs > 0)){
                    builder = new SpannableStringBuilder(String.valueOf(iSecs) + "秒");
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), 0, sec, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(f1), 0, sec, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), sec, sec + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    builder.setSpan(new AbsoluteSizeSpan(f2), sec, sec + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            else {
                builder = new SpannableStringBuilder(String.valueOf(bb) + "分钟");
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), 0, min, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(f1), 0, min, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), min, min + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new AbsoluteSizeSpan(f2), min, min + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        else {
            // For 3725 seconds the spans run 0..1 large, 1..3 small for the hours suffix, 3..4
            // large and 4..6 small for the minutes suffix. Zero minutes still show, so 3600 gives
            // 1 hour 0 minutes.
            builder = new SpannableStringBuilder(String.valueOf(aa) + "小时" + String.valueOf(bb) + "分钟");
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), 0, hours, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(f1), 0, hours, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), hours, hours + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(f2), hours, hours + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), hours + 2, hours + min + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(f1), hours + 2, hours + min + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.font_DimGray)), hours + min + 2, hours + min + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new AbsoluteSizeSpan(f2), hours + min + 2, hours + min + 4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(builder);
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
        ViewHolder vHolder = null;
        View view = convertView;
        // Only a missing convertView triggers inflation and findViewById; recycled rows reuse the
        // holder from their tag.
        if (view == null) {
            vHolder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.hf_sleep_hs_listitem, null);// 获得一个列表子项布局
            vHolder.txtCLSJ_d = (TextView) view.findViewById(R.id.txt_hf_sleep_clsj_d);// 测量详细时间
            vHolder.txtSJSC = (TextView) view.findViewById(R.id.txt_hf_sleep_SJSC);// 时间时长
            vHolder.txtCLSJ = (TextView) view.findViewById(R.id.txt_hf_sleep_clsj);// 测量详细时间
            vHolder.txtsleepWCBFB = (TextView) view.findViewById(R.id.txt_hf_sleep_WCMB);// 完成目标百分比

            vHolder.rlSMXX = (RelativeLayout) view.findViewById(R.id.rlYDXX);
            view.setTag(vHolder); // 设置控件集到view
        } else {
            vHolder = (ViewHolder) view.getTag();// 获取控件集
        }
        setTime(vHolder.txtSJSC,items.get(position).getiSJSC(),context);
        vHolder.txtCLSJ.setText(items.get(position).getsCLSJ());
        vHolder.txtCLSJ_d.setText(items.get(position).getsCLSJ_D());
        vHolder.txtsleepWCBFB.setText(String.format("%.1f", items.get(position).getWCBFB()) + "%");
        // The text turns green only when the value is strictly above 100, so exactly 100 is dark
        // red. Both branches set a colour, so a recycled row drops the previous item's colour.
        if(items.get(position).getWCBFB()>100)
            vHolder.txtsleepWCBFB.setTextColor(ContextCompat.getColor(context, R.color.font_LawnGreen));
        else
            vHolder.txtsleepWCBFB.setTextColor(ContextCompat.getColor(context, R.color.font_DarkRed));
        // Only the final row gets the bottom-edge background; the other branch resets recycled
        // rows that were once last.
        if (position==getCount()-1)
            vHolder.rlSMXX.setBackgroundResource(R.drawable.hisdata_bg_bottom);
        else
            vHolder.rlSMXX.setBackgroundResource(R.drawable.hisdata_bg);
        return view;
    }
    public static class ViewHolder {
        public TextView txtCLSJ_d;// 测量详细时间
        public TextView txtCLSJ;// 测量详细时间
        public TextView txtSJSC;
        public TextView txtsleepWCBFB;
        public RelativeLayout rlSMXX;


    }
}
