/*
 * Marks an amount given in kg on a three-band ruler, with bounds chosen by gender and height, and
 * uses no percent of weight. onCreateView reads the values from the arguments, prints the amount
 * and passes it to locatePoint. locatePoint waits for the ruler's layout through a post. There it
 * picks a height bracket, then a band within that bracket, and placePoint moves the marker and
 * sets the label. The gender and height fields carry the argument values into the posted Runnable.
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

public class SLMFragment extends Fragment {

    private ImageView ruleImage;
    private ImageView pointImage;
    private TextView dataText;
    private TextView descText;
    private TextView unitText;

    private BaseActivity activity;

    private Bundle arguments;

    private int gender;
    private int height;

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
        // Height is truncated to an int, so 159.9 becomes 159 and falls into the lowest bracket
        // for gender 1.
        height = (int)arguments.getDouble("HEI");

        unitText.setText("kg");

        // An SLM of 0 or a missing SLM key skips the display and the marker.
        if (arguments.getDouble("SLM") != 0){
            dataText.setText(String.format("%.1f", arguments.getDouble("SLM")));
            // The amount goes to locatePoint unchanged, with no rounding, so the band tests see
            // the full value.
            locatePoint(arguments.getDouble("SLM"));
        }

        return view;

    }

    //根据kg定位点位置
    //kg可以为int也可以为double
    private void locatePoint(final double kg) {
        ruleImage.post(new Runnable() {
            @Override
            public void run() {

                int index = 0;
                // Offsets are laid out for a ruler 660 wide; for example, a 990-pixel ruler gives
                // a rate of 1.5.
                float rate = ruleImage.getWidth() / 660f;
                // Gender 1 splits height at 160 and 170, and gender 2 splits it at 150 and 160. In
                // each bracket the middle band includes both bounds. A gender other than 1 or 2
                // keeps index 0. Example: gender 2, height 155 and 35.0 kg fall in the 150 to 160
                // bracket, and 32.9 <= 35.0 <= 37.5 gives index 1.
                if (gender == 1) {
                    if (height < 160){
                        if (kg < 38.5){
                            index = 0;
                        }else if(38.5 <= kg && kg <= 46.5){
                            index = 1;
                        }else if(kg > 46.5){
                            index = 2;
                        }
                    }else if(height <= 170 && height >= 160){
                        if (kg < 44.0){
                            index = 0;
                        }else if(44 <= kg && kg <= 52.4){
                            index = 1;
                        }else if(kg > 52.4){
                            index = 2;
                        }
                    }else if(height > 170){
                        if (kg < 49.4){
                            index = 0;
                        }else if(49.4 <= kg && kg <= 59.4){
                            index = 1;
                        }else if(kg > 59.4){
                            index = 2;
                        }
                    }
                }else if(gender == 2){
                    if (height < 150){
                        if (kg < 29.1){
                            index = 0;
                        }else if(29.1 <= kg && kg <= 34.7){
                            index = 1;
                        }else if(kg > 34.7){
                            index = 2;
                        }
                    }else if(height <= 160 && height >= 150){
                        if (kg < 32.9){
                            index = 0;
                        }else if(32.9 <= kg && kg <= 37.5){
                            index = 1;
                        }else if(kg > 37.5){
                            index = 2;
                        }
                    }else if(height > 160){
                        if (kg < 36.5){
                            index = 0;
                        }else if(36.5 <= kg && kg <= 42.5){
                            index = 1;
                        }else if(kg > 42.5){
                            index = 2;
                        }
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
        // Bands 0, 1 and 2 sit at 135, 355 and 575 before scaling by rate.
        wrapParams.setMargins((int) (rate * (barwidth + (index * marginBar) + marginLeftFirst)),
                0, 0, 0);
        wrapParams.addRule(RelativeLayout.ABOVE, ruleImage.getId());

        pointImage.setLayoutParams(wrapParams);
        pointImage.setVisibility(View.VISIBLE);

        // The label is chosen from the same index that placed the marker.
        if (index == 0){
            descText.setText("偏低");
        }else if(index == 1){
            descText.setText("标准");
        }else if(index == 2){
            descText.setText("偏高");
        }

    }
}
