/*
 * Binds health-check items into RecyclerView cards that show a current value, its unit, a normal
 * or abnormal tag and, when present, a difference value with a direction icon. onBindViewHolder
 * reads the FHPItem at the position and sets each view it touches on every bind, because holders
 * are reused across rows. formatDecimal rounds dotted numeric strings to one place. Each holder
 * records the layout's unit text sizes when it is created, so sizes shrunk for long units can be
 * restored later.
 */
package cn.lanroren.anyhealthee.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.model.FHPItem;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * Adapter - 健康计划-体检项目
 */

public class FHPAdapter extends RecyclerView.Adapter<FHPAdapter.ViewHolder> {

    private Context context;
    private ArrayList<FHPItem> items;

    public FHPAdapter(Context context, ArrayList<FHPItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Builds the BigDecimal from the double's exact binary value and rounds half-up, so 3.14 gives
     * "3.1" and 2.25, which is exact in binary, gives "2.3". A whole number such as 5.0 would come
     * back as "5.0", so callers use it only for strings that contain a dot.
     */
    private String formatDecimal(Double number, int scale) {
        BigDecimal bd = new BigDecimal(number.doubleValue());
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.toString();
    }

    @Override
    public FHPAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_fhp, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(FHPAdapter.ViewHolder holder, int position) {
        LinearLayout.LayoutParams lp;
        // Margins are in pixels. The first card gets 60 above and below, later cards only 60
        // below, so neighbouring cards are 60 apart instead of 120.
        if (position == 0) {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 60, 0, 60);
        } else {
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(0, 0, 0, 60);
        }
        // New params are set on every bind, so a recycled holder never keeps the first row's top
        // margin.
        holder.layoutGroup.setLayoutParams(lp);

        // A value without a dot is shown exactly as given. A dotted value is parsed and rounded to
        // one place, and Double.valueOf throws NumberFormatException if the string is not numeric.
        if (!items.get(position).getCValue().contains(".")) {
            holder.cValueView.setText(items.get(position).getCValue());
        } else {
            holder.cValueView.setText(formatDecimal(Double.valueOf(items.get(position).getCValue()), 1));
        }

        holder.cNameView.setText(items.get(position).getName());

        //控制长度
        if (items.get(position).getUnit().length() > 4) {
            holder.cUnitView.setTextSize(10f);
            holder.dUnitView.setTextSize(10f);
        } else {
            holder.cUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.cUnitSize);
            holder.dUnitView.setTextSize(TypedValue.COMPLEX_UNIT_PX, holder.dUnitSize);
        }
        holder.cUnitView.setText(items.get(position).getUnit());

        // getBHigh chooses the tag's text and background; the tag is made visible in both
        // branches.
        if (items.get(position).getBHigh()) {
            holder.highView.setVisibility(View.VISIBLE);
            holder.highView.setText(R.string.FHP_Abnormal);
            holder.highView.setBackgroundResource(R.drawable.bg_border_radius2_yellow);
        } else {
            holder.highView.setVisibility(View.VISIBLE);
            holder.highView.setText(R.string.FHP_Normal);
            holder.highView.setBackgroundResource(R.drawable.bg_border_radius2_green);
        }

        // A null or empty difference hides the difference views and shows the placeholder instead.
        // Otherwise the string is parsed, and a zero result is shown as a black "0".
        if (!TextUtils.isEmpty(items.get(position).getDValue())) {
            Double dNumber = Double.valueOf(items.get(position).getDValue());
            holder.dUnitView.setText(items.get(position).getUnit());
            if (dNumber.doubleValue() != 0) {
                // A positive difference uses the coral colour with the high icon. The item named
                // exactly 高密度脂蛋白胆固醇 instead gets icon_hdl_low with font_bp, and the negative
                // branch below mirrors this swap.
                if (dNumber > 0) {//大于0
                    if (!items.get(position).getName().equals("高密度脂蛋白胆固醇")) {
                        holder.dValueView.setTextColor(context.getResources().getColor(R.color.bg_LightCoral1));
                        holder.highIcon.setBackgroundResource(R.mipmap.icon_high);
                    } else {
                        holder.highIcon.setBackgroundResource(R.mipmap.icon_hdl_low);
                        holder.dValueView.setTextColor(context.getResources().getColor(R.color.font_bp));
                    }
                    if (items.get(position).getDValue().contains(".")) {
                        holder.dValueView.setText(formatDecimal(dNumber, 1));
                    } else {
                        holder.dValueView.setText(items.get(position).getDValue());
                    }
                } else if (dNumber < 0) {//小于0
                    if (!items.get(position).getName().equals("高密度脂蛋白胆固醇")) {
                        holder.highIcon.setBackgroundResource(R.mipmap.icon_low);
                        holder.dValueView.setTextColor(context.getResources().getColor(R.color.font_bp));
                    } else {
                        holder.dValueView.setTextColor(context.getResources().getColor(R.color.bg_LightCoral1));
                        holder.highIcon.setBackgroundResource(R.mipmap.icon_hdl_high);
                    }

                    if (items.get(position).getDValue().contains(".")) {
                        // The minus sign is stripped so only the size of the difference shows and
                        // the icon carries the direction; "-1.25" becomes "1.3", and "-2" becomes
                        // "2".
                        holder.dValueView.setText(formatDecimal(Double.valueOf(items.get(position).getDValue().replace("-", "").trim()), 1));
                    } else {
                        holder.dValueView.setText(items.get(position).getDValue().replace("-", "").trim());
                    }
                }
            } else {
                holder.dValueView.setTextColor(context.getResources().getColor(R.color.font_Black));
                holder.dValueView.setText("0");
            }

            holder.nullView.setVisibility(View.INVISIBLE);
            holder.dUnitView.setVisibility(View.VISIBLE);
            holder.dValueView.setVisibility(View.VISIBLE);
            // A zero difference has no direction, so its icon is removed from the layout; any
            // other value shows the icon set above.
            if (dNumber.doubleValue() == 0) {
                holder.highIcon.setVisibility(View.GONE);
            } else {
                holder.highIcon.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE, so the card keeps the space of the hidden views.
            holder.nullView.setVisibility(View.VISIBLE);
            holder.dUnitView.setVisibility(View.INVISIBLE);
            holder.dValueView.setVisibility(View.INVISIBLE);
            holder.highIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout layoutGroup;
        private TextView cValueView;
        private TextView cUnitView;
        private TextView nullView;
        private TextView dValueView;
        private TextView dUnitView;
        private TextView cNameView;
        private TextView highView;
        private ImageView highIcon;
        /**
         * Pixel sizes taken from the inflated layout before any bind changes them; used to undo
         * the 10sp override.
         */
        private float cUnitSize;
        private float dUnitSize;

        public ViewHolder(View view) {
            super(view);
            layoutGroup = (LinearLayout) view.findViewById(R.id.llGroup);
            cValueView = (TextView) view.findViewById(R.id.tvCValue);
            cUnitView = (TextView) view.findViewById(R.id.tvCUnit);
            cNameView = (TextView) view.findViewById(R.id.tvCName);
            dValueView = (TextView) view.findViewById(R.id.tvDValue);
            dUnitView = (TextView) view.findViewById(R.id.tvDUnit);
            highView = (TextView) view.findViewById(R.id.tvHigt);
            nullView = (TextView) view.findViewById(R.id.tvNuLL);
            highIcon = (ImageView) view.findViewById(R.id.imgHigt);
            cUnitSize = cUnitView.getTextSize();
            dUnitSize = dUnitView.getTextSize();
        }
    }
}
