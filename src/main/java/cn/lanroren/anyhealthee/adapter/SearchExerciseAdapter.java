/*
 * Shows exercise search results (ExerciseAttr) as rows of the getYDMC name and the getXHXS value.
 * getView inflates item_searchexercise only for new rows and keeps the looked-up views in a
 * ViewHolder set as the row's tag. It rewrites both texts from the list entry on each call. The
 * list passed to the constructor is held by reference, and its size drives getCount.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.ExerciseAttr;

import java.util.List;

/**
 * 搜索运动记录页面适配器
 */
public class SearchExerciseAdapter extends BaseAdapter{
    Context context;
    LayoutInflater inflater=null;
    List<ExerciseAttr> items=null;

    /**
     * An instance is created per inflated row and retrieved from the tag on reuse.
     */
    public class ViewHolder {
        public TextView txtExerciseName=null;
        public TextView txtRLXS=null;
        public TextView txtRLXSUnit=null;
    }

    /**
     * Callers can change this list in place and call notifyDataSetChanged to show a new search
     * result.
     */
    public SearchExerciseAdapter(Context c,List<ExerciseAttr> items){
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
            // The layout is inflated without a parent view, so the root's XML layout params are
            // not applied.
            v=inflater.inflate(R.layout.item_searchexercise, null);
            vh.txtExerciseName=(TextView)v.findViewById(R.id.txtExerciseName);
            vh.txtRLXS=(TextView)v.findViewById(R.id.txtRLXS);
            vh.txtRLXSUnit=(TextView)v.findViewById(R.id.txtRLXSUnit);
            v.setTag(vh);
        }else{
            vh = (ViewHolder)v.getTag();
        }

        vh.txtExerciseName.setText(items.get(i).getYDMC());
        // String.valueOf turns the numeric value into text; an int passed directly to setText
        // would be taken as a string resource id.
        vh.txtRLXS.setText(String.valueOf(items.get(i).getXHXS()));

        return v;
    }
}
