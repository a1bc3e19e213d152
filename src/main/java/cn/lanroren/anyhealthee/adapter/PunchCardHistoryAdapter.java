/*
 * Shows a mixed punch-card history list in a RecyclerView, drawing each record as a diet, exercise
 * or photo card according to its iType. getItemViewType maps the type code to a view type,
 * onCreateViewHolder inflates the matching layout and holder, and onBindViewHolder casts the
 * record's Value to the matching model class and fills that holder's views. Each holder's click
 * listener starts a detail activity. It passes the text already on screen (date, calories, time)
 * and the record's Value serialized to JSON with the shared Gson instance.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.PunchCardHistoryModel;
import cn.lanroren.anyhealthee.modules.punchcard.DietWordInfoActivity;
import cn.lanroren.anyhealthee.modules.punchcard.ExerciseWordInfoActivity;
import cn.lanroren.anyhealthee.modules.punchcard.PhotoPunchCardInfoActivity;
import cn.lanroren.base.util.SFDateUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 打卡历史Adapter
 */
public class PunchCardHistoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Used to inflate item layouts, to build the Intents in the click listeners, and (through its
     * application context) for Glide image loads.
     */
    private Context context;
    /**
     * These three view-type values equal the iType codes 0, 1 and 2 that getItemViewType checks,
     * so each model type maps straight to one holder class.
     */
    private final int VIEW_TYPE_SSDK = 0;
    private final int VIEW_TYPE_YDDK = 1;
    private final int VIEW_TYPE_PZDK = 2;
    /**
     * One Gson instance, shared by every holder's click listener to serialize the clicked record's
     * Value.
     */
    private Gson gson;
    /**
     * The constructor replaces this default with the caller's list reference, so the adapter reads
     * whatever that list holds at bind and click time.
     */
    private List<PunchCardHistoryModel> punchCards = new ArrayList<>();
    public PunchCardHistoryAdapter(Context context,List<PunchCardHistoryModel> punchCards) {
        this.context = context;
        this.punchCards = punchCards;
        gson = new Gson();
    }

    @Override
    public int getItemCount() {
        return punchCards.size();
    }
    /**
     * Reads iType of the record at this position: 0 gives the diet card, 1 the exercise card, 2
     * the photo card, and any other code gives -1.
     */
    @Override
    public int getItemViewType(int position) {
        if (this.punchCards.get(position).iType == 0){
            return VIEW_TYPE_SSDK;
        } else if(this.punchCards.get(position).iType == 1) {
            return VIEW_TYPE_YDDK;
        } else if(this.punchCards.get(position).iType == 2){
            return VIEW_TYPE_PZDK;
        }
        return -1;
    }
    /**
     * The holder's class chosen in onCreateViewHolder decides which model cast applies, so a
     * record's Value must really be of the class that matches its iType.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Running calorie total for the diet and exercise branches; it starts at zero on every
        // bind, so totals never carry over between rows.
        Double dRL = 0.0;
        if (holder instanceof SsdkViewHolder) {
            // Value is cast to the diet model, whose SSRQ holds a yyyy-MM-dd date and whose Value
            // list holds the food entries.
            PunchCardHistoryModel.SSDK ssdk = (PunchCardHistoryModel.SSDK) this.punchCards.get(position).Value;
            try {
                // A date equal to today shows as "今天", and any other date is re-formatted to month
                // and day; a parse failure is only logged, leaving whatever text the recycled view
                // already had.
                if(SFDateUtil.isToday(ssdk.SSRQ,"yyyy-MM-dd")){
                    ((SsdkViewHolder) holder).dateText.setText("今天");
                }else {
                    ((SsdkViewHolder) holder).dateText.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(ssdk.SSRQ, "yyyy-MM-dd"),"MM月dd"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The card has exactly four fixed slots, so at most the first four entries are shown
            // and summed, and entries past the fourth are ignored.
            for (int i = 0; i < 4; i++){
                // Slots past the end of the list get empty strings, which clears text left over
                // from a recycled row.
                String sCPMC = (i >= ssdk.Value.size())?"":ssdk.Value.get(i).CPMC;
                // Amount text is the quantity with its unit text appended directly, with no
                // separator.
                String sSSSL = (i >= ssdk.Value.size())?"":ssdk.Value.get(i).SSSL+ssdk.Value.get(i).SLDW_Text;
                // Missing slots contribute 0, so the total is the sum of the filled slots only.
                Double dSSRL = (i >= ssdk.Value.size())?0:ssdk.Value.get(i).SSRL;
                // Example: entries of 120.4 and 80.3 kcal give 200.7, which the BigDecimal half-up
                // rounding to zero decimals turns into "201kcal".
                dRL = dRL + dSSRL;
                // Filled slots get the orange framed background, and empty slots get resource 0,
                // which removes any background left from a recycled row.
                if (i == 0){
                    ((SsdkViewHolder) holder).name1Text.setText(sCPMC);
                    ((SsdkViewHolder) holder).amount1Text.setText(sSSSL);
                    ((SsdkViewHolder) holder).item1Layout.setBackgroundResource((i < ssdk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                } else if(i == 1){
                    ((SsdkViewHolder) holder).name2Text.setText(sCPMC);
                    ((SsdkViewHolder) holder).amount2Text.setText(sSSSL);
                    ((SsdkViewHolder) holder).item2Layout.setBackgroundResource((i < ssdk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                }else if(i == 2){
                    ((SsdkViewHolder) holder).name3Text.setText(sCPMC);
                    ((SsdkViewHolder) holder).amount3Text.setText(sSSSL);
                    ((SsdkViewHolder) holder).item3Layout.setBackgroundResource((i < ssdk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                }else if(i == 3){
                    ((SsdkViewHolder) holder).name4Text.setText(sCPMC);
                    ((SsdkViewHolder) holder).amount4Text.setText(sSSSL);
                    ((SsdkViewHolder) holder).item4Layout.setBackgroundResource((i < ssdk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                }

            }
            ((SsdkViewHolder) holder).calorieText.setText(String.valueOf(new BigDecimal(dRL).setScale(0, BigDecimal.ROUND_HALF_UP)+"kcal"));

        } else if (holder instanceof YddkViewHolder){
            // Same flow as the diet branch, using the exercise model: YDRQ is the date, and YDMC,
            // YDSL with SLDW, and YDRL give name, amount and calories.
            PunchCardHistoryModel.YDDK yddk = (PunchCardHistoryModel.YDDK) this.punchCards.get(position).Value;
            try {
                if(SFDateUtil.isToday(yddk.YDRQ,"yyyy-MM-dd")){
                    ((YddkViewHolder) holder).dateText.setText("今天");
                }else {
                    ((YddkViewHolder) holder).dateText.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(yddk.YDRQ, "yyyy-MM-dd"),"MM月dd"));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Again only four slots; entries past the fourth are neither shown nor added to the
            // calorie total.
            for (int i = 0; i < 4; i++){
                String sYDMC = (i >= yddk.Value.size())?"":yddk.Value.get(i).YDMC;
                String sYDSL = (i >= yddk.Value.size())?"":yddk.Value.get(i).YDSL+yddk.Value.get(i).SLDW;
                Double dYDRL = (i >= yddk.Value.size())?0:yddk.Value.get(i).YDRL;
                dRL = dRL + dYDRL;
                if (i == 0){
                    ((YddkViewHolder) holder).name1Text.setText(sYDMC);
                    ((YddkViewHolder) holder).amount1Text.setText(sYDSL);
                    ((YddkViewHolder) holder).item1Layout.setBackgroundResource((i < yddk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                } else if(i == 1){
                    ((YddkViewHolder) holder).name2Text.setText(sYDMC);
                    ((YddkViewHolder) holder).amount2Text.setText(sYDSL);
                    ((YddkViewHolder) holder).item2Layout.setBackgroundResource((i < yddk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                }else if(i == 2){
                    ((YddkViewHolder) holder).name3Text.setText(sYDMC);
                    ((YddkViewHolder) holder).amount3Text.setText(sYDSL);
                    ((YddkViewHolder) holder).item3Layout.setBackgroundResource((i < yddk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                }else if(i == 3){
                    ((YddkViewHolder) holder).name4Text.setText(sYDMC);
                    ((YddkViewHolder) holder).amount4Text.setText(sYDSL);
                    ((YddkViewHolder) holder).item4Layout.setBackgroundResource((i < yddk.Value.size())?R.drawable.bg_frame_radius2_orange:0);
                }
            }
            ((YddkViewHolder) holder).calorieText.setText(String.valueOf(new BigDecimal(dRL).setScale(0, BigDecimal.ROUND_HALF_UP)+"kcal"));

        } else if (holder instanceof PzdkViewHolder){
            // The photo model's DKSJ may be a date alone or a full date-time, and the two forms
            // are handled separately below.
            PunchCardHistoryModel.PZDK pzdk = (PunchCardHistoryModel.PZDK) this.punchCards.get(position).Value;
            // Length 10 matches the yyyy-MM-dd form; that record has no time of day, so the time
            // label is cleared.
            if (pzdk.DKSJ.length() == 10){
                try {
                    if(SFDateUtil.isToday(pzdk.DKSJ,"yyyy-MM-dd")){
                        ((PzdkViewHolder) holder).dateText.setText("今天");
                    }else {
                        ((PzdkViewHolder) holder).dateText.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd"),"MM月dd"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((PzdkViewHolder) holder).timeText.setText("");
            }else {
                // For a full date-time, the value is parsed as yyyy-MM-dd HH:mm:ss and reduced to
                // its date part before the today check, and HH:mm goes to the time label.
                try {
                    if(SFDateUtil.isToday(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd HH:mm:ss"),"yyyy-MM-dd"),"yyyy-MM-dd")){
                        ((PzdkViewHolder) holder).dateText.setText("今天");
                    }else {
                        ((PzdkViewHolder) holder).dateText.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd HH:mm:ss"),"MM月dd"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ((PzdkViewHolder) holder).timeText.setText(SFDateUtil.getStringByFormat(SFDateUtil.getDateByFormat(pzdk.DKSJ, "yyyy-MM-dd HH:mm:ss"),"HH:mm"));
            }

            // An empty picture list hides the whole image row; otherwise the row is shown and all
            // three image views are loaded.
            if (pzdk.TPList.size() > 0){
                ((PzdkViewHolder) holder).pzImagesLayout.setVisibility(View.VISIBLE);
                // Always runs over three image views, whatever the list size, so every view gets a
                // new load call on each bind.
                for (int imgIndex = 0 ; imgIndex < 3 ; imgIndex++){
                    // The URL is the media endpoint with the picture id and a thumbnail parameter;
                    // slots past the list size get an empty string.
                    String sTPURL = (imgIndex >= pzdk.TPList.size())?"":Constant.Media_URL + "?id=" + pzdk.TPList.get(imgIndex) + "&Thumb2";
                    if (imgIndex == 0){
                        // Loading through the application context keeps the request from being
                        // tied to the hosting screen's lifecycle, and RESULT caches the
                        // transformed bitmap on disk.
                        Glide.with(this.context.getApplicationContext()).load(sTPURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(((PzdkViewHolder) holder).image1View);
                    }else if (imgIndex == 1){
                        Glide.with(this.context.getApplicationContext()).load(sTPURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(((PzdkViewHolder) holder).image2View);
                    }else if (imgIndex == 2){
                        Glide.with(this.context.getApplicationContext()).load(sTPURL).asBitmap().diskCacheStrategy(DiskCacheStrategy.RESULT).into(((PzdkViewHolder) holder).image3View);
                    }
                }
            }else {
                ((PzdkViewHolder) holder).pzImagesLayout.setVisibility(View.GONE);
            }

            // Text content is hidden when empty; content longer than 36 characters shows its first
            // 36 plus "...", so a 40-character note is cut after 36.
            if (TextUtils.isEmpty(pzdk.WBNR)){
                ((PzdkViewHolder) holder).contentText.setVisibility(View.GONE);
            }else {
                ((PzdkViewHolder) holder).contentText.setVisibility(View.VISIBLE);
                ((PzdkViewHolder) holder).contentText.setText((pzdk.WBNR.length() > 36)?pzdk.WBNR.substring(0,36)+"...":pzdk.WBNR);
            }

            // The review line appears only when the review time is set, and reads as the reviewer,
            // "于", that time, then "进行点评".
            if (TextUtils.isEmpty(pzdk.DPSJ)){
                ((PzdkViewHolder) holder).commentText.setVisibility(View.GONE);
            }else {
                ((PzdkViewHolder) holder).commentText.setVisibility(View.VISIBLE);
                ((PzdkViewHolder) holder).commentText.setText(pzdk.DPRY+"于"+pzdk.DPSJ+"进行点评");
            }

        }

    }
    /**
     * Creates the holder for the type from getItemViewType; a type outside the three cases leaves
     * viewHolder null.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_TYPE_SSDK:
                View view = LayoutInflater.from(context).inflate(R.layout.item_ssdk, parent, false);
                viewHolder = new SsdkViewHolder(view);
                break;
            case VIEW_TYPE_YDDK:
                View view2 = LayoutInflater.from(context).inflate(R.layout.item_yddk, parent, false);
                viewHolder = new YddkViewHolder(view2);
                break;
            case VIEW_TYPE_PZDK:
                View view3 = LayoutInflater.from(context).inflate(R.layout.item_pzdk, parent, false);
                viewHolder = new PzdkViewHolder(view3);
                break;
        }

        return viewHolder;
    }

    /**
     * Photo-card holder: looks up its views once, and its click opens the photo detail screen.
     */
    class PzdkViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout pzdkLayout,pzImagesLayout;
        private TextView dateText,timeText,contentText,commentText;
        private ImageView image1View,image2View,image3View;

        PzdkViewHolder(View itemView) {
            super(itemView);

            pzdkLayout = (LinearLayout)itemView.findViewById(R.id.linearL_PZDK);
            pzImagesLayout = (LinearLayout)itemView.findViewById(R.id.linearL_PZTP);
            dateText = (TextView)itemView.findViewById(R.id.txt_PZRQ);
            timeText = (TextView)itemView.findViewById(R.id.txt_PZSJ);
            contentText = (TextView)itemView.findViewById(R.id.txt_WBNR);
            commentText = (TextView)itemView.findViewById(R.id.txt_DKDP);
            image1View = (ImageView)itemView.findViewById(R.id.imgTP1);
            image2View = (ImageView)itemView.findViewById(R.id.imgTP2);
            image3View = (ImageView)itemView.findViewById(R.id.imgTP3);


            // The listener is set once per holder, so it reads the record at click time through
            // getLayoutPosition instead of the bind position.
            pzdkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,PhotoPunchCardInfoActivity.class);
                    // Passes the shown date text, which may be "今天" instead of a real date, and
                    // the time text, which is empty for date-only records.
                    intent.putExtra("RQ",dateText.getText().toString());
                    intent.putExtra("SJ",timeText.getText().toString());
                    // The record is taken at layout position minus one, and its Value is sent as
                    // JSON under "PZ".
                    intent.putExtra("PZ",gson.toJson(punchCards.get(getLayoutPosition()-1).Value));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Exercise-card holder with four name/amount slots plus a calorie total; its click opens the
     * exercise detail screen.
     */
    class YddkViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout yddkLayout,item1Layout,item2Layout,item3Layout,item4Layout;
        private TextView dateText,name1Text,amount1Text,name2Text,amount2Text,name3Text,amount3Text,name4Text,amount4Text,calorieText;
        YddkViewHolder(View itemView) {
            super(itemView);

            yddkLayout = (LinearLayout)itemView.findViewById(R.id.linearL_YDDK);
            item1Layout = (LinearLayout)itemView.findViewById(R.id.linearL_YD1);
            item2Layout = (LinearLayout)itemView.findViewById(R.id.linearL_YD2);
            item3Layout = (LinearLayout)itemView.findViewById(R.id.linearL_YD3);
            item4Layout = (LinearLayout)itemView.findViewById(R.id.linearL_YD4);
            dateText = (TextView)itemView.findViewById(R.id.txt_YDRQ);
            name1Text = (TextView)itemView.findViewById(R.id.txt_YDMC1);
            amount1Text = (TextView)itemView.findViewById(R.id.txt_YDSL1);
            name2Text = (TextView)itemView.findViewById(R.id.txt_YDMC2);
            amount2Text = (TextView)itemView.findViewById(R.id.txt_YDSL2);
            name3Text = (TextView)itemView.findViewById(R.id.txt_YDMC3);
            amount3Text = (TextView)itemView.findViewById(R.id.txt_YDSL3);
            name4Text = (TextView)itemView.findViewById(R.id.txt_YDMC4);
            amount4Text = (TextView)itemView.findViewById(R.id.txt_YDSL4);
            calorieText = (TextView)itemView.findViewById(R.id.txt_YDRL);

            yddkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,ExerciseWordInfoActivity.class);
                    intent.putExtra("RQ",dateText.getText().toString());
                    // Sends the Value as JSON under "YD", taken at layout position minus one like
                    // the other holders.
                    intent.putExtra("YD",gson.toJson(punchCards.get(getLayoutPosition()-1).Value));
                    // strip the trailing "kcal"
                    intent.putExtra("RL",calorieText.getText().toString().substring(0,calorieText.getText().toString().length()-4));
                    context.startActivity(intent);
                }
            });
        }
    }

    /**
     * Diet-card holder, shaped like the exercise holder, whose click opens the diet detail screen.
     */
    class SsdkViewHolder extends RecyclerView.ViewHolder{
        private LinearLayout ssdkLayout,item1Layout,item2Layout,item3Layout,item4Layout;
        private TextView dateText,name1Text,amount1Text,name2Text,amount2Text,name3Text,amount3Text,name4Text,amount4Text,calorieText;
        SsdkViewHolder(View itemView) {
            super(itemView);
            ssdkLayout = (LinearLayout)itemView.findViewById(R.id.linearL_SSDK);
            item1Layout = (LinearLayout)itemView.findViewById(R.id.linearL_CP1);
            item2Layout = (LinearLayout)itemView.findViewById(R.id.linearL_CP2);
            item3Layout = (LinearLayout)itemView.findViewById(R.id.linearL_CP3);
            item4Layout = (LinearLayout)itemView.findViewById(R.id.linearL_CP4);
            dateText = (TextView)itemView.findViewById(R.id.txt_SSRQ);
            name1Text = (TextView)itemView.findViewById(R.id.txt_CPMC1);
            amount1Text = (TextView)itemView.findViewById(R.id.txt_SSSL1);
            name2Text = (TextView)itemView.findViewById(R.id.txt_CPMC2);
            amount2Text = (TextView)itemView.findViewById(R.id.txt_SSSL2);
            name3Text = (TextView)itemView.findViewById(R.id.txt_CPMC3);
            amount3Text = (TextView)itemView.findViewById(R.id.txt_SSSL3);
            name4Text = (TextView)itemView.findViewById(R.id.txt_CPMC4);
            amount4Text = (TextView)itemView.findViewById(R.id.txt_SSSL4);
            calorieText = (TextView)itemView.findViewById(R.id.txt_SSRL);

            ssdkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context,DietWordInfoActivity.class);
                    intent.putExtra("RQ",dateText.getText().toString());
                    // Sends the diet Value as JSON under "SS", with the displayed date under "RQ"
                    // and the calorie number under "RL".
                    intent.putExtra("SS",gson.toJson(punchCards.get(getLayoutPosition()-1).Value));
                    // strip the trailing "kcal"
                    intent.putExtra("RL",calorieText.getText().toString().substring(0,calorieText.getText().toString().length()-4));
                    context.startActivity(intent);
                }
            });
        }
    }
}
