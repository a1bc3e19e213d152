/*
 * Binds HQASExpertDataInfos entries into item_hqas_expert cards for a RecyclerView. Each card gets
 * the name, department, title, specialty and reply count, and Glide loads the photo by id from
 * Photo_URL. Each card's consult button gets the caller's click listener and a tag holding the
 * entry's DID and position. That tag is how one shared listener tells the cards apart.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.HQASExpertData;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class HQASExpertAdapter extends RecyclerView.Adapter<HQASExpertAdapter.HQASExpertViewHolder> {

    private Context context;
    /**
     * A reference to the caller's list; changes to it need a notify call before they show.
     */
    private ArrayList<HQASExpertData.HQASExpertDataInfos> experts;

    private View.OnClickListener clickListener;

    public HQASExpertAdapter(Context context, ArrayList<HQASExpertData.HQASExpertDataInfos> experts, View.OnClickListener clickListener) {
        this.context = context;
        this.experts = experts;
        this.clickListener = clickListener;
    }


    @Override
    public int getItemCount() {
        return experts.size();
    }

    @Override
    public void onBindViewHolder(HQASExpertViewHolder holder, int position) {

        holder.nameText.setText(experts.get(position).YHXM);
        holder.departmentText.setText(experts.get(position).SSKS);
        holder.titleText.setText(experts.get(position).YHZC);
        // The 擅长 and 已回 prefixes are added here, and the values are concatenated as they are, so
        // HFSL 5 shows 已回:5.
        holder.specialtyText.setText("擅长：" + experts.get(position).YHSC);
        holder.replyCountText.setText("已回:" + experts.get(position).HFSL);


        // The application context ties this load to the app's lifecycle rather than to the hosting
        // screen.
        Glide.with(context.getApplicationContext()).load(Constant.Photo_URL + "?id=" + experts.get(position).PHOTO).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(holder.photoView);

        // The tag format is "DID,position", so DID 42 at position 3 gives "42,3"; the listener
        // must split on the comma to read both values.
        holder.consultButton.setTag(experts.get(position).DID + "," + position);
        // The listener is set on every bind rather than once per holder; setting the same listener
        // again just replaces it.
        holder.consultButton.setOnClickListener(clickListener);
    }

    @Override
    public HQASExpertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed for layout params only; RecyclerView attaches the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hqas_expert, parent, false);
        return new HQASExpertViewHolder(view);
    }

    class HQASExpertViewHolder extends RecyclerView.ViewHolder {

        SFCircleImageView photoView;
        TextView nameText;
        TextView departmentText; //SSKS 所属科室
        TextView specialtyText; //YHSC 用户擅长

        TextView titleText; //YHZC 用户称号
        TextView replyCountText; //HFSL 回复数量

        Button consultButton;

        public HQASExpertViewHolder(View view) {
            super(view);

            photoView = (SFCircleImageView) view.findViewById(R.id.imgPHOTO);
            nameText = (TextView) view.findViewById(R.id.tvYHXM);
            departmentText = (TextView) view.findViewById(R.id.tvSSKS);
            specialtyText = (TextView) view.findViewById(R.id.tvYHSC);
            titleText = (TextView) view.findViewById(R.id.tvYHZC);
            replyCountText = (TextView) view.findViewById(R.id.tvHFSL);
            consultButton = (Button) view.findViewById(R.id.btnConsult);
        }
    }

}
