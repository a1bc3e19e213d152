/*
 * Lets the user view and edit a profile (name, nickname, gender, birth date, height, weight, a
 * two-level area and an avatar) and sends it to the server through SFAccessQueue. onCreate reads
 * the intent extras. initViews then wires every row to pageClickListener and either loads the
 * profile with method 3021 or fills the name fields from the extras. A row click inflates a picker
 * or input dialog into pickerView or dialogView and hands it to DialogUtil; the chosen value is
 * written straight into that row's TextView, and saveProfile later reads those TextViews to build
 * the method 3022 query. The avatar runs popup, camera or gallery, crop, then onActivityResult,
 * which JPEG-encodes the image, uploads it and shows it, with photoFileName linking these steps
 * and kept across recreation in the saved instance state.
 */
package cn.lanroren.anyhealthee.me;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.FileProviderAPI24;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFFileUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFPopupWindow;
import cn.lanroren.control.fragment.AlertDialogFragment.DialogOnClickListener;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.ArrayWheelAdapter;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//修改个人信息
public class PersonalInfoActivity extends BaseActivity {
    private ImageView imgBack, imgPhoto;
    private TextView txtTitle, txtHeadNickname, txtHeadArea, txtName, tvDialogTitle;
    private RelativeLayout relPhoto, relKhxm, relKhnc, relKhxb, relCssj, relHeight, relWeight, relQy;
    private Button btnSave, btnOk, btnCancel, btnTakePhoto, btnPickPhoto, btnCancelPhoto;
    /**
     * pickerView is replaced by each show* method and must be set before DialogUtil.showFragment
     * is called with it; dialogView holds the current text-input dialog and is read again by that
     * dialog's buttons to close it.
     */
    private View pickerView, dialogView, popupView;
    private SFPopupWindow popupWindow;
    /*初始化value*/
    private String photoUrl, photoFileName, nameExtra = null, nicknameExtra;
    /**
     * Set in onCreate when the intent carries a non-null "from" extra; it stops initViews from
     * loading the profile and makes a successful save open MainActivity instead of finishing.
     */
    private boolean fromOther = false;
    private Intent intent;
    /**
     * Parallel arrays filled by loadAreaData: areaNames[i] is a top-level area and subAreaNames[i]
     * holds its sub-areas, so both use the same index i.
     */
    private String[] areaNames;
    private String[][] subAreaNames;
    private EditText edtName, edtNickname;
    private TextView tvNickname, tvGender, tvBirthday, tvHeight, tvWeight;
    private TextView tvArea1, tvArea2;
    private final String mimeType = "image/*";
    /**
     * Key-value store opened in onCreate; its "photo" value is read by initViews to build the
     * avatar URL and overwritten after a profile load or a photo upload.
     */
    private ShareUtil shareUtil;
    private String areaFilter = "";

    /**
     * Handles the three avatar popup buttons. Cancel goes straight to dismiss; take and pick start
     * an activity whose request code (2 for the camera, 0 or 1 for the gallery) selects the branch
     * in onActivityResult. Any other id returns before dismiss is reached.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() != R.id.btn_cancel) {
                Intent intent = null;
                int flag = 0;
                if (v.getId() == R.id.btn_take_photo) {
                    ensureCacheDir();
                    // Each shot gets a fresh 14-character timestamp name; onActivityResult case 2
                    // rebuilds the same path from it.
                    photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                    intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    File photoFile = new File(Constant.RootDir + "Image/", photoFileName + ".jpg");
                    // The camera receives a Uri from FileProviderAPI24 for this file, built with
                    // the package authority string, rather than a raw file path.
                    Uri photoUri = FileProviderAPI24.getUriForFile(PersonalInfoActivity.this, photoFile, "cn.lanroren.anyhealthee");
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
                    flag = 2;
                } else if (v.getId() == R.id.btn_pick_photo) {
                    ensureCacheDir();
                    intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType(mimeType);
                    // Request code 0 before KitKat sends the returned Uri to the crop as it is;
                    // code 1 from KitKat on first resolves it to a file path with
                    // SFFileUtil.getPhotoPath.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        flag = 0;
                    } else {
                        flag = 1;
                    }
                } else {
                    return;
                }
                startActivityForResult(intent, flag);
            }
            popupWindow.dismiss();
        }
    };
    /**
     * Single listener for the back button, the avatar, every editable row and the save button,
     * dispatched on view id.
     */
    private View.OnClickListener pageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgPhoto) {
                // From Android M on, both PermissionsUtil calls (codes 4 and 8) must return true
                // before the popup shows; && stops at code 4 if it is false. Answers arriving
                // later are handled in onRequestPermissionsResult, which can show the popup there.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (PermissionsUtil.requestActivityPermission(PersonalInfoActivity.this, 4)
                            && PermissionsUtil.requestActivityPermission(PersonalInfoActivity.this, 8)) {
                        // The popup window is rebuilt on each click around the same popupView
                        // inflated in initViews; the last argument passes the top offset of
                        // pop_layout.
                        popupWindow = new SFPopupWindow(PersonalInfoActivity.this, popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    }
                } else {
                    popupWindow = new SFPopupWindow(PersonalInfoActivity.this, popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            } else if (v.getId() == R.id.relQY) {
                // Area data is reread from assets each time this row is clicked, before the search
                // below uses areaNames.
                loadAreaData();
                // Finds the wheel start positions for the current text. tempi is the last index
                // whose name equals tvArea1, and tempj is the last sub-area in that row equal to
                // tvArea2; with no match both stay 0. For example, if tvArea1 matches areaNames[3]
                // and tvArea2 matches subAreaNames[3][2], the wheels open at 3 and 2.
                int tempi = 0, tempj = 0;
                for (int i = 0; i < areaNames.length; i++) {
                    if (tvArea1.getText().toString().equals(areaNames[i])) {
                        for (int j = 0; j < subAreaNames[i].length; j++) {
                            if (tvArea2.getText().toString().equals(subAreaNames[i][j])) {
                                tempj = j;
                            }
                        }
                        tempi = i;
                    }
                }
                pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_area, null);
                final WheelView areaWheel1 = (WheelView) pickerView.findViewById(R.id.wheelQY1);
                areaWheel1.setValueTextColor(0xFF333333);
                final WheelView areaWheel2 = (WheelView) pickerView.findViewById(R.id.wheelQY2);
                areaWheel2.setValueTextColor(0xFF333333);
                btnOk = (Button) pickerView.findViewById(R.id.btnOK);
                btnOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // OK closes the picker first, then copies both wheels' current items into
                        // the two area TextViews; the header area text is left unchanged.
                        DialogUtil.removeDialog(v);
                        tvArea1.setText(areaWheel1.getAdapter().getItem(areaWheel1.getCurrentItem()));
                        tvArea2.setText(areaWheel2.getAdapter().getItem(areaWheel2.getCurrentItem()));
                    }
                });
                btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
                // WheelUtil receives both name arrays, both wheels, the cancel button and the
                // start positions tempi and tempj.
                WheelUtil.initWheelArea(getBaseContext(), areaNames, subAreaNames, 18, R.drawable.wheel_select_line, tempi, tempj, areaWheel1, areaWheel2, btnCancel);
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relKHXM) {
                dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
                tvDialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
                tvDialogTitle.setText("修改姓名");
                edtName = (EditText) dialogView.findViewById(R.id.edtString);
                edtName.setText(txtName.getText());
                // Name input is capped at 5 characters; the text goes back to txtName only when OK
                // is pressed.
                edtName.setFilters(new InputFilter[]{new LengthFilter(5)});
                btnOk = (Button) dialogView.findViewById(R.id.btnOK);
                btnOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // txtName is what saveProfile later reads and requires to be non-empty.
                        txtName.setText(edtName.getText());
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                DialogUtil.showDialog(dialogView);
                SFMobileUtil.openKeyboard(getBaseContext());
            } else if (v.getId() == R.id.relKHNC) {
                dialogView = LayoutInflater.from(getBaseContext()).inflate(R.layout.dialog_input, null);
                tvDialogTitle = (TextView) dialogView.findViewById(R.id.txtDialogTitle);
                tvDialogTitle.setText("修改昵称");
                edtNickname = (EditText) dialogView.findViewById(R.id.edtString);
                edtNickname.setText(tvNickname.getText());
                // Nickname input is capped at 16 characters.
                edtNickname.setFilters(new InputFilter[]{new LengthFilter(16)});
                btnOk = (Button) dialogView.findViewById(R.id.btnOK);
                btnOk.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        tvNickname.setText(edtNickname.getText());
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
                btnCancel.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        DialogUtil.removeDialog(dialogView.getContext());
                    }
                });
                DialogUtil.showDialog(dialogView);
                SFMobileUtil.openKeyboard(getBaseContext());
            } else if (v.getId() == R.id.relKHXB) {
                // Each show*Picker call sets pickerView, so it has to run before
                // DialogUtil.showFragment(pickerView) on the next line.
                showGenderPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relCSSJ) {
                showBirthdayPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relHeight) {
                showHeightPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.relWeight) {
                showWeightPicker();
                DialogUtil.showFragment(pickerView);
            } else if (v.getId() == R.id.btnSave) {
                saveProfile();
            }
        }

    };

    /**
     * Starts the system crop action with a 4:5 box and a 160 by 200 pixel output. From Android N,
     * or from M for the brand named in the check, the crop writes a JPEG to the photoFileName
     * file, URI read and write permission is granted, and the result returns as request 4.
     * Otherwise the cropped bitmap comes back in the result extras under "data" as request 3.
     */
    private void cropPhoto(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, mimeType);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);//裁剪框比例
        intent.putExtra("aspectY", 5);
        intent.putExtra("outputX", 160);//输出图片大小
        intent.putExtra("outputY", 200);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && "Xiaomi".equalsIgnoreCase(Build.BRAND))) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Uses the current photoFileName, so case 4 in onActivityResult reads the file named
            // here.
            File photoFile = new File(Constant.RootDir + "Image/", photoFileName + ".jpg");
            Uri photoUri = Uri.fromFile(photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            startActivityForResult(intent, 4);
        } else {
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 3);
        }
    }

    /**
     * Inflates a single number wheel into pickerView and lets WheelUtil bind it to tv with max,
     * min, start offset d and unit; the caller then shows pickerView. Note that max comes before
     * min in the parameter order.
     */
    private void showSimpleNumWheel(final TextView tv, final int max, final int min, int d, final String unit) {
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_simplenum, null);
        WheelView wheel = (WheelView) pickerView.findViewById(R.id.wheelSimpleNum);
        wheel.setValueTextColor(0xFF333333);
        Button btnOk = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelSimpleNum(getBaseContext(), tv, 20, R.drawable.wheel_select_line, max, min, d, unit, wheel, btnOk, btnCancel);
    }

    /**
     * Inflates a string wheel into pickerView and hands WheelUtil the adapter, target TextView and
     * start index. Unlike showSimpleNumWheel, it stores its buttons in the btnOk and btnCancel
     * fields.
     */
    private void showArrayWheel(final TextView tv, final ArrayWheelAdapter<String> adapter, int index) {
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_arraystring, null);
        WheelView wheel = (WheelView) pickerView.findViewById(R.id.wheelString);
        wheel.setValueTextColor(0xFF333333);
        btnOk = (Button) pickerView.findViewById(R.id.btnOK);
        btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelArrayStr(getBaseContext(), adapter, tv, 20, R.drawable.wheel_select_line, index, wheel, btnOk, btnCancel);
    }

    //上传相片
    private void uploadPhoto(byte[] imageByte) {
        // Posts the JPEG bytes with the user guid and ext=jpg as the query. On success, the
        // reply's "Value" becomes the stored "photo" id, which initViews appends to
        // Constant.Photo_URL the next time the screen opens.
        SFAccessQueue.getInstance().setOnSavePhoto(PersonalInfoActivity.this, "guid=" + getGUID() + "&ext=jpg", true, true, imageByte, new ISFDataListener() {

            @Override
            public void onSuccess(Object o) {
                handlePhotoResult((JSONObject) o);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                toast("头像修改失败:" + errorMsg);
            }

            public void handlePhotoResult(JSONObject json) {
                try {
                    // A reply without "Value" throws JSONException here, so neither the store
                    // update nor the success toast happens.
                    shareUtil.setStringValue("photo", json.getString("Value"));
                    toast("头像修改成功");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //初始化界面
    private void initViews() {
        // Must run after onCreate has set shareUtil, fromOther and the name extras, since this
        // method reads all of them.
        imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(pageClickListener);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.PersonInfo);
        relPhoto = (RelativeLayout) findViewById(R.id.relPhoto);

        imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
        imgPhoto.setOnClickListener(pageClickListener);
        // The avatar URL is built from the stored "photo" id; the photo1 placeholder is shown
        // while Glide loads it.
        String strUrl = Constant.Photo_URL + "?id=" + shareUtil.getStringValue("photo", "");
        Glide.with(getApplicationContext()).load(strUrl).placeholder(R.mipmap.photo1).into(new SimpleTarget() {
            @Override
            public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                imgPhoto.setImageDrawable((GlideDrawable) o);
            }
        });
        txtHeadNickname = (TextView) findViewById(R.id.txtHeadKHNC);
        txtHeadArea = (TextView) findViewById(R.id.txtHeadArea);
        relKhxm = (RelativeLayout) findViewById(R.id.relKHXM);
        relKhxm.setOnClickListener(pageClickListener);
        relKhnc = (RelativeLayout) findViewById(R.id.relKHNC);
        relKhnc.setOnClickListener(pageClickListener);
        relKhxb = (RelativeLayout) findViewById(R.id.relKHXB);
        relKhxb.setOnClickListener(pageClickListener);
        relCssj = (RelativeLayout) findViewById(R.id.relCSSJ);
        relCssj.setOnClickListener(pageClickListener);
        relHeight = (RelativeLayout) findViewById(R.id.relHeight);
        relHeight.setOnClickListener(pageClickListener);
        relWeight = (RelativeLayout) findViewById(R.id.relWeight);
        relWeight.setOnClickListener(pageClickListener);
        relQy = (RelativeLayout) findViewById(R.id.relQY);
        relQy.setOnClickListener(pageClickListener);
        txtName = (TextView) findViewById(R.id.txtKHXM);
        tvNickname = (TextView) findViewById(R.id.txtKHNC);
        tvGender = (TextView) findViewById(R.id.txtKHXB);
        tvBirthday = (TextView) findViewById(R.id.txtCSSJ);
        tvHeight = (TextView) findViewById(R.id.txtHeight);
        tvWeight = (TextView) findViewById(R.id.txtWeight);
        tvArea1 = (TextView) findViewById(R.id.txtQY1);
        tvArea2 = (TextView) findViewById(R.id.txtQY2);

        btnSave = (Button) findViewById(R.id.btnSave);
        btnSave.setText(R.string.Save);
        btnSave.setOnClickListener(pageClickListener);

        // The popup layout is inflated once here, and every SFPopupWindow built later reuses it
        // along with these button listeners.
        popupView = LayoutInflater.from(PersonalInfoActivity.this).inflate(R.layout.popupmenu_photo, null);
        btnCancelPhoto = (Button) popupView.findViewById(R.id.btn_cancel);
        btnTakePhoto = (Button) popupView.findViewById(R.id.btn_take_photo);
        btnPickPhoto = (Button) popupView.findViewById(R.id.btn_pick_photo);
        btnCancelPhoto.setOnClickListener(popupClickListener);
        btnTakePhoto.setOnClickListener(popupClickListener);
        btnPickPhoto.setOnClickListener(popupClickListener);
        // Opened directly: fetch the profile from the server. Opened from another flow with a name
        // extra: fill the name, nickname and header from the extras, with the nickname falling
        // back to the name. Opened from another flow without a name extra: the fields stay as laid
        // out.
        if (!fromOther) {
            loadProfile();
        } else if (nameExtra != null) {
            txtHeadNickname.setText(nicknameExtra != null ? nicknameExtra : nameExtra);
            txtName.setText(nameExtra);
            if (nicknameExtra != null) {
                tvNickname.setText(nicknameExtra);
            } else {
                tvNickname.setText(nameExtra);
            }
        }
    }


    //加载个人信息
    private void loadProfile() {
        // The progress dialog shown here is removed by the failure branch or by the finally block
        // in handleProfileJson.
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, "method=3021&guid=" + getGUID(), "", true, true, new ISFDataListener() {

            @Override
            public void onSuccess(Object o) {
                handleProfileJson((JSONObject) o);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                DialogUtil.removeDialog(PersonalInfoActivity.this);
                toast(errorMsg);
            }

            public void handleProfileJson(JSONObject json) {
                try {
                    // Missing keys fall back to defaults: empty text for the name, nickname and
                    // areas, the first gender option, 1985-05-05 for the birth date, 160 for
                    // height and 60 for weight. These give the pickers a starting value.
                    txtName.setText(json.optString("name", ""));
                    tvNickname.setText(json.optString("nickname", ""));
                    txtHeadNickname.setText(json.optString("nickname", ""));
                    tvArea1.setText(json.optString("area1", ""));
                    tvArea2.setText(json.optString("area2", ""));
                    txtHeadArea.setText(json.optString("area1", "") + " " + json.optString("area2", ""));
                    tvGender.setText(json.optString("sex", "男"));
                    tvBirthday.setText(json.optString("birthdate", "1985-05-05"));
                    tvHeight.setText(json.optString("height", "160"));
                    tvWeight.setText(json.optString("weight", "60"));
                    // Only a non-empty photo id replaces the stored one, so an empty value keeps
                    // the previous avatar id.
                    photoUrl = json.optString("photo", "");
                    if (!TextUtils.isEmpty(photoUrl)) {
                        shareUtil.setStringValue("photo", photoUrl);
                    }
                    if (!TextUtils.isEmpty(tvNickname.getText())) {
                        shareUtil.setStringValue("nickName", tvNickname.getText().toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    toast(R.string.Load_Error);
                } finally {
                    DialogUtil.removeDialog(PersonalInfoActivity.this);
                }
            }
        });
    }

    //保存修改
    private void saveProfile() {
        // Name is the only field checked; an empty name shows HW_Require and nothing is sent.
        if (!TextUtils.isEmpty(txtName.getText().toString())) {
            // Name and nickname are Uri-encoded. Height and weight are parsed to double and
            // appended in Java's double form, so "160" becomes height=160.0, and those TextViews
            // must hold numeric text or parseDouble throws. Gender, birth date and areas are
            // appended exactly as displayed.
            StringBuilder sbUrl = new StringBuilder("method=3022&guid=" + getGUID() + "&name=" + Uri.encode(txtName.getText().toString())).
                    append("&height=").append(Double.parseDouble(tvHeight.getText().toString())).
                    append("&weight=").append(Double.parseDouble(tvWeight.getText().toString())).
                    append("&nickname=" + Uri.encode(tvNickname.getText().toString()) + "&sex=" + tvGender.getText() + "&birthdate=" + tvBirthday.getText() + "&area1=" + tvArea1.getText() + "&area2=" + tvArea2.getText());
            SFAccessQueue.getInstance().setOnJsonCall(this, sbUrl.toString(), "", true, true, new ISFDataListener() {

                @Override
                public void onSuccess(Object o) {
                    handleSaveResult((JSONObject) o);
                }

                @Override
                public void onFailure(int errorCode, String errorMsg) {
                    toast(getResources().getString(R.string.Save_Error) + ":" + errorMsg);
                }

                // Does not read json; it copies the displayed values into shareUtil, mapping the
                // first gender option to 1 and any other to 2, and storing height and weight as
                // floats.
                public void handleSaveResult(JSONObject json) {
                    try {
                        shareUtil.setStringValue("name", txtName.getText().toString());
                        shareUtil.setStringValue("nickName", tvNickname.getText().toString());
                        if (tvGender.getText().equals("男")) {
                            shareUtil.setIntValue("khxb", 1);
                        } else {
                            shareUtil.setIntValue("khxb", 2);
                        }
                        shareUtil.setStringValue("birthDay", tvBirthday.getText().toString());
                        shareUtil.setFloatValue("height", Float.parseFloat(tvHeight.getText().toString()));
                        shareUtil.setFloatValue("weight", Float.parseFloat(tvWeight.getText().toString()));
                        toast(R.string.Save_Success);
                        // After a save from another flow, MainActivity is opened; otherwise this
                        // screen finishes and returns to the previous one.
                        if (fromOther) {
                            gotoActivity(MainActivity.class);
                        } else {
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        toast(getResources().getString(R.string.Save_Error));
                    }
                }
            });
        } else {
            toast(R.string.HW_Require);
        }
    }


    private void showBirthdayPicker() {
        // Empty birthday text starts the wheels at today (Calendar months are 0-based, hence +1).
        // Otherwise text such as "1985-05-05" is split on "-" into 1985, 5 and 5, so it must have
        // three numeric parts.
        Calendar calendar = Calendar.getInstance();
        int y = 0, m = 0, d = 0;
        if (TextUtils.isEmpty(tvBirthday.getText())) {
            y = calendar.get(Calendar.YEAR);
            m = calendar.get(Calendar.MONTH) + 1;
            d = calendar.get(Calendar.DAY_OF_MONTH);
        } else {
            String[] da = tvBirthday.getText().toString().split("-");
            y = Integer.parseInt(da[0]);
            m = Integer.parseInt(da[1]);
            d = Integer.parseInt(da[2]);
        }
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        WheelView wheelYear = (WheelView) pickerView.findViewById(R.id.wheelDateYear);
        WheelView wheelMonth = (WheelView) pickerView.findViewById(R.id.wheelDateMonth);
        WheelView wheelDay = (WheelView) pickerView.findViewById(R.id.wheelDateDay);
        wheelDay.setValueTextColor(0xFF333333);
        wheelMonth.setValueTextColor(0xFF333333);
        wheelYear.setValueTextColor(0xFF333333);
        Button btnOk = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        // The year range is given as a start of 1900 and a count of the current year minus 1900.
        WheelUtil.initWheelDatePicker(this, tvBirthday, 18, R.drawable.wheel_select_line, wheelYear, wheelMonth,
                wheelDay, btnOk, btnCancel, y, m, d, 1900, calendar.get(Calendar.YEAR) - 1900, false);
    }

    private void showGenderPicker() {
        int index = 0;
        // Index 1 is chosen only when the text is non-empty and not the first option; empty text
        // or the first option starts the wheel at 0.
        if (!TextUtils.isEmpty(tvGender.getText()) && !tvGender.getText().equals("男")) {
            index = 1;
        }
        final String[] data = {"男", "女"};
        ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<>(data, 2);
        showArrayWheel(tvGender, adapter, index);
    }

    private void showHeightPicker() {
        // The wheel starts at offset d from the minimum 40 over a 40 to 250 centimetre range: the
        // default 160 gives 120, and a height of 175 gives 135. The text must be a whole number
        // for Integer.parseInt.
        int d = 160 - 40;
        if (!TextUtils.isEmpty(tvHeight.getText())) {
            d = Integer.parseInt(tvHeight.getText().toString()) - 40;
        }
        showSimpleNumWheel(tvHeight, 250, 40, d, "厘米");
    }

    private void showWeightPicker() {
        // Same offset scheme from a minimum of 10 over 10 to 150 kilograms: the default 60 gives
        // 50, and 72 gives 62.
        int d = 60 - 10;
        if (!TextUtils.isEmpty(tvWeight.getText())) {
            d = Integer.parseInt(tvWeight.getText().toString()) - 10;
        }
        showSimpleNumWheel(tvWeight, 150, 10, d, "公斤");
    }

    //读取assets中的地区数据
    private void loadAreaData() {
        // Reads AreaSelect.txt from assets as UTF-8, joining lines without separators, and parses
        // it as a JSON array of objects, each with a "Name" string and a "Subs" array. On an IO or
        // JSON error the exception is printed and the arrays keep whatever state they reached.
        InputStream is = null;
        try {
            is = getAssets().open("AreaSelect.txt");
            StringBuilder sb = new StringBuilder();
            String line;
            int i = 0, j = 0;
            BufferedReader br = new BufferedReader(new InputStreamReader(is, "utf-8"));
            while ((line = br.readLine()) != null) {
                sb.append(line);
            }
            JSONArray array = new JSONArray(sb.toString());
            JSONArray jarray;
            JSONObject json1 = null;
            areaNames = new String[array.length()];
            // Both arrays are sized from the JSON array so that index i lines up between them.
            subAreaNames = new String[areaNames.length][];
            for (i = 0; i < array.length(); i++) {
                json1 = (JSONObject) array.get(i);
                areaNames[i] = json1.getString("Name");
                areaFilter.equals(areaNames[i]);
                jarray = json1.getJSONArray("Subs");
                subAreaNames[i] = new String[jarray.length()];
                for (j = 0; j < jarray.length(); j++) {
                    // Each sub-area entry is turned into text with toString, so a non-string entry
                    // becomes its JSON text.
                    subAreaNames[i][j] = jarray.get(j).toString();
                }
            }
        } catch (IOException e2) {
            e2.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed in finally whether parsing succeeded or not; the reader wraps
            // the same stream.
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    private void ensureCacheDir() {
        // When external storage is not mounted, an alert is shown and the method returns without
        // creating anything. Otherwise Constant.Cache is created along with any missing parent
        // directories.
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DialogUtil.showAlertDialog(PersonalInfoActivity.this, R.mipmap.ic_launcher
                    , "提示", "SD卡不可用！", true, true, false, new DialogOnClickListener() {

                        @Override
                        public void onPositiveClick() {
                            return;
                        }

                        @Override
                        public void onNegativeClick() {
                            return;
                        }
                    });
            return;
        }
        File fDir = new File(Constant.Cache);
        if (!fDir.exists()) {
            fDir.mkdirs();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any non-OK result, such as a cancelled camera or crop, is ignored. Codes 0 to 2 come
        // from popupClickListener and lead to cropPhoto; codes 3 and 4 come from cropPhoto and
        // produce the bytes that are uploaded and shown.
        if (resultCode != RESULT_OK) {
            return;
        }
        byte[] buffer;
        Bitmap bmpPhoto;
        Uri uri;
        Bundle iconData;
        ByteArrayOutputStream fos;
        switch (requestCode) {
            case 0:
                uri = data.getData();
                cropPhoto(uri);
                break;
            case 1:
                // The picked image gets a new timestamp name because the file-output crop writes
                // to the photoFileName file, not to the picked one.
                photoFileName = SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyyMMddHHmmss");
                // The content Uri is resolved to a file path and rewrapped through
                // FileProviderAPI24 before cropping.
                String realPath = SFFileUtil.getPhotoPath(PersonalInfoActivity.this, data.getData());
                File pickedFile = new File(realPath);
                Uri pickedUri = FileProviderAPI24.getUriForFile(PersonalInfoActivity.this, pickedFile, "cn.lanroren.anyhealthee");
                cropPhoto(pickedUri);
                break;
            case 2:
                // Rebuilds the path the camera was told to write to; photoFileName survives
                // recreation through onSaveInstanceState.
                File cameraFile = new File(Constant.RootDir + "Image/", photoFileName + ".jpg");
                Uri cameraUri = FileProviderAPI24.getUriForFile(PersonalInfoActivity.this, cameraFile, "cn.lanroren.anyhealthee");
                cropPhoto(cameraUri);
                break;
            case 3:
                // Inline crop result: the bitmap is stored under "data" in the extras, and missing
                // extras end handling here.
                iconData = data.getExtras();
                if (iconData == null) {
                    return;
                }
                Bitmap bmp = iconData.getParcelable("data");
                // Scales whatever size came back to 160 by 200; for example, 320 by 400 gives
                // factors of 0.5 and 0.5.
                float scaleWidth = ((float) 160) / bmp.getWidth();
                float scaleHeight = ((float) 200) / bmp.getHeight();
                bmpPhoto = SFBitMapUtil.zoomBitmap(bmp, scaleWidth, scaleHeight);
                fos = new ByteArrayOutputStream();
                // The image is encoded as a quality 100 JPEG. The same bytes go to the server and
                // to Glide, so the view shows what was uploaded.
                bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                buffer = fos.toByteArray();
                uploadPhoto(buffer);
                Glide.with(getApplicationContext()).load(buffer).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgPhoto);
                break;
            case 4:
                // File-output crop: the file must exist and decode to a bitmap; if either fails, a
                // toast is shown and nothing is uploaded.
                if (!SFFileUtil.isFileExist(Constant.RootDir + "Image/" + photoFileName + ".jpg")) {
                    toast("图片不存在");
                    return;
                }
                bmpPhoto = null;
                InputStream photoIn = null;
                try {
                    photoIn = getContentResolver().openInputStream(Uri.fromFile(new File(Constant.RootDir + "Image/", photoFileName + ".jpg")));
                    bmpPhoto = BitmapFactory.decodeStream(photoIn);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    if (photoIn != null) {
                        try {
                            photoIn.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bmpPhoto == null) {
                    toast("图片不存在");
                    return;
                }
                fos = new ByteArrayOutputStream();
                // The decoded bitmap is re-encoded as JPEG so both crop branches upload bytes made
                // the same way.
                bmpPhoto.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                buffer = fos.toByteArray();
                uploadPhoto(buffer);
                Glide.with(getApplicationContext()).load(buffer).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imgPhoto);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the layout inflates with it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_personalinfo);
        // Keeps the keyboard hidden on entry and resizes the window when the keyboard opens for
        // the input dialogs.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");
        // Restores the pending photo name when the activity is recreated while the camera or crop
        // was open.
        if (savedInstanceState != null) {
            photoFileName = savedInstanceState.getString("photoFileName");
        }
        intent = PersonalInfoActivity.this.getIntent();
        if (intent != null) {
            // Any non-null "from" value marks the screen as opened from another flow. The name
            // extra is always read, and the nickname only when that extra is present.
            if (intent.getStringExtra("from") != null) {
                fromOther = true;
            }
            nameExtra = intent.getStringExtra("name");
            if (intent.hasExtra("nickname")) {
                nicknameExtra = intent.getStringExtra("nickname");
            }
        }
        // Called last because it depends on shareUtil, fromOther and the extras set above.
        initViews();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving photoFileName lets cases 2 and 4 of onActivityResult find the file after
        // recreation.
        outState.putString("photoFileName", photoFileName);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Code 4 is the first of the two requests made by the avatar click. Once it is granted,
        // code 8 is requested, and if that returns true at once the popup is shown here. When code
        // 8 is granted later, its branch below shows the popup directly.
        if (requestCode == 4) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                if (PermissionsUtil.requestActivityPermission(PersonalInfoActivity.this, 8)) {
                    popupWindow = new SFPopupWindow(PersonalInfoActivity.this, popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                    popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                }
            }
        } else if (requestCode == 8) {
            if (PermissionsUtil.requestPermissionsResult(this, requestCode, permissions, grantResults, "")) {
                popupWindow = new SFPopupWindow(PersonalInfoActivity.this, popupView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, popupView.findViewById(R.id.pop_layout).getTop());
                popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        }
    }
}
