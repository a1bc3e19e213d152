/*
 * Shows one stored amount as a percent of body weight and marks it on a three-band ruler.
 * onCreateView reads the values from the arguments Bundle, prints the amount, rounds its share of
 * weight to one decimal and passes it to locatePoint. locatePoint posts its work to the ruler, so
 * the ruler's width is read after layout. It picks a band from gender and age thresholds, and
 * placePoint moves the marker over that band and sets the label. The fields hold the views and the
 * argument values that the posted Runnable reads later.
 */
package cn.lanroren.anyhealthee.modules.weight_mg.datadetails;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;

import java.math.BigDecimal;

public class PBWFragment extends Fragment {

    private ImageView ruleImage;
    private ImageView pointImage;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;

    private BaseActivity activity;

    private Bundle arguments;

    private int gender;
    private int age;
    private Double weight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The host context must be a BaseActivity, or this cast throws ClassCastException.
        activity = (BaseActivity)getContext();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_data_detail, container, false);

        ruleImage = (ImageView)view.findViewById(R.id.imgRule);
        ruleImage.setBackgroundResource(R.mipmap.weightruler_a);

        pointImage = (ImageView)view.findViewById(R.id.imgPoint);
        dataText = (TextView)view.findViewById(R.id.txtData);
        descText = (TextView)view.findViewById(R.id.txtDes);
        unitText = (TextView)view.findViewById(R.id.txtUnit);

        // An arguments Bundle is required here; a missing key reads back as 0 from getInt and
        // getDouble.
        arguments = getArguments();

        gender = arguments.getInt("KHXB");
        age = arguments.getInt("AGE");
        weight = arguments.getDouble("WEI");

        unitText.setText("kg");

        // A TBW of 0, which includes an absent key, leaves the value text, marker and label as the
        // layout defines them.
        if (arguments.getDouble("TBW") != 0){
            dataText.setText(String.format("%.1f", arguments.getDouble("TBW")));
            //功能：将四舍五入到一位小数
            BigDecimal bd = new BigDecimal(arguments.getDouble("TBW") / weight * 100);
            double r = bd.setScale(1,BigDecimal.ROUND_HALF_UP).doubleValue();
            locatePoint(r);
        }

        return view;

    }

    //根据占体重的百分比定位点位置
    private void locatePoint(final double percent) {
        ruleImage.post(new Runnable() {
            @Override
            public void run() {

                int index = 0;
                // Offsets below assume a ruler 660 wide and are scaled by the real width, so a
                // 1320-pixel ruler gives a rate of 2.0.
                float rate = ruleImage.getWidth() / 660f;
                // Each gender and age group has its own pair of bounds, and the middle band
                // includes both of them. A gender other than 1 or 2 matches no branch and keeps
                // index 0. Example: gender 1, age 25 and 55.6 percent satisfy 53.6 <= 55.6 <= 57,
                // so index is 1.
                if (gender == 1 && age <= 30) {
                    if (percent < 53.6){
                        index = 0;
                    }else if(53.6 <= percent && percent <= 57){
                        index = 1;
                    }else if(percent > 57){
                        index = 2;
                    }
                }else if(gender == 1 && age > 30){
                    if (percent < 53.3){
                        index = 0;
                    }else if(53.3 <= percent && percent <= 55.6){
                        index = 1;
                    }else if(percent > 55.6){
                        index = 2;
                    }
                }else if(gender == 2 && age <= 30){
                    if (percent < 49.5){
                        index = 0;
                    }else if(49.5 <= percent && percent <= 52.9){
                        index = 1;
                    }else if(percent > 52.9){
                        index = 2;
                    }
                }else if(gender == 2 && age > 30){
                    if (percent < 48.1){
                        index = 0;
                    }else if(48.1 <= percent && percent <= 51.5){
                        index = 1;
                    }else if(percent > 51.5){
                        index = 2;
                    }
                }

                placePoint(rate, index);

            }
        });

    }

    private void placePoint(float rate, int index) {

        final int marginLeftFirst = 25;
        final int barwidth = 110;
        final int marginBar = 220;

        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left margin is 135 plus 220 per band, times rate. Bands 0, 1 and 2 land at 135, 355
        // and 575 before scaling, or at 270, 710 and 1150 when rate is 2.0.
        wrapParams.setMargins((int) (rate * (barwidth + (index * marginBar) + marginLeftFirst)),
                0, 0, 0);
        // Anchoring the marker above the ruler ties its vertical position to the ruler view.
        wrapParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());

        pointImage.setLayoutParams(wrapParams);
        pointImage.setVisibility(View.VISIBLE);

        // The label comes from the same index that placed the marker, so the text and the position
        // always agree.
        if (index == 0){
            descText.setText("偏低");
        }else if(index == 1){
            descText.setText("标准");
        }else if(index == 2){
            descText.setText("偏高");
        }

    }

}
