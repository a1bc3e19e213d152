/*
 * Menu screen for body check features: each row opens one screen through gotoActivity, and the
 * back arrow closes the menu. The row that starts a new check opens BodyCheckListActivity only
 * once two runtime permissions, requested under codes 4 and 8, both pass. A request still waiting
 * on the user is finished in onRequestPermissionsResult, which chains from code 4 to code 8 before
 * opening that screen.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.modules.bioage.BioAgePartActivity;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;

public class BodyCheckActivity extends BaseActivity {

    private ImageView backButton;
    private TextView titleText;

    private LinearLayout takeCheckLayout;
    private LinearLayout viewArchiveLayout;
    private LinearLayout schemeLayout;
    private LinearLayout readLayout;
    private LinearLayout agePgLayout;

    /**
     * One listener is shared by every row; the view id picks the target class, and an unmatched id
     * leaves it null so nothing opens.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
                return;
            }

            Class cls =null;
            if (v.getId() ==R.id.lineTakeBodyCheck) {
                // On API 23 and up both permission checks must return true; the || short-circuits,
                // so code 8 is requested only once code 4 passes, and otherwise the click stops
                // here and the permission callback takes over.
                if (Build.VERSION.SDK_INT >= 23 && (!PermissionsUtil.requestActivityPermission(BodyCheckActivity.this, 4) || !PermissionsUtil.requestActivityPermission(BodyCheckActivity.this, 8)))
                    return;
                cls = BodyCheckListActivity.class;
            }else if (v.getId() ==R.id.lineViewBodyCheck) {
                cls = BodyCheckArchiveActivity.class;
            }else if (v.getId() ==R.id.lineBodyCheckScheme) {
                cls = BodyCheckSchemeActivity.class;
            }else if (v.getId() ==R.id.lineBodyCheckRead) {
                cls = BodyCheckReadActivity.class;
            }else if (v.getId() ==R.id.lineComprehensiveAgePG) {
                cls = BioAgePartActivity.class;
            }
            if (null != cls)
                gotoActivity(cls);
        }
    };

    private void initViews() {
        backButton = (ImageView) findViewById(R.id.imgBack);
        backButton.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.BodyCheck2);

        takeCheckLayout = (LinearLayout) findViewById(R.id.lineTakeBodyCheck);
        takeCheckLayout.setOnClickListener(clickListener);
        viewArchiveLayout = (LinearLayout) findViewById(R.id.lineViewBodyCheck);
        viewArchiveLayout.setOnClickListener(clickListener);
        schemeLayout = (LinearLayout) findViewById(R.id.lineBodyCheckScheme);
        schemeLayout.setOnClickListener(clickListener);
        readLayout = (LinearLayout) findViewById(R.id.lineBodyCheckRead);
        readLayout.setOnClickListener(clickListener);
        agePgLayout = (LinearLayout) findViewById(R.id.lineComprehensiveAgePG);
        agePgLayout.setOnClickListener(clickListener);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_bodycheck);
        this.setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 4 granted leads to checking code 8, and the list opens now only if that check
        // passes; otherwise the code 8 branch opens it once granted. A denial in either branch
        // returns without opening anything.
        if (requestCode == 4) {
            if (!PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) return;
            if (PermissionsUtil.requestActivityPermission(BodyCheckActivity.this, 8)) {
                gotoActivity(BodyCheckListActivity.class);
            }
        }else if (requestCode == 8) {
            if (!PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) return;
            gotoActivity(BodyCheckListActivity.class);
        }
    }
}
