/*
 * Builds ranking rows from string maps into item_walktodayrank, showing an avatar, a badge or
 * number from "PM", the "KHNC" and "PMSJ" values, a unit from "RANKTYPE" and a like counter.
 * getView inflates a new view and looks up its children on every call, without using convertView,
 * so no state carries over between rows. Avatars load through the shared ImageLoader with options
 * built once in the constructor.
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

public class WalkTodayRankAadpter extends BaseAdapter {

    private LayoutInflater inflater=null;
    private Context context=null;

    private List<HashMap<String ,String>> dataList=null;

    private ImageLoader imageLoader=null;
    private View.OnClickListener clickListener=null;

    DisplayImageOptions options;

    public WalkTodayRankAadpter(Context context,List<HashMap<String ,String>> dataList,View.OnClickListener clickListener) {

        this.context=context;
        this.dataList=dataList;
        this.clickListener=clickListener;

        this.inflater=(LayoutInflater)context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        imageLoader = ImageLoader.getInstance();


        // Memory and disk caching are on, with mipmap images shown while loading and on failure;
        // one options object is shared by all rows.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(true)

                .cacheOnDisk(true)
                .showImageOnFail(R.mipmap.photo1)
                .showImageOnLoading(R.mipmap.ic_launcher)
                .displayer(new SFCircleBitmapDisplayer())
                .build();
    }

    @Override
    public int getCount()
    {
        return dataList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return null;
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // A new row is inflated on each call, so the badge, color and text settings below always
        // start from the layout defaults.
        View v =inflater.inflate(R.layout.item_walktodayrank,null);
        LinearLayout lineWalkRank=(LinearLayout)v.findViewById(R.id.lineWalkRank);
        TextView txtItemRank=(TextView)v.findViewById(R.id.txtItemRank);
        ImageView imgItemPhoto=(ImageView)v.findViewById(R.id.imgItemPhoto);
        TextView txtItemKHNC=(TextView)v.findViewById(R.id.txtItemKHNC);
        TextView txtItemPMSJ=(TextView)v.findViewById(R.id.txtItemPMSJ);
        TextView txtUnit=(TextView)v.findViewById(R.id.txtUnit);
        // Only "1" selects Step; every other RANKTYPE value shows Distance_Unit, and a missing key
        // throws on equals.
        txtUnit.setText((dataList.get(position).get("RANKTYPE").equals("1"))?R.string.Step:R.string.Distance_Unit);

        LinearLayout lineGood=(LinearLayout) v.findViewById(R.id.lineGood);
        TextView txtGoodCount=(TextView) v.findViewById(R.id.txtGoodCount);
        ImageView imgGood=(ImageView)v.findViewById(R.id.imgGood);

        //头像
        if(TextUtils.isEmpty(dataList.get(position).get("PHOTO")))
        {
            // An empty or missing "PHOTO" shows the bundled photo1.jpg wrapped in SFCircleDrawable
            // instead of making a network request.
            imgItemPhoto.setImageDrawable(new SFCircleDrawable(SFBitMapUtil.getImageFromAssetsFile(context, "photo1.jpg")));
        }
        else
        {
            // Otherwise the image is fetched with its id appended to Photo_URL as "?id=", using
            // the shared options.
            imageLoader.displayImage(Constant.Photo_URL+"?id="+dataList.get(position).get("PHOTO"), imgItemPhoto, options);
        }


        // "PM" values 1 to 3 set a badge background and leave the text as laid out; other numbers
        // are written as black text. Parsing throws for a missing or non-numeric value.
        if(Integer.parseInt(dataList.get(position).get("PM"))==1)
        {
            txtItemRank.setBackgroundResource(R.mipmap.icon_r1);
        }
        else if(Integer.parseInt(dataList.get(position).get("PM"))==2)
        {
            txtItemRank.setBackgroundResource(R.mipmap.icon_r2);
        }
        else if(Integer.parseInt(dataList.get(position).get("PM"))==3)
        {
            txtItemRank.setBackgroundResource(R.mipmap.icon_r3);
        }
        else
        {
            txtItemRank.setTextColor(ContextCompat.getColor(context, R.color.font_Black));
            txtItemRank.setText(dataList.get(position).get("PM"));
        }



        txtItemKHNC.setText(SFStringUtil.formatString(6,dataList.get(position).get("KHNC")));
        txtItemPMSJ.setText(dataList.get(position).get("PMSJ"));

        txtGoodCount.setText(dataList.get(position).get("GOOD_COUNT"));
        // The like area is tagged with "UID" so the shared click listener can tell which row was
        // tapped.
        lineGood.setTag(dataList.get(position).get("UID"));
        lineGood.setOnClickListener(clickListener);
        // Only a case-insensitive "true" in "GOOD_SELF" gives the good_f icon; anything else,
        // including null, gives good_n.
        if(Boolean.parseBoolean(dataList.get(position).get("GOOD_SELF")))
            imgGood.setImageResource(R.mipmap.good_f);
        else
            imgGood.setImageResource(R.mipmap.good_n);



        return v;
    }



    public  class ViewHolder
    {
        public LinearLayout lineWalkRank=null;
        public TextView txtItemRank=null;
        public ImageView imgItemPhoto=null;
        public TextView txtItemKHNC=null;
        public TextView txtItemPMSJ=null;
        public LinearLayout lineGood=null;
        public TextView txtGoodCount=null;
        public ImageView imgGood=null;
    }

}
