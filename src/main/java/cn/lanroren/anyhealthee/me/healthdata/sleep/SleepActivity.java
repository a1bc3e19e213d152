/*
 * Hosts the two sleep screens in one container and switches between them with a bottom radio
 * group, starting on Sleep_RC_Fragment and setting the title for each tab. Sleep_HS_Fragment hands
 * over a Bundle through SetBundleToActivity and then checks the RC tab. The checked-change
 * listener calls showFragment, which attaches that Bundle as arguments to the new fragment and
 * then clears it, so only that one fragment receives it.
 */
package cn.lanroren.anyhealthee.me.healthdata.sleep;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;

public class SleepActivity extends BaseActivity implements Sleep_HS_Fragment.SleepFragmentCallBack {
	private TextView titleView;
	private ImageView backButton;
	private RadioGroup bottomRadioGroup;
	/**
	 * Bundle waiting for the next showFragment call; while it is null, the new fragment gets no
	 * arguments.
	 */
	private Bundle pendingFragmentArgs;

	/**
	 * 底部tab切换
	 */
	private void setupBottomTabs() {
		bottomRadioGroup = (RadioGroup) findViewById(R.id.bottomRg);
		bottomRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Starts as the RC tab; any checked id other than the two tabs returns early
				// without swapping fragments or titles.
				int fragmentId = R.id.rb_hf_sleep_rc;
				if (checkedId == R.id.rb_hf_sleep_rc) {
					titleView.setText(getResources().getString(R.string.hf_sleep_rc));
				} else if (checkedId == R.id.rb_hf_sleep_hs) {
					titleView.setText(getResources().getString(R.string.hf_sleep_hs));
					fragmentId = R.id.rb_hf_sleep_hs;
				} else {
					return;
				}

				showFragment(fragmentId);
			}
		});
	}

	@Override
	public void SetBundleToActivity(Bundle bundle) {

		this.pendingFragmentArgs = bundle;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		setContentView(R.layout.activity_hf_sleep);

		setImmerseLayout(findViewById(R.id.relTitleLay));

		titleView = (TextView) findViewById(R.id.txtTitle);
		titleView.setText(getResources().getString(R.string.hf_sleep_rc));

		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				SleepActivity.this.finish();
			}
		});

		Fragment sleepRcFragment = new Sleep_RC_Fragment();
		// The first fragment is added directly rather than through the radio listener, which is
		// why the title is set by hand above.
		getFragmentManager().beginTransaction().replace(R.id.hf_fragment_lagyout, sleepRcFragment).commit();
		setupBottomTabs();
	}

	/**
	 * Builds a fresh fragment for each of the two tab ids; for any other id, the fragment already
	 * in the container is replaced by itself.
	 */
	public void showFragment(int fragmentId) {
		Fragment fragment = getFragmentManager().findFragmentById(R.id.hf_fragment_lagyout);

		switch (fragmentId) {
		case R.id.rb_hf_sleep_rc:
			fragment = new Sleep_RC_Fragment();
			break;
		case R.id.rb_hf_sleep_hs:
			fragment = new Sleep_HS_Fragment();
			break;
		default:
			break;
		}

		if (pendingFragmentArgs != null) {
			fragment.setArguments(pendingFragmentArgs);
		}

		FragmentTransaction transaction = getFragmentManager().beginTransaction();
		transaction.replace(R.id.hf_fragment_lagyout, fragment);
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.commit();
		// Cleared after the commit so later tab switches do not reuse the same arguments.
		pendingFragmentArgs = null;
	}

}
