/*
 * Binds HQASQuizDataItem entries to a RecyclerView as a conversation, one row per item. Each row's
 * layout holds both a question block and an answer block, and onBindViewHolder shows only one of
 * them, chosen by the item's KHZW flag. Rows are grouped by time: the HFSJ substring at indexes 5
 * to 15 is compared with the previous item's, and the date label appears only when the two differ.
 * The first entry of quizzes supplies the photo id for every row and the YHXM name for answer
 * rows, so that list needs at least one entry before any row is bound.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.model.HQASQuizData;
import cn.lanroren.anyhealthee.model.HQASQuizDataItem;
import cn.lanroren.control.SFCircleImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.ArrayList;

public class HQASQuizAdapter extends RecyclerView.Adapter<HQASQuizAdapter.QuizViewHolder> {

    /**
     * The initial empty list is replaced by the constructor's argument, so it exists only until
     * construction finishes.
     */
    private ArrayList<HQASQuizDataItem> items=new ArrayList<HQASQuizDataItem>();
    private ArrayList<HQASQuizData> quizzes=new ArrayList<HQASQuizData>();
    private Context context;
    /**
     * date and previousDate are scratch values for the row being bound: each bind writes them
     * before reading them, so they carry nothing from one row to the next.
     */
    private String date;
    private String previousDate;

    /**
     * Keeps the caller's lists as given, so changes the caller makes to them are seen on the next
     * bind.
     */
    public HQASQuizAdapter(Context context, ArrayList<HQASQuizDataItem> items,ArrayList<HQASQuizData> quizzes){
        this.context=context;
        this.items=items;
        this.quizzes=quizzes;
    }
    @Override
    public int getItemCount() {
        // Only items decides the row count; quizzes is read at index 0 alone.
        return items.size();
    }

    @Override
    public void onBindViewHolder(QuizViewHolder holder, int i) {
        // Takes eleven characters of HFSJ, indexes 5 through 15; a shorter HFSJ makes substring
        // throw StringIndexOutOfBoundsException.
        date = items.get(i).HFSJ.substring(5,16);
        if (items.get(i).KHZW == true) {
            holder.questionLayout.setVisibility(View.VISIBLE);
            holder.answerLayout.setVisibility(View.GONE);
            // The first row has no earlier item to compare with, so it always shows its date and
            // the wait label; every later question row hides the wait label.
            if (i == 0) {
                holder.questionText.setText(items.get(i).HFNR);
                holder.questionDate.setText(date);
                holder.questionDate.setVisibility(View.VISIBLE);
                holder.waitText.setVisibility(View.VISIBLE);
                // Glide is given the application context, so the request is tied to the
                // application's lifetime rather than to the activity's, and
                // DiskCacheStrategy.SOURCE caches the downloaded original image on disk.
                Glide
                        .with(context.getApplicationContext())
                        .load(Constant.Photo_URL + "?id=" + quizzes.get(0).UPHOTO).asBitmap()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(holder.questionPhoto);
            } else {
                previousDate = items.get(i - 1).HFSJ.substring(5, 16);
                // Consecutive items with equal slices form one group, and only the first row of
                // the group shows a date; for example, if rows 3 and 4 have the same slice, row 4
                // hides questionDate.
                if (date.equals(previousDate)) {
                    holder.questionText.setText(items.get(i).HFNR);
                    holder.questionDate.setVisibility(View.GONE);
                    holder.waitText.setVisibility(View.GONE);
                    Glide
                            .with(context.getApplicationContext())
                            .load(Constant.Photo_URL + "?id=" + quizzes.get(0).UPHOTO).asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(holder.questionPhoto);

                } else {
                    holder.questionText.setText(items.get(i).HFNR);
                    holder.questionDate.setText(date);
                    holder.questionDate.setVisibility(View.VISIBLE);
                    holder.waitText.setVisibility(View.GONE);
                    Glide
                            .with(context.getApplicationContext())
                            .load(Constant.Photo_URL + "?id=" + quizzes.get(0).UPHOTO).asBitmap()
                            .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                            .into(holder.questionPhoto);
                }
            }
        }


        // A question row has been fully bound by now, so it returns; the rest of the method
        // handles answer rows.
        if (items.get(i).KHZW == true) {
            return ;

        } else {

            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.questionLayout.setVisibility(View.GONE);
            // As with question rows, answerDate is shown only when this item's slice differs from
            // the previous item's.
            previousDate = items.get(i - 1).HFSJ.substring(5, 16);
            if (date.equals(previousDate)) {
                holder.answerText.setText(items.get(i).HFNR);
                holder.answerDate.setVisibility(View.GONE);
                // The name and the photo on answer rows both come from the first quizzes entry,
                // not from the item being bound.
                holder.answerName.setText(quizzes.get(0).YHXM);
                Glide
                    .with(context.getApplicationContext())
                    .load(Constant.Photo_URL + "?id=" + quizzes.get(0).UPHOTO).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.answerPhoto);

            } else {
                holder.answerText.setText(items.get(i).HFNR);
                holder.answerDate.setText(date);
                holder.answerDate.setVisibility(View.VISIBLE);
                holder.answerName.setText(quizzes.get(0).YHXM);
                Glide
                    .with(context.getApplicationContext())
                    .load(Constant.Photo_URL + "?id=" + quizzes.get(0).UPHOTO).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(holder.answerPhoto);
            }
        }

    }

    /**
     * Every row inflates the same layout whatever the view type. The question/answer choice is
     * made at bind time through visibility, which is why each bind branch sets both layouts: a
     * recycled holder may still show the other block.
     */
    @Override
    public QuizViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.item_hqas_quiz,viewGroup,false);
        return new QuizViewHolder(v);
    }



    /**
     * Caches the ten child views of item_hqas_quiz once per holder, so binding does not repeat
     * findViewById.
     */
    class QuizViewHolder extends RecyclerView.ViewHolder{
        LinearLayout questionLayout;
        TextView questionDate;
        TextView questionText;
        TextView waitText;
        SFCircleImageView questionPhoto;
        LinearLayout answerLayout;
        TextView answerDate;
        TextView answerName;
        TextView answerText;
        SFCircleImageView answerPhoto;
        public QuizViewHolder(View view) {
            super(view);
            questionLayout = (LinearLayout)view.findViewById(R.id.lQuestion);
            questionDate = (TextView)view.findViewById(R.id.tvQDate);
            questionText = (TextView)view.findViewById(R.id.tvQuestion);
            waitText = (TextView)view.findViewById(R.id.tvWait);
            questionPhoto = (SFCircleImageView)view.findViewById(R.id.imgQPHOTO);
            answerLayout = (LinearLayout)view.findViewById(R.id.lAnswer);
            answerDate = (TextView)view.findViewById(R.id.tvADate);
            answerName = (TextView)view.findViewById(R.id.tvAName);
            answerText = (TextView)view.findViewById(R.id.tvAnswer);
            answerPhoto = (SFCircleImageView)view.findViewById(R.id.imgAPHOTO);
        }
    }
}
