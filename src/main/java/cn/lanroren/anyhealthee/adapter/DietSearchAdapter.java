/*
 * Lists food search results from the caller's list. Each row loads the food picture from the media
 * URL by its CPTP id through Glide, shows CPMC, and turns the per-unit calories DWRL into calories
 * per 100 units, rounded half up. The list is not copied, so the caller must notify the adapter
 * after changing it.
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
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.DietSearchData;

import com.bumptech.glide.Glide;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 食物搜索页面适配器: each row shows the food picture, its name and the calories of 100 units.
 */
public class DietSearchAdapter extends BaseAdapter {
    Context context;
    /**
     * Created once in the constructor from the given context.
     */
    LayoutInflater inflater=null;
    /**
     * The caller's list is used directly. Notify the adapter after changing it.
     */
    ArrayList<DietSearchData.DietSearchDataInfo> items=null;

    public class ViewHolder {
        public ImageView imgCPTP=null;
        public TextView txtCPMC=null;
        public TextView txtDWRL=null;
    }

    public DietSearchAdapter(Context c,ArrayList<DietSearchData.DietSearchDataInfo> items){
        context=c;
        this.items=items;
        inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // An empty list shows no rows; a null list would throw here.
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so they change when the list is refreshed.
        return i;
    }

    @Override
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if(v==null){
            vh=new ViewHolder();
            v=inflater.inflate(R.layout.item_diet_search, null);
            vh.imgCPTP=(ImageView)v.findViewById(R.id.imgCPTP);
            vh.txtCPMC=(TextView)v.findViewById(R.id.txtCPMC);
            vh.txtDWRL=(TextView)v.findViewById(R.id.txtDWRL);
            v.setTag(vh);
        }else{
            vh = (ViewHolder)v.getTag();
        }

        DietSearchData.DietSearchDataInfo info=items.get(i);
        // The image is fetched from Constant.Media_URL with "?id=" and CPTP appended; Glide is
        // given the application context, so the request is not tied to the activity's lifecycle.
        Glide.with(context.getApplicationContext()).load(Constant.Media_URL + "?id=" + info.CPTP).asBitmap().into(vh.imgCPTP);
        vh.txtCPMC.setText(info.CPMC);
        // DWRL is kcal per unit; the row shows 100 units, rounded half up: 1.164 per g gives "116大卡/100g".
        vh.txtDWRL.setText(new BigDecimal("" + info.DWRL).multiply(new BigDecimal(100)).setScale(0, BigDecimal.ROUND_HALF_UP) + "大卡/100" + info.SLDW_Text);

        // The recycled view comes back with all three fields replaced, so no row keeps old text.
        return v;
    }
}
