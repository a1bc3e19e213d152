/*
 * Binds ranking rows, each a string map, to item_walkrank: avatar, a badge or number from "PM",
 * the "KHNC" and "PMSJ" values, a unit chosen by "RANKTYPE", and a like counter. Avatars come from
 * the shared ImageLoader, using options built once in the constructor, or from a bundled asset
 * when "PHOTO" is empty. The like area carries the row's "UID" as its tag and forwards clicks to
 * the caller's listener, which can read that tag to tell rows apart. Rows are recycled through a
 * ViewHolder.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.imageloader.SFCircleBitmapDisplayer;
import cn.lanroren.control.imageloader.SFCircleDrawable;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

public class WalkRankAdapter extends BaseAdapter
{
    private LayoutInflater inflater=null;
    private Context context=null;

    private List<HashMap<String ,String>> dataList=null;

    private ImageLoader imageLoader=null;
    private View.OnClickListener clickListener=null;

    DisplayImageOptions options;

    public WalkRankAdapter(Context context, List<HashMap<String ,String>> dataList, View.OnClickListener clickListener) {

        this.context=context;
        this.dataList=dataList;
        this.clickListener=clickListener;

        this.inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();


        // Memory and disk caching are on, with mipmap images for loading and for failure; one
        // options object is shared by all rows.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)

                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.photo1)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .displayer(new SFCircleBitmapDisplayer())
                .build();

    }

    @Override
    public int getCount(){
        return dataList.size();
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
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder viewHolder=null;
        if (convertView == null) {
            viewHolder=new ViewHolder();

            convertView = inflater.inflate(R.layout.item_walkrank,null);
            viewHolder.lineWalkRank=(LinearLayout)convertView.findViewById(R.id.lineWalkRank);
            viewHolder.txtItemRank=(TextView)convertView.findViewById(R.id.txtItemRank);
            viewHolder.imgItemPhoto=(ImageView)convertView.findViewById(R.id.imgItemPhoto);
            viewHolder.txtItemKHNC=(TextView)convertView.findViewById(R.id.txtItemKHNC);
            viewHolder.txtItemPMSJ=(TextView)convertView.findViewById(R.id.txtItemPMSJ);
            viewHolder.txtItemUnit=(TextView)convertView.findViewById(R.id.txtItemUnit);


            viewHolder.lineGood=(LinearLayout) convertView.findViewById(R.id.lineGood);
            viewHolder.imgGood=(ImageView)convertView.findViewById(R.id.imgGood);
            viewHolder.txtGoodCount=(TextView) convertView.findViewById(R.id.txtGoodCount);
            convertView.setTag(viewHolder);
        }
        else
        {
            viewHolder=(ViewHolder)convertView.getTag();
        }

        //头像
        if(TextUtils.isEmpty(dataList.get(position).get("PHOTO")))
        {
            // With no "PHOTO" id, any pending load for this recycled image view is cancelled
            // first, so it cannot overwrite the bundled photo1.jpg drawn next.
            imageLoader.cancelDisplayTask(viewHolder.imgItemPhoto);
            viewHolder.imgItemPhoto.setImageDrawable(new SFCircleDrawable(SFBitMapUtil.getImageFromAssetsFile(context, "photo1.jpg")));
        }
        else
        {
            // The photo is requested by id, e.g. PHOTO "abc" loads Photo_URL + "?id=abc";
            // displayImage ties the request to this view in place of any earlier one.
            imageLoader.displayImage(Constant.Photo_URL+"?id="+dataList.get(position).get("PHOTO"), viewHolder.imgItemPhoto, options);
        }


        // "PM" is parsed as an integer, so a missing or non-numeric value throws here. Values 1 to
        // 3 get a badge background with the text cleared, because a recycled row may still hold a
        // number.
        if(Integer.parseInt(dataList.get(position).get("PM"))==1)
        {
            viewHolder.txtItemRank.setBackgroundResource(R.mipmap.icon_r1);
            viewHolder.txtItemRank.setText("");
        }
        else if(Integer.parseInt(dataList.get(position).get("PM"))==2)
        {
            viewHolder.txtItemRank.setBackgroundResource(R.mipmap.icon_r2);
            viewHolder.txtItemRank.setText("");
        }
        else if(Integer.parseInt(dataList.get(position).get("PM"))==3)
        {
            viewHolder.txtItemRank.setBackgroundResource(R.mipmap.icon_r3);
            viewHolder.txtItemRank.setText("");
        }
        else
        {
            // The transparent background removes a badge that a reused row may still show from
            // places 1 to 3.
            viewHolder.txtItemRank.setBackgroundColor(ContextCompat.getColor(context, android.R.color.transparent));
            viewHolder.txtItemRank.setTextColor(ContextCompat.getColor(context, R.color.font_Black));
            viewHolder.txtItemRank.setText(dataList.get(position).get("PM"));
        }



        viewHolder.txtItemKHNC.setText(SFStringUtil.formatString(6,dataList.get(position).get("KHNC")));
        viewHolder.txtItemPMSJ.setText(dataList.get(position).get("PMSJ"));
        // "RANKTYPE" picks the unit: "1" gives Step, "3" and "13" give Distance_Unit, and "2" or
        // any other value gives Minutes; a missing key throws on equals.
        if(dataList.get(position).get("RANKTYPE").equals("1"))
        {
            viewHolder.txtItemUnit.setText(R.string.Step);
        }
        else if(dataList.get(position).get("RANKTYPE").equals("2"))
        {
            viewHolder.txtItemUnit.setText(R.string.Minutes);
        }
        else if(dataList.get(position).get("RANKTYPE").equals("3")||dataList.get(position).get("RANKTYPE").equals("13"))
        {
            viewHolder.txtItemUnit.setText(R.string.Distance_Unit);
        }
        else
        {
            viewHolder.txtItemUnit.setText(R.string.Minutes);
        }


        // The tag is set before the shared listener is attached, so the handler can read the
        // clicked view's tag to find the row's UID.
        viewHolder.lineGood.setTag(dataList.get(position).get("UID"));
        viewHolder.lineGood.setOnClickListener(clickListener);
        viewHolder.txtGoodCount.setText(dataList.get(position).get("GOOD_COUNT"));
        // Boolean.parseBoolean accepts only a case-insensitive "true", so null or any other text
        // shows good_n.
        if(Boolean.parseBoolean(dataList.get(position).get("GOOD_SELF")))
            viewHolder.imgGood.setImageResource(R.mipmap.good_f);
        else
            viewHolder.imgGood.setImageResource(R.mipmap.good_n);

        return convertView;
    }

    /**
     * Holds a row's views so getView can skip the findViewById calls when a row is reused.
     */
    public  class ViewHolder
    {
        public LinearLayout lineWalkRank=null;
        public TextView txtItemRank=null;
        public ImageView imgItemPhoto=null;
        public TextView txtItemKHNC=null;
        public TextView txtItemPMSJ=null;
        public TextView txtItemUnit=null;

        public LinearLayout lineGood=null;
        public ImageView imgGood=null;
        public TextView txtGoodCount=null;


    }

}
