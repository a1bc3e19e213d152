/*
 * Shows grouped alarms. Each outer row holds a group name and a nested SFListView, which gets its
 * own AlarmItemAdapter. Clicks on nested items are forwarded to one listener supplied by the
 * caller, with the group index added.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.AlarmGroup;
import cn.lanroren.anyhealthee.model.AlarmItem;
import cn.lanroren.control.SFListView;

import java.util.List;

public class AlarmTypeAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    AdapterView.OnItemClickListener itemClickListener;
    List<AlarmGroup> groups;

    public AlarmTypeAdapter(Context c, List<AlarmGroup> acs, AdapterView.OnItemClickListener listener)
    {
        this.groups = acs;
        this.context = c;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // This listener receives every nested item click from every group.
        this.itemClickListener = listener;
    }

    @Override
    public int getCount() {
       return groups.size();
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
    public View getView(int position, View convertView, ViewGroup arg2) {
        ViewHolder holder;

        if(convertView==null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.group_alarm, null);
            holder.txtGroupName = (TextView)convertView.findViewById(R.id.txtGroupName);
            holder.lvNotification = (SFListView)convertView.findViewById(R.id.lvNotification);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.txtGroupName.setText(groups.get(position).getGroupName());

        List<AlarmItem> notifis = groups.get(position).getNotifis();

        // A new inner adapter is created on every bind, recycled rows included, so the nested list
        // always reflects the group at this position.
        AlarmItemAdapter adp = new AlarmItemAdapter(context,notifis);
        holder.lvNotification.setAdapter(adp);
        // This is captured as a final local because the anonymous listener below needs it. It
        // holds the outer position, not an id.
        final long groupId = position;
        holder.lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The id argument is replaced by the group index. The caller therefore gets the
                // item's position inside its group plus the group index, and can use them to find
                // the AlarmItem.
                itemClickListener.onItemClick(parent,view,position,groupId);
            }
        });

        return convertView;
    }

    public class ViewHolder
    {
        TextView txtGroupName = null;
        SFListView lvNotification = null;
    }
}
