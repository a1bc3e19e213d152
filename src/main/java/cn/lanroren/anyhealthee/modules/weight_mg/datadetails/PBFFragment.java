/*
 * Displays a body fat percentage and classifies it into four levels using cut-offs that vary by
 * age bracket and sex code. onCreateView reads the code, age and stored fraction from the
 * arguments and scales the fraction to a percentage. When the value is non-zero, it prints it and
 * passes it to showValue. showValue waits for the ruler to be laid out and walks the age brackets
 * to find the level. placeMarker then positions the marker over one of four bands and sets the
 * level text.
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
 * Shows the body fat percentage and marks its range for the user's age and sex.
 */

public class PBFFragment extends Fragment
{
    private BaseActivity activity;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;
    private ImageView ruleImage;
    private ImageView pointImage;
    private Bundle args;
    /**
     * Sex code from "KHXB"; each condition below pairs a value range with code 1 or with code 2.
     */
    private int sex;
    /**
     * Age from "AGE"; ages below 18 match no bracket.
     */
    private int age;

    private void showValue(final double value)
    {
        // Posted so the ruler's measured width is available when the runnable runs; before layout
        // it would read as 0.
        ruleImage.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Pixels per design unit of the 660-unit ruler; a 1320 px ruler gives 2.0.
                float width = ruleImage.getWidth() / 660f;
                // Remains 0 when the age is under 18 or the sex code is neither 1 nor 2, because
                // no branch assigns it in those cases.
                int level = 0;
                // Because && binds tighter than ||, each condition reads as (range for code 1) or
                // (range for code 2). Within a bracket, each band's lower bound is exclusive and
                // its upper bound inclusive, so the bands meet without overlap. Example: at age 19
                // with code 1, 13.4 is level 1 and 13.5 is level 2.
                if (18 <= age && age <= 20)
                {
                    if (value <= 5 && sex == 1 || value <= 16.7 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (5 < value && value <= 13.4 && sex == 1 || 16.7 < value && value <= 22.3 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (13.4 < value && value <= 18.9 && sex == 1 || 22.3 < value && value <= 29 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 18.9 && sex == 1 || value > 29 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (21 <= age && age <= 25)
                {
                    if (value <= 6.1 && sex == 1 || value <= 19.3 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (6.1 < value && value <= 14.5 && sex == 1 || 19.3 < value && value <= 24.6 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (14.5 < value && value <= 21.2 && sex == 1 || 24.6 < value && value <= 29.6 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 21.1 && sex == 1 || value > 29.6 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (26 <= age && age <= 30)
                {
                    if (value <= 9.5 && sex == 1 || value <= 19.9 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (9.5 < value && value <= 17.2 && sex == 1 || 19.9 < value && value <= 25.3 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (17.2 < value && value <= 22.3 && sex == 1 || 25.3 < value && value <= 31.5 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 22.3 && sex == 1 || value > 31.5 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (31 <= age && age <= 35)
                {
                    if (value <= 10.5 && sex == 1 || value <= 20.5 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (10.5 < value && value <= 18.3 && sex == 1 || 20.5 < value && value <= 25.9 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (18.3 < value && value <= 23.4 && sex == 1 || 25.9 < value && value <= 32.1 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 23.4 && sex == 1 || value > 32.1 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (36 <= age && age <= 40)
                {
                    if (value <= 11.6 && sex == 1 || value <= 23.1 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (11.6 < value && value <= 19.4 && sex == 1 || 23.1 < value && value <= 28 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (19.4 < value && value <= 24.4 && sex == 1 || 28 < value && value <= 32.7 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 24.4 && sex == 1 || value > 32.7 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (41 <= age && age <= 45)
                {
                    if (value <= 14.8 && sex == 1 || value <= 23.7 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (14.8 < value && value <= 22 && sex == 1 || 23.7 < value && value <= 28.6 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (22 < value && value <= 26.6 && sex == 1 || 28.6 < value && value <= 34.4 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 26.6 && sex == 1 || value > 34.4 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (46 <= age && age <= 50)
                {
                    if (value <= 15.8 && sex == 1 || value <= 24.3 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (15.8 < value && value <= 23.1 && sex == 1 || 24.3 < value && value <= 29.3 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (23.1 < value && value <= 27.7 && sex == 1 || 29.3 < value && value <= 35 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 27.7 && sex == 1 || value > 35 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (51 <= age && age <= 55)
                {
                    if (value <= 16.9 && sex == 1 || value <= 24.9 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (16.9 < value && value <= 24.2 && sex == 1 || 24.9 < value && value <= 29.9 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (24.2 < value && value <= 28.7 && sex == 1 || 29.9 < value && value <= 35.6 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 28.7 && sex == 1 || value > 35.6 && sex == 2)
                    {
                        level = 3;
                    }
                }
                else if (56 <= age)
                {
                    if (value <= 18 && sex == 1 || value <= 25.5 && sex == 2)
                    {
                        level = 0;
                    }
                    else if (18 < value && value <= 25.2 && sex == 1 || 25.5 < value && value <= 30.5 && sex == 2)
                    {
                        level = 1;
                    }
                    else if (25.2 < value && value <= 30.8 && sex == 1 || 30.5 < value && value <= 37.2 && sex == 2)
                    {
                        level = 2;
                    }
                    else if (value > 30.8 && sex == 1 || value > 37.2 && sex == 2)
                    {
                        level = 3;
                    }
                }
                // The else-if chain stops at the first matching band, so only one level is ever
                // passed on.
                placeMarker(width, level);
            }
        });
    }

    private void placeMarker(float width, int level)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Four 165-unit bands span the 660 units: level 0 sits at 107 units, level 1 at 272, level
        // 2 at 437 and level 3 at 602, each multiplied by the ruler width divided by 660. Example:
        // on a 1320 px ruler, level 2 gets a left margin of 874 px.
        layoutParams.setMargins((int) (((82 + level * 165) + 25) * width), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);
        // The text is chosen only from the level, after the marker has been placed.
        if (level == 0)
        {
            descText.setText("偏瘦");
        }
        else if (level == 1)
        {
            descText.setText("理想");
        }
        else if (level == 2)
        {
            descText.setText("正常");
        }
        else if (level == 3)
        {
            descText.setText("肥胖");
        }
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
        ruleImage.setBackgroundResource(R.mipmap.weightruler_c);
        pointImage = (ImageView) parent.findViewById(R.id.imgPoint);
        dataText = (TextView) parent.findViewById(R.id.txtData);
        descText = (TextView) parent.findViewById(R.id.txtDes);
        unitText = (TextView) parent.findViewById(R.id.txtUnit);
        args = getArguments();
        sex = args.getInt("KHXB");
        age = args.getInt("AGE");
        unitText.setText("%");
        // The argument holds a fraction, and 0 means no reading, which skips display and
        // classification. Otherwise, for example, 0.235 becomes 23.5 before it is formatted and
        // classified.
        if (args.getDouble("PBF") != 0)
        {
            dataText.setText(String.format("%.1f", args.getDouble("PBF") * 100));
            // The percentage, not the fraction, is compared with the cut-offs, so every bracket
            // constant in showValue is in percent.
            showValue(args.getDouble("PBF") * 100);
        }
        return parent;
    }
}
