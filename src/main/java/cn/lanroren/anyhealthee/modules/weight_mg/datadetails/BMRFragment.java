/*
 * Displays a BMR in kcal from the fragment arguments and marks whether it reaches a minimum that
 * depends on age bracket and sex code. onCreateView reads the sex code, age and value, prints the
 * value without decimals and calls showValue when the value is non-zero. Once the ruler is laid
 * out, showValue sets level 1 if the value reaches the threshold for the user's bracket and code,
 * and 0 otherwise. placeMarker then moves the marker to one of the ruler's two halves and sets the
 * matching text.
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
 * Shows the BMR value and whether it reaches the standard for the user's age and sex.
 */

public class BMRFragment extends Fragment
{
    private BaseActivity activity;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;
    private ImageView ruleImage;
    private ImageView pointImage;
    private Bundle args;
    /**
     * Sex code from the "KHXB" argument; only codes 1 and 2 have thresholds below.
     */
    private int sex;
    /**
     * Age in years from the "AGE" argument, used only to choose a threshold bracket.
     */
    private int age;

    private void showValue(final double value)
    {
        // Deferred until after layout so the ruler width is non-zero when it is read.
        ruleImage.post(new Runnable()
        {
            @Override
            public void run()
            {
                float width = ruleImage.getWidth() / 660f;
                // Stays 0 for ages under 10, for sex codes other than 1 or 2, and for values below
                // the bracket's threshold.
                int level = 0;
                // Brackets are inclusive and contiguous from age 10 upward, and each holds one
                // minimum for code 1 and one for code 2. Example: age 25, code 2 and a value of
                // 1150 fall in the 18 to 29 bracket, reach 1120 and give level 1; code 1 with the
                // same value stays 0 because it needs 1510.
                if (10 <= age && age <= 11)
                {
                    if (value >= 1330 && sex == 1)
                    {
                        level = 1;
                    }
                    else if (value >= 1200 && sex == 2)
                    {
                        level = 1;
                    }
                }
                else if (12 <= age && age <= 14)
                {
                    if (value >= 1490 && sex == 1)
                    {
                        level = 1;
                    }
                    else if (value >= 1360 && sex == 2)
                    {
                        level = 1;
                    }
                }
                else if (15 <= age && age <= 17)
                {
                    if (value >= 1580 && sex == 1)
                    {
                        level = 1;
                    }
                    else if (value >= 1280 && sex == 2)
                    {
                        level = 1;
                    }
                }
                else if (18 <= age && age <= 29)
                {
                    if (value >= 1510 && sex == 1)
                    {
                        level = 1;
                    }
                    else if (value >= 1120 && sex == 2)
                    {
                        level = 1;
                    }
                }
                else if (30 <= age && age <= 49)
                {
                    if (value >= 1530 && sex == 1)
                    {
                        level = 1;
                    }
                    else if (value >= 1150 && sex == 2)
                    {
                        level = 1;
                    }
                }
                else if (50 <= age && age <= 69)
                {
                    if (value >= 1400 && sex == 1)
                    {
                        level = 1;
                    }
                    else if (value >= 1110 && sex == 2)
                    {
                        level = 1;
                    }
                }
                else if (age >= 70)
                {
                    if (value >= 1280 && sex == 1)
                    {
                        level = 1;
                    }
                    else if (value >= 1010 && sex == 2)
                    {
                        level = 1;
                    }
                }

                placeMarker(width, level);
            }
        });
    }

    private void placeMarker(float width, int level)
    {

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The ruler is split into two 330-unit halves. Level 0 lands at 165+25=190 units and level
        // 1 at 165+330+25=520 units, and both are scaled by the ruler's pixel width divided by
        // 660.
        layoutParams.setMargins((int) (((165 + level * 330) + 25) * width), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);
        // The text is set after the marker and depends only on the level passed in.
        if (level == 1)
        {
            descText.setText("达标");
        }
        else
        {
            descText.setText("未达标");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The host context is cast to BaseActivity, so any other host activity type throws
        // ClassCastException here.
        this.activity = (BaseActivity) getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        View parent = inflater.inflate(R.layout.fragment_data_detail, container, false);
        ruleImage = (ImageView) parent.findViewById(R.id.imgRule);
        ruleImage.setBackgroundResource(R.mipmap.weightruler_d);
        pointImage = (ImageView) parent.findViewById(R.id.imgPoint);
        dataText = (TextView) parent.findViewById(R.id.txtData);
        descText = (TextView) parent.findViewById(R.id.txtDes);
        unitText = (TextView) parent.findViewById(R.id.txtUnit);
        args = getArguments();
        sex = args.getInt("KHXB");
        age = args.getInt("AGE");
        unitText.setText("kcal");
        // Zero means no reading: nothing is formatted, and neither the level text nor the marker
        // is set.
        if (args.getDouble("BMR") != 0)
        {
            // Rounding to whole kcal applies to the display only, and the threshold check uses the
            // unrounded value. So 1119.6 shows as 1120 yet stays below a threshold of 1120.
            dataText.setText(String.format("%.0f", args.getDouble("BMR")));
            showValue(args.getDouble("BMR"));
        }
        return parent;
    }
}
