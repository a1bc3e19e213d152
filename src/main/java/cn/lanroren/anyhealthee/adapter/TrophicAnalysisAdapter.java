/*
 * Shows a list of plain strings, one per row, using the item_calories_analysis layout and a holder
 * cached in each row's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;

import java.util.ArrayList;
import java.util.List;

public class TrophicAnalysisAdapter extends BaseAdapter {
    private Context context;

    /**
     * The constructor replaces this empty ArrayList with its own list, so a null contentList
     * leaves items null and getCount would throw.
     */
    private List<String> items = new ArrayList<String>();

    public TrophicAnalysisAdapter(Context context, List<String> contentList) {
        this.context = context;
        this.items = contentList;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null instead of the string, so callers must read from their own list.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder vh;

        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_calories_analysis, null);
            vh = new ItemViewHolder();
            vh.contentText = (TextView) convertView.findViewById(R.id.tvContent);
            convertView.setTag(vh);
        } else {
            vh = (ItemViewHolder) convertView.getTag();
        }

        vh.contentText.setText(items.get(position));

        return convertView;
    }


    class ItemViewHolder {
        TextView contentText;
    }
}
