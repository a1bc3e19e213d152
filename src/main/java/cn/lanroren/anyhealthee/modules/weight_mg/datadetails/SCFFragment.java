/*
 * Shows one stored amount as a percent of body weight on a three-band ruler, with bounds that
 * depend only on gender. onCreateView reads the values from the arguments, prints the amount and
 * rounds its share of weight to one decimal. locatePoint runs after layout through a post on the
 * ruler, and placePoint moves the marker and sets the label. The fields carry the views and
 * argument values into the posted Runnable.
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

public class SCFFragment extends Fragment {

    private ImageView ruleImage;
    private ImageView pointImage;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;

    private BaseActivity activity;

    private Bundle arguments;

    private int gender;
    private Double weight;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This cast throws ClassCastException unless the host context is a BaseActivity.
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

        arguments = getArguments();

        gender = arguments.getInt("KHXB");
        weight = arguments.getDouble("WEI");

        unitText.setText("kg");

        // When SCF is 0 or absent, nothing is displayed or positioned.
        if (arguments.getDouble("SCF") != 0){
            dataText.setText(String.format("%.1f", arguments.getDouble("SCF")));
            //功能：将四舍五入到一位小数
            BigDecimal bd = new BigDecimal(arguments.getDouble("SCF") / weight * 100);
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
                // The offsets are sized for a ruler 660 wide; rate rescales them to the ruler's
                // actual width.
                float rate = ruleImage.getWidth() / 660f;
                // A percent below 0.1 matches no branch and keeps index 0, the same band as the
                // low range. A gender other than 1 or 2 also stays at index 0.
                if (gender == 1) {
                    if (0.1 <= percent && percent < 8.6){
                        index = 0;
                    }else if(8.6 <= percent && percent <= 16.7){
                        index = 1;
                    }else if(percent > 16.7){
                        index = 2;
                    }
                }else if(gender == 2){
                    if (0.1 <= percent && percent < 18.5){
                        index = 0;
                    }else if(18.5 <= percent && percent <= 26.7){
                        index = 1;
                    }else if(percent > 26.7){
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
        // Bands 0, 1 and 2 sit at 135, 355 and 575 before scaling, which is 25 + 110 + 220 per
        // band.
        wrapParams.setMargins((int) (rate * (barwidth + (index * marginBar) + marginLeftFirst)),
                0, 0, 0);
        wrapParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());

        pointImage.setLayoutParams(wrapParams);
        pointImage.setVisibility(View.VISIBLE);

        // The label text follows the band index that was used for the marker.
        if (index == 0){
            descText.setText("偏低");
        }else if(index == 1){
            descText.setText("标准");
        }else if(index == 2){
            descText.setText("偏高");
        }

    }

}
