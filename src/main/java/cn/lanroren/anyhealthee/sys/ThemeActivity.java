/*
 * Preview-and-confirm screen for the app's colour theme, which is stored as an int under "theme"
 * in the "SFAnyhealthEE" preferences. onCreate loads the saved value into selectedTheme and shows
 * its preview image; the two colour buttons overwrite selectedTheme from their view tags and swap
 * the preview. The confirm icon asks before anything is saved. Confirming writes the value,
 * applies it through ThemeUtil, calls exit(false) and opens LoadingAty, while declining finishes
 * without saving.
 */
package cn.lanroren.anyhealthee.sys;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

public class ThemeActivity extends BaseActivity {
    private ImageView imgView;
    private Button btnGreen, btnRed;

    private ImageView imgBack;
    private TextView txtTitle;
    private ImageView imgOpe;

    /**
     * Pending choice; it starts as the saved value (0 when unset), so confirming without pressing
     * a colour button saves the current theme again.
     */
    private int selectedTheme;
    private ShareUtil prefs;

    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                DialogUtil.showAlertDialog(ThemeActivity.this,
                        R.mipmap.ic_launcher, getResources().getString(
                                R.string.app_name), getResources().getString(
                                R.string.ChgTheme_Info), false, true, true,
                        new AlertDialogFragment.DialogOnClickListener() {
                            // Declining closes the screen and discards the pending choice.
                            @Override
                            public void onNegativeClick() {
                                finish();
                            }

                            @Override
                            public void onPositiveClick() {
                                // 重新保存现在的颜色主题
                                prefs.setIntValue("theme", selectedTheme);
                                ThemeUtil.changeToTheme(ThemeActivity.this,
                                        selectedTheme);
                                exit(false);
                                gotoActivity(LoadingAty.class);
                            }
                        });
            } else if (v.getId() == R.id.btnChageGreen
                    || v.getId() == R.id.btnChageRed) {
                // The tag must be an integer string, or parseInt throws. Here only 1 maps to the
                // red preview and any other value to green; for example, a tag of "2" gives
                // selectedTheme 2 and the green image.
                selectedTheme = Integer.parseInt(v.getTag().toString());
                if (selectedTheme == 1) {
                    imgView.setImageResource(R.mipmap.red);
                } else {
                    imgView.setImageResource(R.mipmap.green);
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_theme);

        prefs = new ShareUtil(this, "SFAnyhealthEE");
        int theme = prefs.getIntValue("theme", 0);
        selectedTheme = theme;

        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(clickListener);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.Theme_Color);
        imgOpe = (ImageView) findViewById(R.id.imgOpe);
        imgOpe.setBackgroundResource(R.drawable.bg_selector_ok);
        imgOpe.setOnClickListener(clickListener);

        imgView = (ImageView) findViewById(R.id.imgView);

        // 显示当前的颜色主题
        if (selectedTheme == 1) {
            imgView.setImageResource(R.mipmap.red);
        } else if (selectedTheme == 2) {
            imgView.setImageResource(R.mipmap.green);
        } else {
            imgView.setImageResource(R.mipmap.blue);
        }

        btnGreen = (Button) findViewById(R.id.btnChageGreen);
        btnRed = (Button) findViewById(R.id.btnChageRed);
        btnGreen.setOnClickListener(clickListener);
        btnRed.setOnClickListener(clickListener);
    }
}
