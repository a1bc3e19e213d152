/*
 * Shows body weight in kg but places the marker on a four-band ruler by BMI. onCreateView prints
 * WEI and passes BMI from the same arguments to locatePoint. locatePoint runs after layout through
 * a post on the ruler. It sets the label from string resources, and placePoint then moves the
 * marker. The bands are narrower than on three-band rulers.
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

public class WEIFragment extends Fragment {

    private ImageView ruleImage;
    private ImageView pointImage;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;

    private BaseActivity activity;

    private Bundle arguments;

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
        ruleImage.setBackgroundResource(R.mipmap.weightruler_b);

        pointImage = (ImageView)view.findViewById(R.id.imgPoint);
        dataText = (TextView)view.findViewById(R.id.txtData);
        descText = (TextView)view.findViewById(R.id.txtDes);
        unitText = (TextView)view.findViewById(R.id.txtUnit);

        arguments = getArguments();

        unitText.setText("kg");

        // Display depends on WEI, but positioning uses BMI. If WEI is set and BMI is absent, BMI
        // reads 0 and lands in the first band.
        if (arguments.getDouble("WEI") != 0){
            dataText.setText(String.format("%.1f", arguments.getDouble("WEI")));
            locatePoint(arguments.getDouble("BMI"));
        }

        return view;

    }

    //根据BMI定位点位置
    private void locatePoint(final double bmi) {
        ruleImage.post(new Runnable() {
            @Override
            public void run() {

                int index = 0;
                // Offsets are scaled from a ruler 660 wide to the ruler's real width.
                float rate = ruleImage.getWidth() / 660f;

                // Lower bounds are inclusive and upper bounds exclusive, so a BMI of 24.0 gives
                // index 2 and 23.9 gives index 1.
                if (bmi < 18.5){
                    index = 0;
                    descText.setText(R.string.weight_lv1);
                }else if(18.5 <= bmi && bmi < 24.0){
                    index = 1;
                    descText.setText(R.string.weight_lv2);
                }else if(24 <= bmi && bmi < 28){
                    index = 2;
                    descText.setText(R.string.weight_lv3);
                }else if(28 <= bmi){
                    index = 3;
                    descText.setText(R.string.weight_lv4);
                }

                placePoint(rate, index);

            }
        });

    }

    private void placePoint(float rate, int index) {

        final int marginLeftFirst = 25;
        final int barwidth = 82;
        final int marginBar = 165;

        RelativeLayout.LayoutParams wrapParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The left offset is 107 plus 165 per band, giving 107, 272, 437 and 602 for indices 0 to
        // 3 before scaling.
        wrapParams.setMargins((int) (rate * (barwidth + (index * marginBar) + marginLeftFirst)),
                0, 0, 0);
        wrapParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());

        pointImage.setLayoutParams(wrapParams);
        pointImage.setVisibility(View.VISIBLE);

    }

}
