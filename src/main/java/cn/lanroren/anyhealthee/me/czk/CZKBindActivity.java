/*
 * Binds a card from the code the user types, sending it to the server with method 3601. A second
 * button opens the shop page in YouZhanWebViewActivity. The bind button is enabled only while the
 * input is non-empty; it is disabled during the request and turned back on only if the request
 * fails. On success the activity returns RESULT_OK and finishes, which CZKLstActivity takes as the
 * signal to reload its cards. The back icon returns RESULT_CANCELED instead.
 */
package cn.lanroren.anyhealthee.me.czk;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.StatusBarUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.YouZhanWebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import org.json.JSONObject;

/**
 * Description：绑定次卡
 */
public class CZKBindActivity extends BaseActivity {

    private ImageView backImage;

    private TextView titleText, errorText;
    private EditText cardNoInput;
    private Button bindButton,buyCardButton;


    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                // RESULT_CANCELED tells CZKLstActivity not to reload; the returned intent carries
                // no extras.
                Intent intent = new Intent(CZKBindActivity.this, CZKLstActivity.class);
                setResult(RESULT_CANCELED,intent);
                finish();
            }else if(v.getId() == R.id.btnCZK){
                // Checked again here, although the text watcher already keeps the button disabled
                // while the input is empty.
                if (!TextUtils.isEmpty(cardNoInput.getText().toString())) {
                    // Disabled before the request so further taps send nothing while it runs. Only
                    // onFailure turns it back on, because success finishes the activity.
                    bindButton.setEnabled(false);

                    DialogUtil.showProgressDialog(CZKBindActivity.this, R.anim.progress_circular, getResources().getString(R.string.czk_binding));
                    // The typed text is appended as the sCZKMM value of the query string exactly
                    // as entered.
                    String params = "method=3601&guid=" + getGUID()+"&sCZKMM="+cardNoInput.getText().toString();
                    SFAccessQueue.getInstance().setOnJsonCall(CZKBindActivity.this, params, "", true, true, new ISFDataListener() {

                        @Override
                        public void onSuccess(Object dataObject) {
                            DialogUtil.removeDialog(CZKBindActivity.this);
                            JSONObject objJson = (JSONObject) dataObject;
                            try {
                                Intent intent = new Intent(CZKBindActivity.this, CZKLstActivity.class);
                                // RESULT_OK makes CZKLstActivity clear its lists and call
                                // loadCards again.
                                setResult(RESULT_OK,intent);
                                finish();
                                toast(R.string.czk_bind_success);
                            } catch (Exception e) {
                                errorText.setText(getResources().getString(R.string.czk_bind_error));
                            }
                        }

                        @Override
                        public void onFailure(int resultCode, String message) {
                            // 绑定失败
                            errorText.setText(message);
                            // The button is re-enabled after the server's message is shown, so the
                            // user can correct the code and retry.
                            bindButton.setEnabled(true);
                            DialogUtil.removeDialog(CZKBindActivity.this);

                        }
                    });
                }
                }else if (v.getId() == R.id.btnBuyCard) {
                Intent buycard = new Intent(CZKBindActivity.this, YouZhanWebViewActivity.class);
                buycard.putExtra("url", Constant.WXMall);
                startActivity(buycard);
            }
        }
    };

    private void initViews() {
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.bind_czk);

        cardNoInput = (EditText) findViewById(R.id.etCZKSN);
        cardNoInput.addTextChangedListener(textWatcher);
        errorText =(TextView) findViewById(R.id.txtError);


        buyCardButton = (Button)findViewById(R.id.btnBuyCard);
        buyCardButton.setOnClickListener(clickListener);

        bindButton = (Button) findViewById(R.id.btnCZK);
        bindButton.setOnClickListener(clickListener);
        // Starts disabled because the input is empty on first display; afterTextChanged enables it
        // once text is typed.
        bindButton.setEnabled(false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_czkbind);
        int sysType = StatusBarUtil.getSysType(this);
        // The transparent, light status bar is applied only when getSysType returns a value other
        // than 0.
        if (sysType != 0) {
            StatusBarUtil.transparencyBar(this, findViewById(R.id.relTitleLay), true);
            StatusBarUtil.statusBarLightMode(this);
        }
        initViews();
        }

    TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs after every edit, so clearing the field disables the button again.
            bindButton.setEnabled(cardNoInput.getText().toString().length() > 0);
        }
    };
}
