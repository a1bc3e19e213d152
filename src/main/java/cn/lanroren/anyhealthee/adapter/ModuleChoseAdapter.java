/*
 * Lists module maps by their GNMC name only. It inflates item_chosemodule rows and reuses recycled
 * ones through a ViewHolder kept in the row's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class ModuleChoseAdapter extends BaseAdapter {

    private List<HashMap<String, String>> items;
    private LayoutInflater inflater;
    private Context context;

    private ImageLoader imageLoader;

    public ModuleChoseAdapter(Context context, List<HashMap<String, String>> items){
        this.items=items;
        this.context=context;
        //加载服务
        inflater=(LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //初始化图片
        imageLoader = ImageLoader.getInstance();
    }
    /**
     * 定义组件类
     */
    public class ViewHolder {
        /**
         * Cached child views of item_chosemodule, looked up once per inflated row.
         */
        public LinearLayout lineModule = null;
        public TextView txtGNMC = null;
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
        View v=convertView;
        ViewHolder holder;
        // A new row is inflated and its views cached only when there is nothing to recycle;
        // otherwise the cached holder is reused.
        if(convertView==null) {
            // 获取视图
            v = inflater.inflate(R.layout.item_chosemodule, null);
            holder = new ViewHolder();

            holder.lineModule=(LinearLayout)v.findViewById(R.id.lineModule);
            holder.txtGNMC = (TextView)v.findViewById(R.id.txtGNMC);

            v.setTag(holder);
        }else {
            holder = (ViewHolder) v.getTag();
        }
        //名称
        holder.txtGNMC.setText(items.get(position).get("GNMC"));

        return v;
    }

}
