/*
 * Shows one assessment's form and submits it for scoring. The form holds the patient's gender, the
 * age or birth date, and groups of indicator values. On create, DataLoadTask queues the patient
 * info request and loads the AssessmentModel off the main thread. It then takes the parameter
 * groups for the type in the PGLB extra and fetches their stored values into the ListView. Edits
 * made in SelfInfoActivity or InputDataActivity come back through onActivityResult and reload only
 * the affected part. Starting an assessment reads the values back out of the visible rows and
 * posts them through SFAccessQueue, then either opens the result screen or offers the history
 * list.
 */
package cn.lanroren.anyhealthee.modules;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ParamGroupAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.me.healthdata.InputDataActivity;
import cn.lanroren.anyhealthee.me.healthdata.SelfInfoActivity;
import cn.lanroren.anyhealthee.model.Assessment;
import cn.lanroren.anyhealthee.model.AssessmentModel;
import cn.lanroren.anyhealthee.model.ParamGroup;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.anyhealthee.web.WebViewActivity;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.base.util.SFUrlUtil;
import cn.lanroren.control.SFListView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentDataActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private ImageView logoImage;
    private RelativeLayout editInfoLayout;
    private TextView genderText;
    private TextView oldTitleText;
    private TextView ageText;
    private ImageView helpImage;
    private ListView paramList;
    private LinearLayout assessmentLayout;
    private String assessmentName;
    /**
     * Assessment category from the PGLB extra, 0 when absent. It selects the configuration and the
     * request type, and decides whether a birth date or an age is shown and sent.
     */
    private int assessmentType;
    /**
     * Parameter groups of the current assessment, set in DataLoadTask.onPostExecute. Both
     * loadParamGroups and the adapter read it.
     */
    private List<ParamGroup> paramGroups;
    private ParamGroupAdapter paramAdapter;

    private LinearLayout historyLayout;

    /**
     * Filled in DataLoadTask.doInBackground and read in onPostExecute, which AsyncTask runs only
     * after doInBackground returns.
     */
    private AssessmentModel assessmentModel = null;

    /**
     * Shared by the title bar, the info row, the history and assessment rows and, through
     * ParamGroupAdapter, each indicator's edit row. Every branch therefore dispatches on the view
     * id.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) { //帮助说明Web界面
                Intent intentHelp = new Intent(AssessmentDataActivity.this, WebViewActivity.class);
                // The help image's tag holds the help file name set after loading, so the page
                // path is MT/help/ followed by that name.
                String strUrl = SFUrlUtil.DisposeURLParam("MT/help/" + v.getTag().toString(), getGUID());
                intentHelp.putExtra("url", strUrl);
                startActivity(intentHelp);
            } else if (v.getId() == R.id.relEditInfo) { //编辑个人信息
                Intent intentEditInfo = new Intent(AssessmentDataActivity.this, SelfInfoActivity.class);
                // Request code 2 marks a return from personal info editing; onActivityResult
                // reloads patient info when the result code is 1.
                startActivityForResult(intentEditInfo, 2);
            } else if (v.getId() == R.id.relEdit) { //编辑指标
                // The edit row's tag is read as type name and subject name joined by a comma. For
                // example, "A,B" gives typename A and subjectname B, and a tag without a comma
                // throws on index 1.
                String strParam = v.getTag().toString();
                String[] strParamArray = strParam.split(",");
                Intent inputIntent = new Intent(AssessmentDataActivity.this, InputDataActivity.class);
                inputIntent.putExtra("typename", strParamArray[0]);
                inputIntent.putExtra("subjectname", strParamArray[1]);
                // Request code 1 marks a return from indicator input; a result code of 1 reloads
                // the parameter values.
                startActivityForResult(inputIntent, 1);
            } else if (v.getId() == R.id.lineHistory) { //评估历史
                Intent intentHistory = new Intent(AssessmentDataActivity.this, AssessmentHistoryActivity.class);
                intentHistory.putExtra("PGMC", assessmentName + "评估历史");
                // The type is passed as a string because the history screen reads PGLB with
                // getStringExtra.
                intentHistory.putExtra("PGLB", assessmentType + "");
                startActivity(intentHistory);
            } else if (v.getId() == R.id.lineAssessment) { //开始评估
                startAssessment();
            }
        }
    };

    //--Loads patient info and assessment configuration
    class DataLoadTask extends AsyncTask<Void, Void, Void> {
        BaseActivity activity = null;


        public DataLoadTask(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        protected void onPreExecute() {
            // The dialog shown here stays up through both loads and is removed in the callbacks of
            // loadParamGroups or loadPatientInfo.
            DialogUtil.showProgressDialog(activity, R.anim.progress_circular, getResources().getString(R.string.Loading));
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            //--assessment data
            super.onPostExecute(aVoid);
            // Runs on the main thread, so views can be touched here. paramGroups must be set
            // before loadParamGroups is called, since that method reads it.
            Assessment assessment = assessmentModel.getDataItem(assessmentType);
            helpImage.setTag(assessment.getHelpFile());
            paramGroups = assessment.getItems();
            loadParamGroups();
        }

        @Override
        protected Void doInBackground(Void... params) { //--load Assessment Configuration

            // Only queues the patient info request; its callback fills the gender and age views
            // later.
            loadPatientInfo();

            assessmentModel = AssessmentModel.getInstance(activity);

            return null;
        }
    }


    //--------Assessment Action Method---------
    private void startAssessment() {
        DialogUtil.showProgressDialog(AssessmentDataActivity.this, R.anim.progress_circular, getResources().getString(R.string.Assessment_Ing));
        String strSubURL;
        // Types 61 to 68 are all submitted as type 61. For example, type 64 starts the request
        // with method=3315&iPGLB=61, while type 12 gives method=3315&iPGLB=12.
        if (isBirthdateType(assessmentType)) {
            strSubURL = "method=3315&iPGLB=" + 61;
        } else {
            strSubURL = "method=3315&iPGLB=" + assessmentType;
        }
        // The parameters follow as KHXB, then CSRQ or AGE, then each filled indicator, and
        // requestAssessment appends the guid last.
        requestAssessment(strSubURL + "&" + buildAssessmentParams());
    }

    private void requestAssessment(String strValSubURL){
        strValSubURL +="&guid="+getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this,strValSubURL, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                handleAssessmentResult((JSONObject) json);
            }

            @Override
            public void onFailure(int intStatus, String strMsg) {
                // Clears the progress dialog opened by startAssessment so it does not stay over
                // the screen after a failed request.
                DialogUtil.removeDialog(AssessmentDataActivity.this);
                toast(strMsg);
            }

            public void handleAssessmentResult(JSONObject json){
                try {
                    // A CLBZ of 3 marks a complete assessment. Its result id in Value opens the
                    // screen registered for the action "cn.lanroren.anyhealthee.me.Assessment" plus
                    // the type.
                    if (json.getInt("CLBZ") == 3)
                    {
                        Intent proposeIntent = new Intent();
                        proposeIntent.putExtra("PGID", String.valueOf(json.getInt("Value")));
                        proposeIntent.setAction("cn.lanroren.anyhealthee.me.Assessment"+assessmentType);
                        startActivity(proposeIntent);
                    }
                    else //未完成
                    {
                        DialogUtil.showAlertDialog(AssessmentDataActivity.this, R.mipmap.ic_launcher, getString(R.string.Tip), getString(R.string.Assessment_UnComplete), true, true, false, new AlertDialogFragment.DialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                Intent intentHistory = new Intent(AssessmentDataActivity.this, AssessmentHistoryActivity.class);
                                // The history opened from this dialog always lists type 61 with
                                // its fixed title, whatever assessmentType is, and this screen
                                // then closes.
                                intentHistory.putExtra("PGLB", "61");
                                intentHistory.putExtra("PGMC", "生理年龄评估历史");
                                startActivity(intentHistory);
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    // A response missing CLBZ or Value lands here, and the finally block still
                    // removes the progress dialog.
                    toast(getResources().getString(R.string.Assessment_Failed));
                }
                finally {
                    DialogUtil.removeDialog(AssessmentDataActivity.this);
                }
            }
        });

    }

    //--types 61-68 send the birth date instead of the age
    private boolean isBirthdateType(int ItemTypeID) {
        return (ItemTypeID == 61 || ItemTypeID == 62 || ItemTypeID == 63 || ItemTypeID == 64 || ItemTypeID == 65 || ItemTypeID == 66||ItemTypeID == 67||ItemTypeID == 68);
    }
    //--build assessment params for request
    private String buildAssessmentParams() {
        String strParam = "";
        // Only the exact text "男", which is also the default gender string, sends 1. Any other
        // text sends 2.
        strParam = "KHXB=" + (genderText.getText().equals("男") ? "1" : "2");
        // A male patient of type 12 aged 45 yields KHXB=1&AGE=45. A birth date type sends CSRQ
        // followed by the birth date text instead.
        strParam += (isBirthdateType(assessmentType)) ? "&CSRQ=" : "&AGE=";
        strParam += ageText.getText().toString();

        try {
            // Walks the group rows and, inside each one, the nested SFListView rows. Each value
            // TextView's tag holds the request key, so a value of 70 with tag X adds &X=70.
            for (int i = 0; i < paramList.getCount(); i++) {
                View v = paramList.getChildAt(i);
                SFListView itemList = v.findViewById(R.id.lvParam);
                for (int j = 0; j < itemList.getCount(); j++) {
                    View itemView = itemList.getChildAt(j);
                    TextView textItemValue = itemView.findViewById(R.id.txtParamVal);
                    // Rows with an empty value are left out of the request.
                    if (!TextUtils.isEmpty(textItemValue.getText().toString())) {
                        // strParam already starts with KHXB, so each added value is preceded by &.
                        if (!TextUtils.isEmpty(strParam)) {
                            strParam += "&";
                        }
                        strParam += textItemValue.getTag().toString() + "=" + textItemValue.getText().toString();
                    }
                }
            }
        } catch (Exception ex) {

        }
        return strParam;
    }

    //----------ForLoad----------
    private void loadPatientInfo() {
        // Requests the current user's profile; the guid is appended to every request this screen
        // makes.
        String strValSubURL = "method=3021&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, strValSubURL, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) {
                 handlePatientInfo((JSONObject) json);
            }

            @Override
            public void onFailure(int intStatus, String strMsg) {
                DialogUtil.removeDialog(AssessmentDataActivity.this);
                toast(strMsg);
            }

            public void handlePatientInfo(JSONObject json){
            try {
                JSONObject jsonObj = json;
                // A missing sex field falls back to the default gender string, which
                // buildAssessmentParams sends as 1.
                genderText.setText(jsonObj.optString("sex", getResources().getString(R.string.Def_KHXB)));
                // Birth date types show the raw birthdate string, which is later sent as CSRQ.
                // Other types show the age that SFDateUtil.getAge derives from it. A missing
                // birthdate throws and shows Load_Error.
                ageText.setText((isBirthdateType(assessmentType)) ? jsonObj.getString("birthdate") : String.valueOf(SFDateUtil.getAge(jsonObj.getString("birthdate"))));
            } catch (JSONException e) {
                e.printStackTrace();
                toast(R.string.Load_Error);
            }
        }

        });
    }

    private void loadParamGroups() {
        // Builds one request line per group, joined by CRLF, so all groups go out in a single
        // call. With three groups the loop appends groups 0 and 1, each followed by CRLF, and the
        // final line adds group 2 without one. paramGroups must hold at least one group because
        // the final line reads index i.
        StringBuilder strValSubURL = new StringBuilder();
        int i = 0;
        for (i = 0; i < paramGroups.size() - 1; i++) {
            strValSubURL.append("method=3327&guid="+getGUID()+"&sType=" + paramGroups.get(i).getTypeName() + "&sSubject=" + paramGroups.get(i).getName());
            strValSubURL.append("\r\n");
        }
        strValSubURL.append("method=3327&guid="+getGUID()+"&sType=" + paramGroups.get(i).getTypeName() + "&sSubject=" + paramGroups.get(i).getName());
        SFAccessQueue.getInstance().setOnJsonCall(this, strValSubURL.toString(), "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object json) { handleParamValues((JSONArray) json); }
            public void handleParamValues(JSONArray json) {
                try {
                    HashMap<String, String> hashParamVals = new HashMap<>();
                    JSONObject jsonObj = null;
                    //--Init ParamVals
                    if (SFStringUtil.getJSONType(json.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_ARRAY) { //--多选项
                        for (int j = 0; j < json.length(); j++) {
                            jsonObj = json.getJSONObject(j);
                            if (jsonObj != null && jsonObj.getBoolean("Result")) {
                                JSONArray jsonValue = jsonObj.getJSONArray("Value");
                                for (int k = 0; k < jsonValue.length(); k++) {
                                    if (!hashParamVals.containsKey(jsonValue.getJSONObject(k).getString("Key"))) {
                                        hashParamVals.put(jsonValue.getJSONObject(k).getString("Key"), jsonValue.getJSONObject(k).optString("Value"));
                                    }
                                }
                            }
                        }
                    } else if (SFStringUtil.getJSONType(json.toString()) == SFStringUtil.JSON_TYPE.JSON_TYPE_OBJECT) {
                        // For a response typed as an object, only the first element is read.
                        jsonObj = (JSONObject) json.get(0);
                        if (jsonObj != null && jsonObj.getBoolean("Result")) {
                            JSONArray jsonValue = jsonObj.getJSONArray("Value");
                            for (int k = 0; k < jsonValue.length(); k++) {
                                    if (!hashParamVals.containsKey(jsonValue.getJSONObject(k).getString("Key"))) {
                                        hashParamVals.put(jsonValue.getJSONObject(k).getString("Key"), jsonValue.getJSONObject(k).optString("Value"));
                                    }
                            }
                        }
                    }
                    // A new adapter is built on every load, so a reload after an edit replaces all
                    // rows with the fresh values.
                    paramAdapter = new ParamGroupAdapter(AssessmentDataActivity.this, paramGroups, hashParamVals, clickListener);
                    paramList.setAdapter(paramAdapter);
                } catch (JSONException e) {
                    e.printStackTrace();
                } finally {
                    // Dismisses the progress dialog opened by DataLoadTask once the values are
                    // shown or parsing fails.
                    DialogUtil.removeDialog(AssessmentDataActivity.this);
                }
            }
            @Override
            public void onFailure(int intStatus, String strMsg) {
                DialogUtil.removeDialog(AssessmentDataActivity.this);
                toast(strMsg);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) { //--参数页面回来
            if (resultCode == 1) { //修改指标回来,更新值显示
                loadParamGroups();
            }
        } else if (requestCode == 2) {
            // Result 1 from SelfInfoActivity means the profile changed, so gender and age are
            // fetched again.
            if (resultCode == 1) {
                loadPatientInfo();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks it up.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_assessmentdata);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        oldTitleText = (TextView) findViewById(R.id.txtOldTitle);
        ageText = (TextView) findViewById(R.id.txtOldValue);
        helpImage = (ImageView) findViewById(R.id.imgOpe);
        helpImage.setOnClickListener(clickListener);

        helpImage.setBackgroundResource(R.drawable.bg_selector_i);

        Intent intent = getIntent();
        // Read before the views are configured because type 61 changes the logo and the age label,
        // and hides the history entry.
        assessmentType = intent.getIntExtra("PGLB", 0);
        logoImage = (ImageView) findViewById(R.id.imgLogo);
        //--评估历史
        historyLayout=(LinearLayout)findViewById(R.id.lineHistory);
        historyLayout.setOnClickListener(clickListener);

        if (assessmentType == 61) { //--生理年龄
            logoImage.setImageResource(R.mipmap.logo_assessment61);
            oldTitleText.setText(R.string.CSSJ);
            //隐藏生理年龄历史记录
            historyLayout.setVisibility(View.GONE);
        }
        editInfoLayout = (RelativeLayout) findViewById(R.id.relEditInfo);
        editInfoLayout.setOnClickListener(clickListener);

        genderText = (TextView) findViewById(R.id.txtGender);

        assessmentName = intent.getStringExtra("PGMC");
        titleText.setText(assessmentName);

        paramList = (ListView) findViewById(R.id.lvParams);

        assessmentLayout = (LinearLayout) findViewById(R.id.lineAssessment);
        assessmentLayout.setOnClickListener(clickListener);

        // Loading starts only after every view and listener is bound, since the callbacks write to
        // genderText, ageText, helpImage and paramList.
        DataLoadTask loadTask = new DataLoadTask(this);
        loadTask.execute();
    }
}
