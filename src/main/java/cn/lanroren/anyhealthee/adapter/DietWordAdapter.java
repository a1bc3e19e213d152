package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.DietData;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * One day's diet records: the groups are the meal slots, the children the foods of each slot. A
 * slot whose Value is null has no children. Each group's add view carries the slot's name
 * (SSCB_Text) as its tag and calls the click listener given at construction.
 */
public class DietWordAdapter extends BaseExpandableListAdapter {
    private Context context;
    /**
     * The caller's list is used directly. Notify the adapter after changing it.
     */
    private ArrayList<DietData.DietDataInfo> groups;
    private View.OnClickListener addClickListener;

    public DietWordAdapter(Context context, ArrayList<DietData.DietDataInfo> groups, View.OnClickListener addClickListener) {
        this.context = context;
        this.groups = groups;
        this.addClickListener = addClickListener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ArrayList<DietData.DietDataInfo.DietDataInfos> foods = groups.get(groupPosition).Value;
        return foods == null ? 0 : foods.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).Value.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.group_diet_word, null);
            holder = new GroupViewHolder();
            holder.nameText = (TextView) convertView.findViewById(R.id.txtGroupName);
            holder.calorieText = (TextView) convertView.findViewById(R.id.txtGroupRL);
            holder.addText = (TextView) convertView.findViewById(R.id.txtAdd);
            holder.addText.setOnClickListener(addClickListener);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }
        DietData.DietDataInfo group = groups.get(groupPosition);
        holder.nameText.setText(group.SSCB_Text);
        // The slot's calories are the sum of its foods' SSRL, rounded half up.
        float calories = 0;
        for (int i = 0; i < getChildrenCount(groupPosition); i++) {
            calories += group.Value.get(i).SSRL;
        }
        holder.calorieText.setText(new BigDecimal("" + calories).setScale(0, BigDecimal.ROUND_HALF_UP) + "Kcal");
        // The search page takes the meal name ("早餐" ...) as its title and maps it back to SSCB.
        holder.addText.setTag(group.SSCB_Text);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_diet_children, null);
            holder = new ChildViewHolder();
            holder.titleText = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.contentText = (TextView) convertView.findViewById(R.id.txtContent);
            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }
        DietData.DietDataInfo.DietDataInfos food = groups.get(groupPosition).Value.get(childPosition);
        holder.titleText.setText(food.CPMC);
        // "<amount><unit>/<kcal>Kcal", for example 200g/250Kcal.
        holder.contentText.setText(food.SSSL + food.SLDW_Text + "/" + new BigDecimal("" + food.SSRL).setScale(0, BigDecimal.ROUND_HALF_UP) + "Kcal");
        return convertView;
    }

    /**
     * Returning true lets child rows receive clicks, which open the edit popup.
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    class GroupViewHolder {
        TextView nameText;
        TextView calorieText;
        TextView addText;
    }

    class ChildViewHolder {
        TextView titleText;
        TextView contentText;
    }
}
