/*
 * Displays a BMI figure taken from the fragment arguments and points a marker at one of four bands
 * on a ruler image. onCreateView binds the views and, for a non-zero value, prints it with two
 * decimals and calls showValue. showValue waits for the ruler to be laid out, picks the band and
 * its text, then passes the pixel scale and band to placeMarker, which positions the marker above
 * the ruler.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.datadetails;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;

/**
 * Shows the BMI value and marks its range on the ruler image.
 */

public class BMIFragment extends Fragment
{
    private BaseActivity activity;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;
    private ImageView ruleImage;
    private ImageView pointImage;
    private Bundle args;

    /**
     * Bands are half-open: below 18.5 is 0, from 18.5 up to but not including 24 is 1, from 24 up
     * to 28 is 2, and 28 or more is 3. Example: exactly 24.0 falls in band 2, not band 1.
     */
    private void showValue(final double value)
    {
        // Posted so the width is read after the ruler has been laid out; read directly during
        // onCreateView it would be 0 and every marker would sit at the left edge.
        ruleImage.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Scale from the ruler's 660-unit design width to pixels; for example, a 990 px
                // ruler gives 1.5.
                float width = ruleImage.getWidth() / 660f;
                int level = 0;
                if (value < 18.5)
                {
                    level = 0;
                    descText.setText(R.string.weight_lv1);
                }
                else if (18.5 <= value && value < 24)
                {
                    level = 1;
                    descText.setText(R.string.weight_lv2);
                }
                else if (24 <= value && value < 28)
                {
                    level = 2;
                    descText.setText(R.string.weight_lv3);
                }
                else if (28 <= value)
                {
                    level = 3;
                    descText.setText(R.string.weight_lv4);
                }
                placeMarker(width, level);
            }
        });
    }

    private void placeMarker(float width, int level)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Four 165-unit bands span the 660 units, 82 places the marker near a band's middle, and
        // 25 is added to every position. Example: band 1 gives 82+165+25=272 units, which is 408
        // px at scale 1.5.
        layoutParams.setMargins((int) (((82 + level * 165) + 25) * width), 0, 0, 0);
        // Anchoring above the ruler keeps the marker's vertical place fixed, so only the left
        // margin moves it.
        layoutParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host context is cast to BaseActivity, so attaching this fragment to any other kind
        // of activity throws ClassCastException here.
        this.activity = (BaseActivity) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View parent = inflater.inflate(R.layout.fragment_data_detail, container, false);
        ruleImage = (ImageView) parent.findViewById(R.id.imgRule);
        ruleImage.setBackgroundResource(R.mipmap.weightruler_b);
        pointImage = (ImageView) parent.findViewById(R.id.imgPoint);
        dataText = (TextView) parent.findViewById(R.id.txtData);
        descText = (TextView) parent.findViewById(R.id.txtDes);
        unitText = (TextView) parent.findViewById(R.id.txtUnit);
        args = getArguments();
        // A BMI of 0 is treated as no reading, so the number, band text and marker are all left as
        // the layout defines them.
        if (args.getDouble("BMI") != 0)
        {
            dataText.setText(String.format("%.2f", args.getDouble("BMI")));
            showValue(args.getDouble("BMI"));
        }
        return parent;
    }
}
