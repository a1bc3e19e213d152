/*
 * Lets a signed-in user type feedback and send it in one method 2151 request that carries the
 * session guid and the text. The send button starts disabled and is enabled by the first edit.
 * Success shows a toast and closes the screen; failure shows the server message and keeps the text
 * for another try.
 */
package cn.lanroren.anyhealthee.sys;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;

public class FeedBackActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private Button sendButton;
    private EditText feedbackEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_feedback);

        setImmerseLayout(findViewById(R.id.relTitleLay));
        initViews();
    }

    private void initViews(){
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Feedback);

        feedbackEdit = (EditText) findViewById(R.id.edtFeedback);
        // The watcher reads sendButton, which is assigned below. This works because
        // afterTextChanged only runs on later edits, after initViews has finished.
        feedbackEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit enables the button, including one that empties the field. Nothing here
                // disables it again.
                sendButton.setEnabled(true);
            }
        });

        sendButton = (Button) findViewById(R.id.btnSend);
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(clickListener);
    }

    private void sendFeedback(){
        // getGUID comes from BaseActivity. String concatenation turns the Editable into its
        // current text.
        String parseString = "method=2151&guid=" + getGUID() + "&sLYNR=" + feedbackEdit.getText();
        SFAccessQueue.getInstance().setOnJsonCall(getBaseContext(), parseString,
                "", true, true, new ISFDataListener() {
                    @Override
                    public void onFailure(int code, String message) {
                        // The failure text is the Send_Error string, a colon, and then the
                        // server's message.
                        String msg = getResources().getString(R.string.Send_Error) + ":" + message;
                        toast(msg);
                    }

                    @Override
                    public void onSuccess(Object resultObj) {
                        toast(R.string.Send_Success);
                        finish();
                    }
                });
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(v.getId() == R.id.imgBack) {
                finish();
            }else if(v.getId() == R.id.btnSend){
                sendFeedback();
            }
        }
    };
}
