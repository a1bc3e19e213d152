/*
 * Renders one row per SubjectType with an icon, the type name and a nested grid of that type's
 * subjects, and opens ViewDataActivity when a subject in the grid is tapped. The constructor maps
 * four fixed type names to icon files under the jkda assets folder, and getView looks the icon up
 * by the type's name. Each bind gives the grid a new SubjectAdapter over the type's own item list
 * and a new click listener, so a recycled row always points at the data for its current position.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.me.healthdata.ViewDataActivity;
import cn.lanroren.anyhealthee.model.Subject;
import cn.lanroren.anyhealthee.model.SubjectType;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.control.SFGridView;

import java.util.HashMap;
import java.util.List;

public class SubjectTypeAdapter extends BaseAdapter {
    private List<SubjectType> types;// 项目分类
    private Context context = null;
    private LayoutInflater inflater = null;// 布局填充器
    HashMap<String, String> iconNames=null;
    public SubjectTypeAdapter(Context context, List<SubjectType> types) {
        this.types = types;
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);// 获取布局填充器
        // A type name that is not one of the four keys gets null from the map, and the asset path
        // becomes jkda/null.
        iconNames=new HashMap<String,String>();
        iconNames.put("一般检查", "icon_data1.png");
        iconNames.put("物理检查", "icon_data2.png");
        iconNames.put("常规检查", "icon_data3.png");
        iconNames.put("生化检查", "icon_data4.png");
    }

    @Override
    public int getCount() {
        return this.types.size();
    }

    @Override
    public Object getItem(int arg0) {
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (view == null) {
            view = inflater.inflate(R.layout.item_subjecttype, null);// 获得一个列表子项布局
            viewHolder = new ViewHolder();
            viewHolder.imgType = (ImageView) view.findViewById(R.id.imgType);// 项目类别图标
            viewHolder.txtSubjectType = (TextView) view
                    .findViewById(R.id.txtSubjectType);// 项目类别名称
            viewHolder.gvSubject = (SFGridView) view.findViewById(R.id.gvSubject);
            view.setTag(viewHolder); // 设置控件集到view
        } else
            viewHolder = (ViewHolder) view.getTag();// 获取控件集

        viewHolder.imgType.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "jkda/" + this.iconNames.get(this.types.get(position).getName())));
        viewHolder.txtSubjectType.setText(this.types.get(position).getName());
        // 设置数据
        final List<Subject> items = this.types.get(position).getItems();
        SubjectAdapter adapter = null;
        // A fresh SubjectAdapter is built on every bind, even for a recycled row whose grid
        // already had one.
        adapter = new SubjectAdapter(this.context, items);
        viewHolder.gvSubject.setAdapter(adapter);
        viewHolder.gvSubject.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                Intent intent = new Intent(context, ViewDataActivity.class);
                intent.putExtra("typename",types.get(position).getName());
                intent.putExtra("subjectname",items.get(position1).getName());
                intent.putExtra("sjlx",items.get(position1).getSjlx());
                intent.putExtra("isWhole", items.get(position1).getIsWhole());
                context.startActivity(intent);
                }
            }
        );
        return view;
    }

    public class ViewHolder {
        public ImageView imgType = null;// 项目分类图标
        public TextView txtSubjectType = null;// 项目分类名称
        public SFGridView gvSubject = null;// 项目分类下的项目列表
    }
}
