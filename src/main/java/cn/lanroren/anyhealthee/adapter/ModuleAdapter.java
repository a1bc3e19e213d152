/*
 * Builds one tile per module map, with an icon read from the app's assets at module/<GKEY>.png and
 * the GNMC name as its label. Each tile's lineModule carries its position as a string tag and,
 * when a listener was given, the one shared click listener, so the listener can tell tiles apart
 * by the tag. getView inflates a new view on every call rather than reusing convertView.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

public class ModuleAdapter extends BaseAdapter {

    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;
    private Context context;

    private View.OnClickListener clickListener;

    public ModuleAdapter(Context context, List<HashMap<String, String>> items,View.OnClickListener listener){
        this.items=items;
        this.context=context;
        // The listener is optional; with null, tiles are drawn without a click handler.
        if(listener!=null){this.clickListener=listener;}

        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // 获取视图
        View v= inflater.inflate(R.layout.item_module, null);
        //按钮
        LinearLayout lineModule=(LinearLayout)v.findViewById(R.id.lineModule);
        ImageView imgIcon =(ImageView) v.findViewById(R.id.imgIcon);
        TextView txtGNMC = (TextView)v.findViewById(R.id.txtGNMC);
        //按钮定义
        lineModule.setTag(String.valueOf(position));
        if(clickListener!=null){
            lineModule.setOnClickListener(clickListener);
        }
        //图标
        imgIcon.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context,"module/"+items.get(position).get("GKEY")+".png"));
        //名称
        txtGNMC.setText(items.get(position).get("GNMC"));

        return v;
    }

}
