/*
 * Binds a list of AlarmItem records to rows for a ListView. Each row shows the reminder text, a
 * time cut from TXSJ, a cycle label decoded from the TXZQ code, and an icon loaded from assets by
 * TXLX. Rows are recycled through a ViewHolder stored in the view's tag.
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
import cn.lanroren.anyhealthee.model.AlarmItem;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.List;

public class AlarmItemAdapter extends BaseAdapter {
    Context context;
    private LayoutInflater inflater;
    List<AlarmItem> alarmItems;

    /**
     * Indexed from 0 for Sunday, so cycle flag position i maps to weekNames[i-1].
     */
    String[] weekNames= new String[]{"日","一","二","三","四","五","六"};

    public AlarmItemAdapter(Context context,List<AlarmItem> acs)
    {
        this.alarmItems = acs;
        this.context = context;
        inflater=(LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return alarmItems.size();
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

        // A null convertView means no row is available for reuse, so a new row is inflated and its
        // child views are looked up once and cached in the tag.
        if(convertView==null)
        {
            convertView = inflater.inflate(R.layout.item_alarm, null);

            holder = new ViewHolder();
            holder.txtContent = (TextView)convertView.findViewById(R.id.txtTXNR);
            holder.txtTime = (TextView)convertView.findViewById(R.id.txtTXSJ);
            holder.txtCycle  = (TextView)convertView.findViewById(R.id.txtTXZQ);
            holder.imgMark = (ImageView)convertView.findViewById(R.id.imgMark);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.txtContent.setText(alarmItems.get(position).getTXNR());

        // Upper-casing lets lowercase cycle codes match the same O, D and W checks below.
        String cy = alarmItems.get(position).getTXZQ().toUpperCase();
        // Takes characters 10 through 15 of TXSJ, so TXSJ must be at least 16 characters long or
        // substring throws.
        holder.txtTime.setText(alarmItems.get(position).getTXSJ().substring(10,16));

        // The checks run in order O, D, W and then the fallback, so a code containing more than
        // one of these letters takes the first match.
        if(cy.indexOf("O")!=-1)
        {
            holder.txtCycle.setText("仅一次");
        }
        else if(cy.indexOf("D")!=-1)
        {
            holder.txtTime.setText(alarmItems.get(position).getTXSJ().substring(10,16));
            holder.txtCycle.setText("每天");
        }
        else if(cy.indexOf("W")!=-1)
        {
            StringBuilder sb = new StringBuilder();
            sb.append("周");

            // Characters 1 to 7 of the code are day flags, so cy must be at least 8 characters
            // long. For example, "W1000001" yields "周日六".
            for(int i =1;i<=7;i++)
            {
                if(cy.charAt(i) == '1')
                {
                    sb.append(weekNames[i-1]);
                }
            }

            holder.txtCycle.setText(sb.toString());
        }
        else
        {
            StringBuilder sb = new StringBuilder();
            // Characters 1 to 31 flag days of the month, so cy must be at least 32 characters
            // long. With only positions 1 and 15 set, the label reads "1 15 号 ".
            for(int i =1;i<=31;i++)
            {
                if(cy.charAt(i) == '1')
                {
                    sb.append(i);
                    sb.append(" ");
                }
            }

            sb.append("号 ");

            holder.txtCycle.setText(sb.toString());
        }

        // The icon file name is built from TXLX. For example, type 3 loads "khtx/warning_3.png".
        holder.imgMark.setImageBitmap(SFBitMapUtil.getImageFromAssetsFile(context, "khtx/warning_"+ alarmItems.get(position).getTXLX()+".png"));

        return convertView;
    }

    public class ViewHolder
    {
        TextView txtContent = null;
        TextView txtTime = null;
        TextView txtCycle = null;
        ImageView imgMark = null;
    }
}
