/*
 * Shows the opening screen for the meter's WiFi setup. The back icon and the cancel button both
 * just close it. The next button opens Wifi_Pw_i5s_Activity and then closes this page, so going
 * back from the password page skips this one. onCreate has to apply the theme and set the layout
 * before initViews, because initViews looks the views up in that layout.
 */
package cn.lanroren.anyhealthee.device.lsi5s;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;

public class Wifi_i5s_Activity extends BaseActivity {

    /*定义页面资源变量*/
    private TextView titleView;
    private ImageView backView;
    private Button nextButton, cancelButton;

    /*点击监听绑定*/
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.imgBack:
                // imgBack falls through to btnCancel, so both ids take the same finish path.
                case R.id.btnCancel:
                    finish();
                    break;
                case R.id.btnNext:
                    gotoActivity(Wifi_Pw_i5s_Activity.class);
                    finish();
                    break;
            }
        }
    };

    /*初始化页面资源*/
    private void initViews(){
        //标题
        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText("配置WIFI");

        //返回图标
        backView = (ImageView) findViewById(R.id.imgBack);
        backView.setOnClickListener(clickListener);
        //下一步按钮
        nextButton = (Button)findViewById(R.id.btnNext);
        nextButton.setOnClickListener(clickListener);
        //取消
        cancelButton = (Button)findViewById(R.id.btnCancel);
        cancelButton.setOnClickListener(clickListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        //设置主题
        ThemeUtil.onActivityCreateSetTheme(this);
        //设置activity显示ui
        setContentView(R.layout.activity_wifi_i5s);
        //设置状态栏沉浸模式
        setImmerseLayout(findViewById(R.id.relTitleLay));

        /*初始化页面资源*/
        initViews();
    }
}
