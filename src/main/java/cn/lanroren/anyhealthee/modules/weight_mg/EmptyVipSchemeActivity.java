/*
 * Shows a placeholder screen for a VIP plan that has not started yet. It sets the layout and, when
 * StatusBarUtil reports a non-zero system type, a transparent light status bar. It wires the back
 * icon to finish and picks the title and message from the VipType extra.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.StatusBarUtil;

/**
 * vip空方案界面
 */
public class EmptyVipSchemeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_empty_vip_scheme);
        if (StatusBarUtil.getSysType(this) != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }

        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Intent intent = this.getIntent();
        TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
        TextView txtValue = (TextView) findViewById(R.id.txtValue);
        // 12 selects the diet plan text and 22 the exercise plan text. A missing extra reads as 0
        // and, like any other value, leaves the layout's own text in place.
        switch (intent.getIntExtra("VipType", 0)) {
            case 12:
                txtTitle.setText("Vip膳食方案");
                txtValue.setText("您的膳食方案将在VIP服务开通后次日开始推送！");
                break;
            case 22:
                txtTitle.setText("Vip运动方案");
                txtValue.setText("您的运动方案将在VIP服务开通后次日开始推送！");
                break;
        }
    }


}
