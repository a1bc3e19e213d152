package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.ExerciseSearchData;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 运动搜索页面适配器: each row shows the exercise icon, its name and the calories of one unit for
 * the body weight given at construction. getCount() is the number of rows loaded so far, which the
 * search page sends as the next page offset.
 */
public class ExerciseSearchAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater=null;
    /**
     * The caller's list is used directly. Notify the adapter after changing it.
     */
    ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> items=null;
    private float weight;//体重(kg)

    public class ViewHolder {
        public ImageView imgICON=null;
        public TextView txtYDMC=null;
        public TextView txtYDRL=null;
    }

    public ExerciseSearchAdapter(Context c,ArrayList<ExerciseSearchData.ExerciseSearchDataInfo> items,float weight){
        context=c;
        this.items=items;
        this.weight=weight;
        inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if(v==null){
            vh=new ViewHolder();
            v=inflater.inflate(R.layout.item_exercise_search, null);
            vh.imgICON=(ImageView)v.findViewById(R.id.imgICON);
            vh.txtYDMC=(TextView)v.findViewById(R.id.txtYDMC);
            vh.txtYDRL=(TextView)v.findViewById(R.id.txtYDRL);
            v.setTag(vh);
        }else{
            vh = (ViewHolder)v.getTag();
        }

        ExerciseSearchData.ExerciseSearchDataInfo info=items.get(i);
        Glide.with(context.getApplicationContext()).load(Constant.Media_URL + "?id=" + info.ICON).asBitmap().into(vh.imgICON);
        vh.txtYDMC.setText(info.YDMC);
        // One unit burns DWRL x weight kcal, rounded half up: 0.05 x 60 gives "3大卡/分钟".
        vh.txtYDRL.setText(new BigDecimal(info.DWRL * weight).setScale(0, BigDecimal.ROUND_HALF_UP) + "大卡/" + info.SLDW);

        return v;
    }
}
