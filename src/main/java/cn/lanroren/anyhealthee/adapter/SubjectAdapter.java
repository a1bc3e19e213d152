/*
 * Shows the name of each Subject in a list of subjects, one text view per cell, reusing recycled
 * cells through a ViewHolder tag; SubjectTypeAdapter builds one of these for each type row's grid.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.Subject;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SubjectAdapter extends BaseAdapter {
    private List<Subject> subjects;	//监测项目列表
    private Context context = null;
    private LayoutInflater inflater = null;
    private ImageLoader imageLoader;
    public SubjectAdapter(Context context, List<Subject> subjects) {
        this.subjects = subjects;
        this.context = context;
        // The inflater is looked up once here and reused for every new cell.
        inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();
    }
    @Override
    public int getCount() {
        return this.subjects.size();
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null rather than the subject, so click handlers read the subject from their own
        // list, as SubjectTypeAdapter's grid listener does.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder;
        if (view == null) {
            view = inflater.inflate(R.layout.item_subject, null);
            viewHolder = new ViewHolder();
            viewHolder.txtSubjectName = (TextView)view.findViewById(R.id.txtSubjectName);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder)view.getTag();
        }

        // Set on every call, recycled or not, so a reused cell shows the current position's name.
        viewHolder.txtSubjectName.setText(this.subjects.get(position).getName());

        return view;
    }

    public class ViewHolder {
        public TextView txtSubjectName = null;
    }
}
