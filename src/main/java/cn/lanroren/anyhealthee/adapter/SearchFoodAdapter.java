/*
 * Shows food search results (FoodAttr) as rows of food name and the getRLXS value. It follows the
 * same pattern as the exercise search list: inflate item_searchfood once per row, cache the views
 * in a tagged ViewHolder, and rebind both texts on every getView call. The list passed in is held
 * by reference, so the caller can refill it for a new search and call notifyDataSetChanged.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.FoodAttr;

import java.util.List;

/**
 * 搜索饮食记录页面适配器
 */
public class SearchFoodAdapter extends BaseAdapter {
    Context context;
    LayoutInflater inflater=null;
    List<FoodAttr> items=null;

    public class ViewHolder {
        public TextView txtFoodName=null;
        public TextView txtSLXS=null;
        public TextView txtSLXSUnit=null;
    }

    /**
     * The inflater is fetched once here and reused for every new row.
     */
    public SearchFoodAdapter(Context c,List<FoodAttr> items){
        context=c;
        this.items=items;
        inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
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
    public View getView(int i, View v, ViewGroup viewGroup) {
        ViewHolder vh = null;
        if(v==null){
            vh=new ViewHolder();
            // The layout is inflated with no parent, so its root's XML layout params are not
            // applied here.
            v=inflater.inflate(R.layout.item_searchfood, null);
            vh.txtFoodName=(TextView)v.findViewById(R.id.txtFoodName);
            vh.txtSLXS=(TextView)v.findViewById(R.id.txtSLXS);
            vh.txtSLXSUnit=(TextView)v.findViewById(R.id.txtSLXSUnit);
            v.setTag(vh);
        }else{
            // A recycled row already holds its ViewHolder, which skips the findViewById lookups.
            vh = (ViewHolder)v.getTag();
        }

        vh.txtFoodName.setText(items.get(i).getFoodName());
        // The getRLXS value goes into txtSLXS through String.valueOf; an int passed straight to
        // setText would be taken as a resource id.
        vh.txtSLXS.setText(String.valueOf(items.get(i).getRLXS()));

        return v;
    }
}
