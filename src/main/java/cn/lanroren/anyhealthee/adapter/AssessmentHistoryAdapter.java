/*
 * Lists assessment history records, each a map of strings. Each row shows the PGGY text or a gray
 * placeholder, a result icon from assets selected by JGBZ, and the first ten characters of PGSJ.
 * Views are recycled through a ViewHolder kept in the row's tag.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.base.util.SFBitMapUtil;

import java.util.HashMap;
import java.util.List;

public class AssessmentHistoryAdapter extends BaseAdapter {
    Context context;
    List<HashMap<String,String>> records;
    LayoutInflater inflater;

    public AssessmentHistoryAdapter(Context context,  List<HashMap<String,String>> records){
        this.context = context;
        this.records = records;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
       return records.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the record map itself, so callers can read its fields by key.
        return records.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(
                    R.layout.item_assessmenthistory, null);
            holder.txtPGJG = (TextView) convertView
                    .findViewById(R.id.txtPGJG);
            holder.imgJGBZ = (ImageView) convertView
                    .findViewById(R.id.imgJGBZ);
            holder.txtPGSJ = (TextView) convertView
                    .findViewById(R.id.txtPGSJ);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Bitmap  jgIcon;

        // An empty or missing PGGY uses the gray placeholder string and the plain "jkpg/jgbz.png"
        // icon. Otherwise JGBZ is added to the name, so JGBZ "2" loads "jkpg/jgbz2.png".
        if(TextUtils.isEmpty(records.get(i).get("PGGY"))){
            holder.txtPGJG.setTextColor(ContextCompat.getColor(context, R.color.font_Gray));
            holder.txtPGJG.setText(R.string.PGGY_Empty);
            jgIcon = SFBitMapUtil.getImageFromAssetsFile(context, "jkpg/jgbz.png");
        }
        else {
            // The color is set in both branches because a recycled row may still be gray from a
            // previous record.
            holder.txtPGJG.setTextColor(Color.BLACK);
            holder.txtPGJG.setText(records.get(i).get("PGGY"));
            jgIcon = SFBitMapUtil.getImageFromAssetsFile(context, "jkpg/jgbz" + records.get(i).get("JGBZ") + ".png");
        }

        holder.imgJGBZ.setImageBitmap(jgIcon);

        // PGSJ must be present and at least 10 characters long, otherwise this throws.
        holder.txtPGSJ.setText(records.get(i).get("PGSJ").substring(0,10));
        return convertView;
    }


    public class ViewHolder {
        public TextView txtPGJG=null;
        public ImageView imgJGBZ=null;
        public TextView txtPGSJ=null;
    }
}
