/*
 * Feeds an expandable list where each group is a string heading and its children are
 * TaskHistoryItem records. children is indexed in parallel with groups, so children.get(i) must
 * hold the items for groups.get(i), and children needs at least as many lists as there are groups
 * or getChildrenCount throws. Group rows show the heading and an arrow icon that follows the
 * expanded state; child rows show a task name, a date and a done or not-done state. Both row kinds
 * reuse recycled views through holders kept in the view tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.TaskHistoryItem;

import java.util.List;

public class TaskHistoryAdapter extends BaseExpandableListAdapter{
    private List<List<TaskHistoryItem>> children;

    public TaskHistoryAdapter(Context context, List<String> groups, List<List<TaskHistoryItem>> children) {
        this.context = context;
        this.groups = groups;
        this.children = children;
    }
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return children.get(groupPosition).get(childPosition);
    }
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are the child's position within its group, so the same ids repeat across
        // groups.
        return childPosition;
    }
    @Override
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_task_history ,null);
            holder = new ChildViewHolder();
            holder.stateText = (TextView) convertView.findViewById(R.id.txtTaskState);
            holder.nameText = (TextView) convertView.findViewById(R.id.txtItemName);
            holder.stateImage = (ImageView) convertView.findViewById(R.id.imgTaskState);
            holder.dateText = (TextView) convertView.findViewById(R.id.txtTaskDate);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        holder.nameText.setText(children.get(groupPosition).get(childPosition).getsRWMC());
        holder.dateText.setText(children.get(groupPosition).get(childPosition).getsYDRQ());
        // A finished task shows the completed label and the state icon. An unfinished one shows
        // the not-completed label and hides the icon with GONE, so it takes no space.
        if(children.get(groupPosition).get(childPosition).isbRWWC())
        {
            holder.stateText.setText("已完成");
            holder.stateImage.setVisibility(View.VISIBLE);
        }else
        {
            holder.stateText.setText("未完成");
            holder.stateImage.setVisibility(View.GONE);
        }
        return convertView;
    }

    class ChildViewHolder {
        public TextView nameText;
        public TextView dateText;
        public TextView stateText;
        public ImageView stateImage;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return children.get(groupPosition).size();
    }

    /**
     * Declared below the child methods but assigned in the constructor like children; field order
     * has no effect in Java.
     */
    private List<String> groups;
    private Context context;
    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_task_history, null);
            holder = new GroupViewHolder();
            holder.groupName = (TextView) convertView.findViewById(R.id.txtGroupName);
            holder.opeImage = (ImageView) convertView.findViewById(R.id.imgOpe);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        // Collapsed groups show the enter arrow and expanded ones the down arrow; the icon is set
        // as the background, not the image source.
        if (!isExpanded) {
            holder.opeImage.setBackgroundResource(R.mipmap.icon_enter);
        } else {
            holder.opeImage.setBackgroundResource(R.mipmap.icon_mr_down);
        }
        holder.groupName.setText(groups.get(groupPosition));
        return convertView;
    }

    class GroupViewHolder {
        public TextView groupName;
        public ImageView opeImage;
    }
    @Override
    public boolean hasStableIds() {
        // Ids are plain positions from getGroupId and getChildId, so they stay the same only while
        // the lists are not reordered or changed.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
