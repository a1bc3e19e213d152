/*
 * Creates a reminder, or shows an existing one and deletes it, keeping a server record and a local
 * phone alarm in step. onResume picks the mode from the launching intent. With a TXID extra it
 * fills the form from the extras and locks every input. Otherwise it sets today's date, the
 * current time, a one-time cycle and type 6. The repeat choice lives in repeatCycle, which
 * initRepeatItems decodes into weekItems and monthItems and the save handler encodes again;
 * repeatItems holds the same map objects as the list the radio group chose, so grid taps edit that
 * list directly. Saves and deletes post a method=2132 request and, on success, call AlarmSet,
 * return IsRefresh=1 to the caller and finish.
 */
package cn.lanroren.anyhealthee.me.alarm;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.RepeatTypeAdapter;
import cn.lanroren.anyhealthee.adapter.TXLBAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.AlarmSet;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.SFGridView;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmAddActivity extends BaseActivity
{
    private ImageView saveImage, backImage;
    private TextView titleText, timeText, dateText;
    private Button deleteButton;
    private EditText contentEdit;
    private GridView dayGrid, typeGrid;
    private RepeatTypeAdapter repeatTypeAdapter;
    /**
     * repeatItems is the live list behind dayGrid and holds references to the weekItems or
     * monthItems maps, not copies. Each typeItems map holds Key (the type value as a string),
     * Value (its label) and Check ("1" only for the selected type).
     */
    private List<HashMap<String, String>> repeatItems, typeItems;
    // 通知的提醒类型
    private int alarmType;

    private String content;
    /**
     * Parsed from the TXID extra; used as the record id for both update and delete.
     */
    private int alarmId;
    private String originalContent;
    /**
     * Expected to start with a "yyyy-MM-dd HH:mm" form, because onResume cuts it at fixed
     * character positions.
     */
    private String beginDateTime;
    /**
     * After a save, "W" has been extended to "W" plus 7 digits or replaced by "D", and "M" to "M"
     * plus 31 digits; initRepeatItems reads that same encoding.
     */
    private String repeatCycle = "O";//O 单次 、 W 每周 、 M 每月

    /**
     * True only when the intent carries TXID; it makes the save handler send an update that
     * includes iTXID.
     */
    private Boolean isEditMode = false;

    private TXLBAdapter typeAdapter;
    /**
     * Holds the most recently inflated picker; each showDatePicker or showTimePicker call replaces
     * it before the click handler displays it.
     */
    private View pickerView;

    /**
     * Sunday comes first, so name i matches digit i+1 of a weekly cycle string.
     */
    private String[] weekNames = new String[]{"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Seven maps, one per weekday, and 31 maps keyed "01" to "31"; a Value of "1" marks the day as
     * selected.
     */
    private List<HashMap<String, String>> weekItems;
    private List<HashMap<String, String>> monthItems;
    private RadioGroup repeatTypeGroup;
    private RadioButton oneTimeRadio,weekRadio,monthRadio;

    /**
     * Shared by both grids; it tells them apart by the id of the clicked item view, not by the
     * grid.
     */
    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            if (view.getId() == R.id.lineRepeatType)
            {
                // Any value other than "1" becomes "1". Because the map is shared, the change
                // lands in weekItems or monthItems too.
                if (repeatItems.get(position).get("Value").equals("1"))
                    repeatItems.get(position).put("Value", "0");
                else
                    repeatItems.get(position).put("Value", "1");
                repeatTypeAdapter.notifyDataSetInvalidated();
            }
            else if (view.getId() == R.id.lineTXLB)
            {
                // Single choice: every type is cleared before the tapped one is marked.
                for (int i = 0; i < typeItems.size(); i++)
                    typeItems.get(i).put("Check", "0");

                // alarmType comes from the Key, which holds the integer from
                // notification_type_val.
                alarmType = Integer.parseInt(typeItems.get(position).get("Key"));
                typeItems.get(position).put("Check", "1");
                typeAdapter.notifyDataSetInvalidated();
            }
        }
    };

    /**
     * Handles back, the date and time fields, save (imgOpe) and delete.
     */
    View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            if (v.getId() == R.id.imgBack)
            {
                // A plain back returns IsRefresh 0, while a successful save or delete returns 1.
                Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
                intent.putExtra("IsRefresh", 0);
                setResult(RESULT_OK, intent);
                finish();
            }
            else if (v.getId() == R.id.txtBeginDate)
            {
                // showDatePicker inflates a new pickerView, so it must run before showFragment or
                // the previous picker would appear.
                showDatePicker();
                DialogUtil.showFragment(pickerView);
            }
            else if (v.getId() == R.id.txtBeginTime)
            {
                showTimePicker();
                DialogUtil.showFragment(pickerView);
            }
            else if (v.getId() == R.id.imgOpe)
            {
                if (TextUtils.isEmpty(contentEdit.getText().toString()))
                {
                    toast(R.string.Notification_Content_Empty);
                }
                else if (SFDateUtil.dateCompare(dateText.getText().toString(), SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd")) > 0)
                {
                    toast(R.string.Notification_Alarm_Error);
                }
                else
                {
                    // Turns the bare letter into the full cycle. For example, picking Monday and
                    // Friday gives "W0100010". Picking all seven days gives "D" instead.
                    if (repeatCycle.equals("W"))
                    {
                        // The check reads weekItems while the digits come from repeatItems; the
                        // two agree because, in weekly mode, repeatItems holds the same map
                        // objects.
                        boolean select_all = true;
                        for (int i = 0; i < weekItems.size(); i++)
                        {
                            if (weekItems.get(i).get("Value").equals("0"))
                            {
                                select_all = false;
                                break;
                            }
                        }
                        if (select_all)
                            repeatCycle = "D";
                        else
                        {
                            for (int i = 0; i < repeatItems.size(); i++)
                                repeatCycle += repeatItems.get(i).get("Value");
                        }
                    }
                    else if(repeatCycle.equals("M"))
                    {
                        // Monthly example: picking days 1 and 15 gives "M" followed by 31 digits,
                        // with '1' at positions 1 and 15 and '0' elsewhere.
                        for (int i = 0; i < repeatItems.size(); i++)
                            repeatCycle += repeatItems.get(i).get("Value");
                    }

                    // The add and update requests differ only by iTXID and by where the local
                    // alarm id comes from.
                    if (!isEditMode)
                    {
                        DialogUtil.showProgressDialog(AlarmAddActivity.this, R.anim.progress_circular, getResources().getString(R.string.Saving));
                        // iTXBZ=1 marks a save. dtTXSJ is the date and the time joined by one
                        // space, in the form "yyyy-MM-dd HH:mm".
                        SFAccessQueue.getInstance().setOnJsonCall(AlarmAddActivity.this, "method=2132&guid=" + getGUID() + "&iTXLX=" + alarmType + "&iTXBZ=1&sTXNR=" + contentEdit.getText().toString() + "&sTXZQ=" + repeatCycle + "&dtTXSJ=" + dateText.getText().toString().trim() + " " + timeText.getText().toString().trim(), "", true, true, new ISFDataListener()
                        {
                            @Override
                            public void onSuccess(Object obj)
                            {
                                // The new record's id is read from the response's "Value" field
                                // and used as the local alarm id. If that field is missing, a
                                // JSONException shows Save_Error and the screen stays open.
                                JSONObject value = (JSONObject) obj;
                                try
                                {
                                    // ":00" is appended so the local alarm gets a time with
                                    // seconds, "yyyy-MM-dd HH:mm:ss".
                                    AlarmSet.SetAlarm(AlarmAddActivity.this, value.getInt("Value"), alarmType, contentEdit.getText().toString(), repeatCycle, dateText.getText().toString().trim() + " " + timeText.getText().toString().trim()+":00");
                                    //手机闹钟增加一个提醒
                                    Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
                                    intent.putExtra("IsRefresh", 1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } catch (JSONException e)
                                {
                                    e.printStackTrace();
                                    toast(R.string.Save_Error);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String msg)
                            {
                                // On failure the progress dialog is removed and the server message
                                // shown; the form stays open for another try.
                                DialogUtil.removeDialog(AlarmAddActivity.this);
                                toast(msg);
                            }
                        });
                    }
                    else
                    {
                        DialogUtil.showProgressDialog(AlarmAddActivity.this, R.anim.progress_circular, getResources().getString(R.string.Saving));
                        SFAccessQueue.getInstance().setOnJsonCall(AlarmAddActivity.this, "method=2132&guid=" + getGUID() + "&iTXID=" + alarmId + "&iTXLX=" + alarmType + "&iTXBZ=1&sTXNR=" + contentEdit.getText().toString() + "&sTXZQ=" + repeatCycle + "&dtTXSJ=" + dateText.getText().toString().trim() + " " + timeText.getText().toString().trim(), "", true, true, new ISFDataListener()
                        {
                            @Override
                            public void onSuccess(Object obj)
                            {
                                try
                                {
                                    // An update reuses the id from the intent instead of reading
                                    // one from the response.
                                    AlarmSet.SetAlarm(AlarmAddActivity.this, alarmId, alarmType, contentEdit.getText().toString(), repeatCycle, dateText.getText().toString().trim() + " " + timeText.getText().toString().trim()+":00");

                                    //更新手机闹钟
                                    Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
                                    intent.putExtra("IsRefresh", 1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    toast(R.string.Save_Error);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String msg)
                            {
                                DialogUtil.removeDialog(AlarmAddActivity.this);
                                toast(msg);
                            }
                        });
                    }
                }
            }
            else if (v.getId() == R.id.btnDelNotifi)
            {
                // Asks for confirmation first; the negative button does nothing.
                DialogUtil.showAlertDialog(AlarmAddActivity.this, R.mipmap.ic_launcher, getResources().getString(R.string.app_name), getResources().getString(R.string.Delete_Confirm), new AlertDialogFragment.DialogOnClickListener()
                {
                    @Override
                    public void onPositiveClick()
                    {
                        DialogUtil.showProgressDialog(AlarmAddActivity.this, R.anim.progress_circular, getResources().getString(R.string.Deleting));
                        // Only the id is sent, with iTXBZ=3 marking a delete.
                        SFAccessQueue.getInstance().setOnJsonCall(AlarmAddActivity.this, "method=2132&guid=" + getGUID() + "&iTXID=" + alarmId + "&iTXBZ=3", "", true, true, new ISFDataListener()
                        {
                            @Override
                            public void onSuccess(Object obj)
                            {
                                try
                                {
                                    // The local alarm key is GetHashCode of alarmId joined to
                                    // content as a string; for example, id 12 and content "Drink
                                    // water" give "12Drink water". content is the text from the
                                    // intent, not whatever is in the edit box.
                                    AlarmSet.RemoveAlarm(AlarmAddActivity.this, SFStringUtil.GetHashCode(alarmId+content));
                                    //从手机上删除当前闹钟

                                    Intent intent = new Intent(AlarmAddActivity.this, AlarmSettingActivity.class);
                                    intent.putExtra("IsRefresh", 1);
                                    setResult(RESULT_OK, intent);
                                    finish();
                                } catch (Exception e)
                                {
                                    e.printStackTrace();
                                    toast(R.string.Delete_Error);
                                }
                            }

                            @Override
                            public void onFailure(int errorCode, String msg)
                            {
                                DialogUtil.removeDialog(AlarmAddActivity.this);
                                toast(msg);
                            }
                        });
                    }

                    @Override
                    public void onNegativeClick()
                    {

                    }
                });

            }
        }
    };

    /**
     * Rebuilds both day lists from repeatCycle each time it runs. onResume calls it before
     * checking a radio button, because the radio listener copies these lists into repeatItems. A
     * weekly cycle needs at least 8 characters and a monthly one at least 32, or charAt throws
     * StringIndexOutOfBoundsException.
     */
    private void initRepeatItems()
    {
        weekItems = new ArrayList<>();
        for (int i = 0; i < 7; i++)
        {
            HashMap<String, String> repeat = new HashMap<>();
            repeat.put("Key", weekNames[i]);
            // indexOf finds the letter anywhere in the string. For "W0100010", Sunday reads
            // charAt(1) = '0' and Monday reads charAt(2) = '1'. "D" marks every weekday as
            // selected.
            if (repeatCycle != null && repeatCycle.indexOf("W") != -1)
                repeat.put("Value", String.valueOf(repeatCycle.charAt(i + 1)));
            else if (repeatCycle != null && repeatCycle.indexOf("D") != -1)
                repeat.put("Value","1");
            else
                repeat.put("Value", "0");
            weekItems.add(repeat);
        }

        monthItems = new ArrayList<>();
        // The loop runs from 1 because "M" occupies index 0, so day i reads charAt(i) directly.
        for (int i = 1; i <= 31; i++)
        {
            HashMap<String, String> repeatm = new HashMap<>();
            repeatm.put("Key", String.format("%02d", i));
            if (repeatCycle != null && repeatCycle.indexOf("M") != -1)
                repeatm.put("Value", String.valueOf(repeatCycle.charAt(i)));
            else
                repeatm.put("Value", "0");
            monthItems.add(repeatm);
        }
    }

    /**
     * Pairs notification_type labels with notification_type_val numbers by index, so the label
     * array must be at least as long as the value array. It is cleared first so repeated onResume
     * calls don't duplicate entries.
     */
    private void loadTypeItems()
    {
        typeItems.clear();
        String[] typeStr = getResources().getStringArray(R.array.notification_type);
        int[] typeVal = getResources().getIntArray(R.array.notification_type_val);
        for (int i = 0; i < typeVal.length; i++)
        {
            HashMap<String, String> type = new HashMap<>();
            type.put("Key", String.valueOf(typeVal[i]));
            type.put("Value", typeStr[i]);
            // Preselects whichever type equals the current alarmType; if none match, nothing is
            // checked.
            type.put("Check", alarmType == typeVal[i] ? "1" : "0");
            typeItems.add(type);
        }
    }

    /**
     * Seeds the date wheels from dateText, or from today when dateText is empty, then inflates the
     * wheel_date layout into pickerView.
     */
    private void showDatePicker()
    {
        Calendar c = Calendar.getInstance();
        int year, month, day;
        if (TextUtils.isEmpty(dateText.getText()))
        {
            year = c.get(Calendar.YEAR);
            // Calendar.MONTH counts from 0, so 1 is added to match the 1-based month parsed from
            // the text.
            month = c.get(Calendar.MONTH) + 1;
            day = c.get(Calendar.DATE);
        }
        else
        {
            // Expects "yyyy-MM-dd"; any other shape throws when the parts are parsed.
            String[] dates = dateText.getText().toString().split("-");
            year = Integer.parseInt(dates[0]);
            month = Integer.parseInt(dates[1]);
            day = Integer.parseInt(dates[2]);
        }
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_date, null);
        WheelView wvYear = (WheelView) pickerView.findViewById(R.id.wheelDateYear);
        WheelView wvMonth = (WheelView) pickerView.findViewById(R.id.wheelDateMonth);
        WheelView wvDay = (WheelView) pickerView.findViewById(R.id.wheelDateDay);
        wvDay.setValueTextColor(0xff03a86d);
        wvMonth.setValueTextColor(0xff03a86d);
        wvYear.setValueTextColor(0xff03a86d);
        Button btnOK = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        // The dateText view and the OK and Cancel buttons are handed to WheelUtil along with the
        // starting year, month and day.
        WheelUtil.initWheelDatePicker(this, dateText, 18, R.drawable.wheel_select_line, wvYear, wvMonth, wvDay, btnOK, btnCancel, year, month, day, c.get(Calendar.YEAR) - 10, 20, false);
    }

    /**
     * Same pattern as showDatePicker, with hour and minute wheels from wheel_time.
     */
    private void showTimePicker()
    {
        Calendar c = Calendar.getInstance();
        int hour, minitue;
        if (TextUtils.isEmpty(timeText.getText()))
        {
            hour = c.get(Calendar.HOUR);
            minitue = c.get(Calendar.MINUTE);
        }
        else
        {
            // Expects "HH:mm"; the text must contain a colon followed by digits.
            String[] time = timeText.getText().toString().trim().split(":");
            hour = Integer.parseInt(time[0]);
            minitue = Integer.parseInt(time[1]);
        }
        pickerView = LayoutInflater.from(getBaseContext()).inflate(R.layout.wheel_time, null);
        WheelView wvHour = (WheelView) pickerView.findViewById(R.id.wheelHour);
        WheelView wvMinitue = (WheelView) pickerView.findViewById(R.id.wheelMinitue);
        wvHour.setValueTextColor(0xff03a86d);
        wvMinitue.setValueTextColor(0xff03a86d);
        Button btnOK = (Button) pickerView.findViewById(R.id.btnOK);
        Button btnCancel = (Button) pickerView.findViewById(R.id.btnCancel);
        WheelUtil.initWheelTimePicker2(this, timeText, 18, R.drawable.wheel_select_line, wvHour, wvMinitue, btnOK, btnCancel, hour, minitue, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout uses it.
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_alarmadd);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // Keeps the soft keyboard closed when the screen opens, even though the content box could
        // take focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Notification_Add);

        saveImage = (ImageView) findViewById(R.id.imgOpe);
        saveImage.setBackgroundResource(R.drawable.bg_selector_ok);
        saveImage.setOnClickListener(clickListener);

        contentEdit = (EditText) findViewById(R.id.etTXNR);

        // dayGrid starts hidden and is shown only for weekly or monthly repeats.
        dayGrid = (SFGridView) findViewById(R.id.gvDay);
        repeatItems = new ArrayList<>();
        repeatTypeAdapter = new RepeatTypeAdapter(this, repeatItems);
        dayGrid.setAdapter(repeatTypeAdapter);
        dayGrid.setVisibility(View.GONE);
        dayGrid.setOnItemClickListener(itemClickListener);
        // A transparent selector removes the default highlight on tap.
        dayGrid.setSelector(new ColorDrawable(0x00000000));


        typeGrid = (SFGridView) findViewById(R.id.gvType);
        typeItems = new ArrayList<>();
        typeAdapter = new TXLBAdapter(this, typeItems);
        typeGrid.setAdapter(typeAdapter);
        typeGrid.setOnItemClickListener(itemClickListener);
        typeGrid.setSelector(new ColorDrawable(0x00000000));

        repeatTypeGroup = (RadioGroup) findViewById(R.id.rdoRepeatType);
        oneTimeRadio=(RadioButton)findViewById(R.id.rb_one);
        weekRadio=(RadioButton)findViewById(R.id.rb_week);
        monthRadio=(RadioButton)findViewById(R.id.rb_month);
        // Resets repeatCycle to its bare letter and fills repeatItems with the shared week or
        // month maps, so earlier day selections in each list are kept when switching.
        repeatTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId==R.id.rb_one)
                {
                    repeatCycle = "O";
                    dayGrid.setVisibility(View.GONE);
                }
                else{
                    boolean bWeek=checkedId==R.id.rb_week;
                    if(bWeek){
                        repeatCycle = "W";
                        dayGrid.setVisibility(View.VISIBLE);
                        repeatItems.clear();
                        for(int i=0;i<weekItems.size();i++)//周
                            repeatItems.add(weekItems.get(i));
                    }else{
                        repeatCycle="M";
                        dayGrid.setVisibility(View.VISIBLE);
                        repeatItems.clear();
                        for(int i=0;i<monthItems.size();i++)
                            repeatItems.add(monthItems.get(i));
                    }
                    // notifyDataSetChanged makes dayGrid redraw with the newly copied items.
                    repeatTypeAdapter.notifyDataSetChanged();
                }
            }
        });

        dateText = (TextView) findViewById(R.id.txtBeginDate);
        dateText.setOnClickListener(clickListener);

        timeText = (TextView) findViewById(R.id.txtBeginTime);
        timeText.setOnClickListener(clickListener);

        // Its click listener is attached only in view mode inside onResume.
        deleteButton = (Button) findViewById(R.id.btnDelNotifi);

    }

    /**
     * Runs on every resume, so the form is rebuilt from the intent or reset to defaults each time
     * the screen returns.
     */
    @Override
    protected void onResume()
    {
        Intent intent = getIntent();
        if (intent.hasExtra("TXID"))
        {
            titleText.setText(R.string.Notification_View);
            isEditMode = true;

            // The extras arrive as strings; non-numeric TXID or TXLX values throw
            // NumberFormatException.
            alarmId = Integer.parseInt(intent.getStringExtra("TXID"));
            alarmType = Integer.parseInt(intent.getStringExtra("TXLX"));
            content = intent.getStringExtra("TXNR");
            originalContent = content;
            repeatCycle = intent.getStringExtra("TXZQ");
            beginDateTime = intent.getStringExtra("TXSJ");

            contentEdit.setText(content);
            // Must come before repeatTypeGroup.check, because the listener it may fire copies
            // weekItems or monthItems into repeatItems.
            initRepeatItems();

            // "D" is shown as weekly; initRepeatItems has already marked all seven days.
            if (repeatCycle.equals("O"))
                repeatTypeGroup.check(R.id.rb_one);
            else if(repeatCycle.indexOf("W")!=-1||repeatCycle.indexOf("D")!=-1){
                repeatTypeGroup.check(R.id.rb_week);
                dayGrid.setVisibility(View.VISIBLE);
            }else if(repeatCycle.indexOf("M")!=-1){
                repeatTypeGroup.check(R.id.rb_month);
                dayGrid.setVisibility(View.VISIBLE);
            }

            // Characters 0 to 10 are the date plus its trailing space, which trim removes, and 11
            // to 15 are "HH:mm". A string shorter than 16 characters throws.
            dateText.setText(beginDateTime.substring(0, 11).trim());
            timeText.setText(beginDateTime.substring(11, 16).trim());

            deleteButton.setVisibility(View.VISIBLE);
            deleteButton.setOnClickListener(clickListener);
            repeatTypeAdapter.notifyDataSetChanged();

            // View mode is read-only: save is hidden and every input disabled, so only back and
            // delete act.
            saveImage.setVisibility(View.INVISIBLE);
            typeGrid.setEnabled(false);
            contentEdit.setEnabled(false);
            repeatTypeGroup.setEnabled(false);
            oneTimeRadio.setEnabled(false);
            weekRadio.setEnabled(false);
            monthRadio.setEnabled(false);
            dayGrid.setEnabled(false);
            dateText.setEnabled(false);
            timeText.setEnabled(false);
        }
        else
        {
            titleText.setText(R.string.Notification_Add);
            repeatCycle = "O";
            initRepeatItems();
            repeatTypeGroup.check(R.id.rb_one);
            deleteButton.setVisibility(View.GONE);

            // Default type 6 is preselected by loadTypeItems if it appears in
            // notification_type_val.
            alarmType = 6;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            dateText.setText(sdf.format(c.getTime()));
            sdf=new SimpleDateFormat("HH:mm");
            timeText.setText(sdf.format(c.getTime()));
        }

        // Runs in both modes, after alarmType is settled, so the right type is checked.
        loadTypeItems();
        super.onResume();
    }

}
