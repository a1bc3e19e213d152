/*
 * Builds the doctor tab: it inflates the layout, reads a stored int flag to decide whether the Q&A
 * entry is forced visible, and routes three rows through one click listener. Tapping the Q&A row
 * on API 23+ runs two chained permission requests. The chain resumes in onRequestPermissionsResult
 * when a request cannot finish at once. It then either opens the login screen or calls
 * openFreeAsk. openFreeAsk asks the server for a URL and opens it in an external web view. The
 * other rows open a fixed web page, or show a confirmation dialog that places a phone call.
 */
package cn.lanroren.anyhealthee.doctor;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.sys.LoginActivity;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.web.ExternalH5WebViewActivity;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DocFragment extends Fragment {
	private BaseActivity activity;
	private TextView titleText,commandText;
	private ImageView leftImage;
	private LinearLayout hqaLayout, znwzLayout;
	private RelativeLayout commandLayout;
	private String phone;
	private ShareUtil shareUtil;
	/**
	 * Read from the "SFAnyhealthEE" store under "Key9" with default 0; only the value 1 changes
	 * the Q&A row's visibility.
	 */
	private int hqaFlag;

	public DocFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = (BaseActivity) getActivity();
		View view = inflater.inflate(R.layout.fragment_doc, container, false);
		shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
		hqaFlag = shareUtil.getIntValue("Key9", 0);
		activity.setImmerseLayout(view.findViewById(R.id.relTitleLay));
		titleText = (TextView) view.findViewById(R.id.txtTitle);
		titleText.setText(R.string.Doctor);
		hqaLayout = (LinearLayout) view.findViewById(R.id.lineHQA);
		hqaLayout.setOnClickListener(clickListener);
		znwzLayout = (LinearLayout) view.findViewById(R.id.lineZNWZ);
		znwzLayout.setOnClickListener(clickListener);
		commandLayout =(RelativeLayout) view.findViewById(R.id.relCommand);
		// The row stays hidden here even though its click handler is registered just below, so the
		// call dialog is reachable only if something later makes it visible.
		commandLayout.setVisibility(View.GONE);
		commandLayout.setOnClickListener(clickListener);
		leftImage=(ImageView)view.findViewById(R.id.imgLeft);
		commandText=(TextView)view.findViewById(R.id.txtComand);
		leftImage=(ImageView)view.findViewById(R.id.imgLeft);
		leftImage.setImageResource(R.mipmap.icon_doctel);
		View rightImage= view.findViewById(R.id.imgRight);
		rightImage.setVisibility(View.GONE);
		// Any value other than 1 leaves the row's visibility as the layout declares it.
		if (hqaFlag==1){
			hqaLayout.setVisibility(View.VISIBLE);
		}
		return view;
	}
	/**
	 * Dispatches on the clicked view's id; each id maps to one entry point.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.lineHQA) {
				Intent intent;
				// API 23+ needs runtime permissions. When the helper returns false, the tap ends
				// here, and request codes 4 and 8 are picked up again in
				// onRequestPermissionsResult.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (!PermissionsUtil.requestFragmentPermission(activity, DocFragment.this, 4)) {
						return;
					}
					// Reached only after request 4 has passed, so the two checks always run in the
					// order 4 then 8.
					if (!PermissionsUtil.requestFragmentPermission(activity, DocFragment.this, 8)) {
						return;
					}
					if (activity.isLogin()) {
						openFreeAsk();
					} else {
						intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("auth", 1);
						// Started on the host activity, so the result for request code 1 goes to
						// that activity's onActivityResult, not to this fragment.
						activity.startActivityForResult(intent, 1);
					}
				} else {
					if (activity.isLogin()) {
						openFreeAsk();
					} else {
						intent = new Intent(activity, LoginActivity.class);
						intent.putExtra("auth", 1);
						activity.startActivityForResult(intent, 1);
					}

				}
			} else if (v.getId() == R.id.lineZNWZ) {
				Intent intent = new Intent(activity, WebViewActivity.class);
				intent.putExtra("url", Constant.ZNWZ);
				activity.startActivity(intent);
			} else if (v.getId() == R.id.relCommand) {
				String content = "现在拨打健康咨询热线电话： " + phone + " 吗?";
				// The dialog title comes from the stored "org_name", falling back to the app name
				// when none is stored.
				DialogUtil.showAlertDialog(getActivity(), R.mipmap.ic_launcher, shareUtil.getStringValue("org_name", getString(R.string.app_name)), content, false, true, true, new AlertDialogFragment.DialogOnClickListener() {
					@Override
					public void onPositiveClick() {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						// ACTION_CALL requires CALL_PHONE, so this re-checks the grant when the
						// user confirms. Without the grant, the positive button does nothing.
						if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
							return;
						}
						activity.startActivity(intent);
					}
					@Override
					public void onNegativeClick() {
					}
				});
			}
		}
	};
	/**
	 * Continues the Q&A tap after the system permission dialog. Code 4 goes on to request 8 and
	 * then to login or openFreeAsk. Code 8 goes straight to login or openFreeAsk.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		Intent intent;
		if (requestCode == 4) {
			if (!PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults, "")) {
				return;
			}
			// The second request here goes through the activity-level helper, whereas the click
			// path uses the fragment-level one.
			if (!PermissionsUtil.requestActivityPermission(activity, 8)) {
				return;
			}
			if (activity.isLogin()) {
				openFreeAsk();
			} else {
				intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("auth", 1);
				activity.startActivityForResult(intent, 1);
			}
		}else if (requestCode==8) {
			if (!PermissionsUtil.requestPermissionsResult(activity, requestCode, permissions, grantResults, ""))
				return;
			if (activity.isLogin()) {
				openFreeAsk();
			} else {
				intent = new Intent(activity, LoginActivity.class);
				intent.putExtra("auth", 1);
				activity.startActivityForResult(intent, 1);
			}
		}
	}
	/**
	 * Sends method 4030 with the login path, the free_ask entrance type and the user's GUID. A
	 * successful response must carry a string "Value", which is opened as a URL. A failure shows
	 * the server's message as a toast.
	 */
	private void openFreeAsk(){
		String params = "method=4030&path=login&entrance_type=free_ask&guid="+activity.getGUID();
		SFAccessQueue.getInstance().setOnJsonCall(activity, params, "", true, true,
				new ISFDataListener() {
					@Override
					public void onSuccess(Object o) {
						handleResponse((JSONObject) o);
					}

					@Override
					public void onFailure(int i, String s) {
						activity.toast(s);
					}

					public void handleResponse(JSONObject resObj){
						try {
							// getString throws JSONException when "Value" is absent, which ends in
							// the Load_Error toast below.
							String url=resObj.getString("Value");
							Intent intent = new Intent(activity, ExternalH5WebViewActivity.class);
							intent.putExtra("url", url );
							// Started from the held activity, as the fragment may be detached by
							// the time the response arrives.
							activity.startActivity(intent);
						}catch (JSONException e){
							e.printStackTrace();
							activity.toast(R.string.Load_Error);
						}
					}
				});
	}
}
