/*
 * Marks a unitless value on a three-band ruler with its own image, using fixed thresholds that
 * ignore gender and age. onCreateView prints the value with no decimals and passes the unrounded
 * value to locatePoint. locatePoint reads the ruler's width after layout through a post.
 * placePoint then positions the marker and labels the bands 标准, 偏高 and 过高, so this ruler has no
 * low band.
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

public class VLFragment extends Fragment{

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
        ruleImage.setBackgroundResource(R.mipmap.weightruler_f);

        pointImage = (ImageView)view.findViewById(R.id.imgPoint);
        dataText = (TextView)view.findViewById(R.id.txtData);
        descText = (TextView)view.findViewById(R.id.txtDes);
        unitText = (TextView)view.findViewById(R.id.txtUnit);

        arguments = getArguments();

        // A VL of 0 or a missing VL key leaves the view without a value or a marker.
        if (arguments.getDouble("VL") != 0){
            // Formatting rounds only the text; the band is chosen from the raw value. Example: 9.6
            // prints as 10 but still falls below 10, giving index 0.
            dataText.setText(String.format("%.0f", arguments.getDouble("VL")));
            locatePoint(arguments.getDouble("VL"));
        }

        return view;

    }

    //根据数值定位点位置
    private void locatePoint(final double value) {
        ruleImage.post(new Runnable() {
            @Override
            public void run() {

                int index = 0;
                // This is the ruler's real width divided by the 660 width the offsets were written
                // for.
                float rate = ruleImage.getWidth() / 660f;

                // Below 10 is 标准, 10 up to below 15 is 偏高, 15 and over is 过高.
                if (value < 10){
                    index = 0;
                }else if(value < 15){
                    index = 1;
                }else if(value >= 15){
                    index = 2;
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
        // Bands 0, 1 and 2 sit at 135, 355 and 575 before scaling.
        wrapParams.setMargins((int) (rate * (barwidth + (index * marginBar) + marginLeftFirst)),
                0, 0, 0);
        wrapParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());

        pointImage.setLayoutParams(wrapParams);
        pointImage.setVisibility(View.VISIBLE);

        if (index == 0){
            descText.setText("标准");
        }else if(index == 1){
            descText.setText("偏高");
        }else if(index == 2){
            descText.setText("过高");
        }

    }
}
