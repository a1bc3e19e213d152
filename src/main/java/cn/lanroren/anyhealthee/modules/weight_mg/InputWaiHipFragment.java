/*
 * Lets the user enter waist and hip measurements with a time and save them. A Save click checks
 * both fields, disables the button and runs loadBodyData, which fetches the latest height and
 * weight. On success that calls saveWaistHip, which sends the measurement plus an assessment
 * request built from the body values, the waist and hip, and the sex and birthday kept in shared
 * preferences. Every failure or reply path re-enables the button. Tapping the time text builds a
 * wheel picker that writes its choice back into that text.
 */
package cn.lanroren.anyhealthee.modules.weight_mg;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class InputWaiHipFragment extends Fragment {
    /**
     * Set by showDatePicker and shown by the click handler, so a new picker view is built on each
     * tap.
     */
    private View wheelView;
    private BaseActivity activity;
    private Button saveButton;
    /**
     * Captured in onCreate; its time is the initial text of dateText, and its year is passed to
     * the picker setup.
     */
    private Calendar calendar;
    private TextView dateText;
    private EditText waistEdit, hipEdit;
    private ShareUtil shareUtil;
    /**
     * Filled by loadBodyData just before saveWaistHip reads them; a missing HEI or WEI becomes 0.
     */
    private double height, weight;
    private HealthApp app;

    private void showDatePicker() {
        // Inflated with a null parent, since the view is handed to a dialog rather than attached
        // here.
        wheelView = LayoutInflater.from(activity).inflate(R.layout.wheel_datetime, null);
        WheelView wheelDateYear = (WheelView) wheelView.findViewById(R.id.wheelDateYear);
        WheelView wheelDateMonth = (WheelView) wheelView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDateDay = (WheelView) wheelView.findViewById(R.id.wheelDateDay);
        WheelView wheelDateHour = (WheelView) wheelView.findViewById(R.id.wheelHH);
        WheelView wheelDateMinute = (WheelView) wheelView.findViewById(R.id.wheelMM);
        wheelDateDay.setValueTextColor(0xFF57BE58);
        wheelDateMonth.setValueTextColor(0xFF57BE58);
        wheelDateYear.setValueTextColor(0xFF57BE58);
        wheelDateHour.setValueTextColor(0xFF57BE58);
        wheelDateMinute.setValueTextColor(0xFF57BE58);
        Button btnOK = (Button) wheelView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) wheelView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelDateTimePicker(activity, dateText,
                16, R.drawable.wheel_select_line_green, wheelDateYear,
                wheelDateMonth, wheelDateDay, wheelDateHour, wheelDateMinute,
                btnOK, btnCancel, 0, 0, 0,
                0, 0, 1900, calendar.get(Calendar.YEAR) - 1900, true);
    }

    /**
     * Must succeed before saving, because the assessment request needs current height and weight.
     * A false Result stops the chain and only re-enables the button.
     */
    private void loadBodyData() {
        String url = "method=2012&guid=" + activity.getGUID() + "&iSJLX=6&iGetType=6";
        SFAccessQueue.getInstance().setOnJsonCall(activity, url, "UpdateKey", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int code, String message) {
                saveButton.setEnabled(true);
                activity.toast(message);
            }

            public void handleResult(JSONObject json) {
                if (json.optBoolean("Result")) {
                    JSONObject value = json.optJSONObject("Value");
                    height = value.optDouble("HEI", 0.0);
                    weight = value.optDouble("WEI", 0);
                    saveWaistHip();
                } else {
                    saveButton.setEnabled(true);
                }
            }

            @Override
            public void onSuccess(Object data) {
                handleResult((JSONObject) data);
            }
        });
    }

    private void saveWaistHip() {
        // dateText holds minutes only, so ":00" is appended to give a yyyy-MM-dd HH:mm:ss time.
        // The EditText contents go in as typed.
        String url = "method=2011&iSJLX=8&iSBLX=0&iXM=1&guid=" + activity.getGUID() +
                "&" + "WAI=" + waistEdit.getText() + "&HIP=" + hipEdit.getText() + "&dtTime=" + dateText.getText().toString() + ":00";

        // Assessment request. KHXB and birthday are read from the shared preferences opened in
        // onCreate, defaulting to 0 and an empty string, and AGE is derived from that same
        // birthday string.
        String url1 = "method=3315&iPGLB=2" +
                "&guid=" + activity.getGUID() +
                "&HEI=" + height + "&WEI=" + weight +
                "&KHXB=" + shareUtil.getIntValue("khxb", 0) +
                "&CSRQ=" + shareUtil.getStringValue("birthDay", "") +
                "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", "")) +
                //腰臀比例
                "&WAI=" + waistEdit.getText() + "&HIP=" + hipEdit.getText();

        SFAccessQueue.getInstance().setOnJsonCall(activity, url + "\r\n" + url1, "", true, true, new ISFDataListener() {
            @Override
            public void onFailure(int code, String message) {
                saveButton.setEnabled(true);
                activity.toast(message);
            }

            public void handleResult(JSONArray json) {
                try {
                    // Only the first result, the measurement save, decides the toast; the
                    // assessment reply in the second element is not read here.
                    if (json.getJSONObject(0).getBoolean("Result")) {
                        activity.toast("保存成功");
                        //关闭软件键盘
                        SFMobileUtil.closeKeyboard(activity);
                    } else {
                        activity.toast(json.getJSONObject(0).getString("Message"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    // Re-enables Save on every path, including a malformed reply.
                    saveButton.setEnabled(true);
                }

            }

            @Override
            public void onSuccess(Object data) {
                handleResult((JSONArray) data);
            }
        });
    }

    /**
     * Turns unparseable text into 0, so the validity check treats it like a zero entry; for
     * example, "72.5" gives 72.5 and "7a" gives 0.
     */
    private double parseValue(CharSequence text) {
        try {
            return Double.parseDouble(text.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BaseActivity; its GUID, toast and application are used throughout
        // this fragment.
        activity = (BaseActivity) getContext();
        app = (HealthApp) activity.getApplication();
        shareUtil = new ShareUtil(activity, "SFAnyhealthEE");
        calendar = Calendar.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(
                R.layout.fragment_input_waihip, container, false);
        saveButton = (Button) rootView.findViewById(R.id.btnSave);
        dateText = (TextView) rootView.findViewById(R.id.txtCLSJ);
        dateText.setText(new SimpleDateFormat(
                "yyyy-MM-dd HH:mm").format(calendar.getTime()));
        waistEdit = (EditText) rootView.findViewById(R.id.edtWai);
        hipEdit = (EditText) rootView.findViewById(R.id.edtHip);
        saveButton.setOnClickListener(clickListener);
        dateText.setOnClickListener(clickListener);
        return rootView;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.btnSave) {
                // A value counts as valid when it is non-empty and parses to non-zero. Waist is
                // checked before hip, so only the first bad field is reported.
                if (!TextUtils.isEmpty(waistEdit.getText()) && parseValue(waistEdit.getText()) != 0) {
                    if (!TextUtils.isEmpty(hipEdit.getText()) && parseValue(hipEdit.getText()) != 0) {
                        saveButton.setEnabled(false);
                        // The button stays disabled until one of the network callbacks re-enables
                        // it, which blocks repeated saves while the two-step chain runs.
                        loadBodyData();
                        return;
                    } else
                        activity.toast("请输入正确的臀围");
                } else
                    activity.toast("请输入正确的腰围");
                saveButton.setEnabled(true);
            } else if (view.getId() == R.id.txtCLSJ) {
                // Must run before showFragment, which needs the freshly built wheelView.
                showDatePicker();
                DialogUtil.showFragment(wheelView);
            }
        }
    };
}
