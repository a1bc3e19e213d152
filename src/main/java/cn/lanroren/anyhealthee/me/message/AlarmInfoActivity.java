/*
 * Shows the detail of one notification whose text arrives in the "notifycontent" intent extra,
 * under a title bar whose back arrow closes the screen. The time line at the bottom is the device
 * clock at the moment the screen is created, formatted as year-month-day hours:minutes:seconds,
 * not a time carried with the notification.
 */
package cn.lanroren.anyhealthee.me.message;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFDateUtil;

import java.util.Calendar;

/**
 * 信息详情
 *
 */
public class AlarmInfoActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleView;
    private TextView contentView;
    private TextView timeView;

    //region 按钮事件

    /**
     * 返回Click
     */
    View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The listener is attached only to the back image, so this id check only matters if
            // the same listener is reused on other views.
            if (v.getId() == R.id.imgBack) {
                finish();
            }
        }
    };
    //endregion

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_alarminfo);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(backClickListener);

        titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.Message_Detail);

        contentView = (TextView) findViewById(R.id.txtTZNR);
        contentView.setText(getIntent().getStringExtra("notifycontent"));

        //底部显示
        timeView = (TextView) findViewById(R.id.txtTXSJ);
        // Calendar.getInstance() is read inside onCreate, so a recreated activity (for example
        // after rotation) shows a fresh time.
        timeView.setText(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));

    }
}
