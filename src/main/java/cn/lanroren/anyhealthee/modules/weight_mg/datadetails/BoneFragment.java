/*
 * Displays a bone mass in kg from the fragment arguments and classifies it into one of three
 * levels on a ruler, with cut-offs that depend on the sex code. onCreateView reads the code and
 * value, prints the value with one decimal and, when it is non-zero, calls showValue. showValue
 * waits for the ruler's layout, picks the level and hands it to placeMarker, which positions the
 * marker and sets the level text.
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
 * Shows the bone mass value and marks its range on the ruler image.
 */

public class BoneFragment extends Fragment
{
    private BaseActivity activity;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;
    private ImageView ruleImage;
    private ImageView pointImage;
    private Bundle args;
    /**
     * Sex code from "KHXB"; codes other than 1 and 2 match no branch in showValue.
     */
    private int sex;

    private void showValue(final double value)
    {
        // Posted so the ruler's measured width, not 0, is used for the scale.
        ruleImage.post(new Runnable()
        {
            @Override
            public void run()
            {
                float width = ruleImage.getWidth() / 660f;
                // Left at 0 for an unknown sex code, so such input shows the lowest level's text
                // and position.
                int level = 0;
                // The middle band is closed at both ends. For code 1, both 3.1 and 3.3 are level 1
                // and only values above 3.3 are level 2; code 2 uses 2.4 and 2.6 the same way.
                if (sex == 1)
                {
                    if (value < 3.1)
                    {
                        level = 0;
                    }
                    else if (3.1 <= value && value <= 3.3)
                    {
                        level = 1;
                    }
                    else if (value > 3.3)
                    {
                        level = 2;
                    }
                }
                else if (sex == 2)
                {
                    if (value < 2.4)
                    {
                        level = 0;
                    }
                    else if (2.4 <= value && value <= 2.6)
                    {
                        level = 1;
                    }
                    else if (value > 2.6)
                    {
                        level = 2;
                    }
                }
                placeMarker(width, level);
            }
        });
    }

    private void placeMarker(float width, int level)
    {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Three 220-unit bands span the 660 units, giving positions of 110+25=135, 355 and 575
        // units for levels 0 to 2. Each is multiplied by the ruler width divided by 660.
        layoutParams.setMargins((int) (((110 + level * 220) + 25) * width), 0, 0, 0);
        layoutParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());
        pointImage.setLayoutParams(layoutParams);
        pointImage.setVisibility(View.VISIBLE);
        // The text is chosen only from the level, after the marker has been placed.
        if (level == 0)
        {
            descText.setText("偏低");
        }
        else if (level == 1)
        {
            descText.setText("标准");
        }
        else if (level == 2)
        {
            descText.setText("偏高");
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
        ruleImage.setBackgroundResource(R.mipmap.weightruler_a);
        pointImage = (ImageView) parent.findViewById(R.id.imgPoint);
        dataText = (TextView) parent.findViewById(R.id.txtData);
        descText = (TextView) parent.findViewById(R.id.txtDes);
        unitText = (TextView) parent.findViewById(R.id.txtUnit);
        args = getArguments();
        sex = args.getInt("KHXB");
        unitText.setText("kg");
        // A value of 0 skips the display, the classification and the marker entirely.
        if (args.getDouble("MINE") != 0)
        {
            // The one decimal is for display only. For example, 3.34 shows as 3.3 but still
            // classifies as level 2 for code 1.
            dataText.setText(String.format("%.1f", args.getDouble("MINE")));
            showValue(args.getDouble("MINE"));
        }
        return parent;
    }
}
