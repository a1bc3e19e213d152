/*
 * Shows a month calendar in a dialog popup and marks the days that have punch-card records fetched
 * from the server for the month on screen. show() takes today's year and month as the base, and
 * every later page is found by monthOffset, which the arrow buttons and horizontal flings change
 * by one before calling showMonth. Each month change inflates a new grid page, swaps it into the
 * flipper and requests that month's range from the first day to the last. The reply refills the
 * shared punchDates list and rebuilds the grid adapter and title. The context must be a
 * BaseActivity, because the GUID lookup and the error toast cast to it.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import android.content.Context;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.PunchCardCalendarAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.SpecialCalendar;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.SFViewFlipper;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class PunchCardCalendarPopup {
    private Context context;
    private View popupView;
    private View calendarPage;
    /**
     * Created in show() before the first grid page exists; each page's touch listener forwards its
     * events here so that flings can change the month.
     */
    private GestureDetector gestureDetector = null;
    private PunchCardCalendarAdapter adapter = null;
    private SFViewFlipper flipper = null;
    private GridView calendarGrid;
    private TextView monthTitle;
    /**
     * Number of months away from the base year and month captured in show(), negative for earlier
     * months; every show() resets it to 0.
     */
    private int monthOffset = 0;
    private int tempIndex = 0;
    /**
     * Base year, month (1–12, Calendar.MONTH plus one) and today's day-of-month, all set in show()
     * and 0 until then.
     */
    private int year = 0;
    private int month = 0;
    private int day = 0;
    /**
     * A single list object reused for every month: it is cleared and refilled in place, never
     * replaced, and it is passed to each new adapter.
     */
    private List<String> punchDates = new ArrayList<>();
    private AdapterView.OnItemClickListener itemClickListener;
    private boolean showing = false;

    PunchCardCalendarPopup(Context context, AdapterView.OnItemClickListener itemClickListener){
        this.context = context;
        this.itemClickListener = itemClickListener;
    }

    // Returns "yyyy-MM-01,yyyy-MM-<last day>" for the month shifted by monthOffset
    private String buildMonthRange(int monthOffset,int thisyear,int thismonth){
        StringBuilder rangeBuilder = new StringBuilder();
        int year_add = 0;
        int month_add = 0;
        // Folds thismonth+monthOffset into a month from 1 to 12 and a year. A positive multiple of
        // 12 maps to December of the year before the plain quotient: month 11 with offset 1 gives
        // sum 12, so month 12 of thisyear. For zero or negative sums Java's remainder is zero or
        // negative, so 12 is added and a year is dropped: month 1 with offset -1 gives sum 0, so
        // month 12 of thisyear-1, and offset -2 gives sum -1, so month 11 of thisyear-1.
        if((thismonth+monthOffset)>0){
            if((thismonth+monthOffset)%12==0){
                month_add=12;
                year_add=thisyear+(thismonth+monthOffset)/12-1;
            }else{
                month_add=(thismonth+monthOffset)%12;
                year_add=thisyear+(thismonth+monthOffset)/12;
            }
        }else{
            year_add=thisyear-1+(thismonth+monthOffset)/12;
            month_add=(12+(thismonth+monthOffset)%12);
        }
        SpecialCalendar sc=new SpecialCalendar();
        //是否是闰年
        int lastDay=sc.getDaysOfMonth(sc.isLeapYear(year_add), month_add);
        return rangeBuilder.append(year_add).append("-")
                .append(padZero(String.valueOf(month_add))).append("-")
                .append("01").append(",").append(year_add).append("-")
                .append(padZero(String.valueOf(month_add))).append("-")
                .append(lastDay).toString();
    }

    /**
     * The page is shown at once with the date list emptied, and loadPunchRecords fills in the
     * marks when its reply arrives.
     */
    private void showMonth(int monthOffset){
        createGridView();
        if(!punchDates.isEmpty()){
            punchDates.clear();
        }
        adapter = new PunchCardCalendarAdapter(context,monthOffset,year,month,punchDates);
        calendarGrid.setAdapter(adapter);
        updateTitle(monthTitle);

        // The new page is appended after the current one and shown with the left-push animations
        // whichever way the month moved. The old page at index 0 is then removed, so the flipper
        // holds a single child again.
        flipper.addView(calendarPage,flipper.getChildCount());
        flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_left_out));
        flipper.showNext();
        flipper.removeViewAt(0);
        // The range string is split at its comma into the start and end dates that the requests
        // send.
        String range = buildMonthRange(monthOffset,year,month);
        loadPunchRecords(range.split(",")[0],range.split(",")[1]);
    }

    /**
     * Reads the shown year and month from the current adapter, so it must run after the adapter is
     * replaced. The text is the year, 年, the month, 月, and a tab.
     */
    private void updateTitle(TextView textView){
        StringBuffer date = new StringBuffer();
        textView.setText(date.append(adapter.getShowYear()).append("年")
                .append(adapter.getShowMonth()).append("月").append("\t"));
    }

    /**
     * Horizontal flings longer than 120 pixels change the month: right to left (start x greater
     * than end x) moves forward, and left to right moves back.
     */
    private class CalendarFlingListener extends GestureDetector.SimpleOnGestureListener{
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            if (e1.getX() - e2.getX() > 120) {
                monthOffset++;
                showMonth(monthOffset);
            } else if (e1.getX() - e2.getX() < -120) {
                monthOffset--;
                showMonth(monthOffset);
            } else {
                // Shorter flings are not consumed.
                return false;
            }
            return true;
        }
    }

    private void loadPunchRecords(String start, String end){
        // Three requests go out in one call, separated by CRLF, each with the same GUID and date
        // range. The reply array is read by position, so indexes 0, 1 and 2 answer methods 2094,
        // 2104 and 3251 in that order.
        final String param = "guid="+((BaseActivity)context).getGUID() +"&method=2094&iVer=2&dtKSRQ=" +start
                +"&dtJSRQ="+end+"\r\n"
                +"guid="+((BaseActivity)context).getGUID() +"&method=2104&iVer=2&dtKSRQ=" +start
                +"&dtJSRQ="+end+"\r\n"
                +"guid="+((BaseActivity)context).getGUID() +"&method=3251&dtKSRQ=" +start
                +"&dtJSRQ="+end;

        SFAccessQueue.getInstance().setOnJsonCall(context, param, "", true, true, new ISFDataListener(){
            public void handleResponse(JSONArray response) {
                // Emptied before refilling so that no dates from an earlier month remain.
                if(!punchDates.isEmpty()){
                    punchDates.clear();
                }
                // Each block is read only when its Result flag is true. Entries in the first two
                // blocks are objects whose RQ field holds the date.
                if(response.optJSONObject(0).optBoolean("Result")){
                    JSONArray array = null;
                    array = response.optJSONObject(0).optJSONArray("Value");
                    if(array.length()==0){
                    }else {
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.optJSONObject(i);
                            String date = object.optString("RQ");
                            punchDates.add(date);
                        }
                    }
                }
                if(response.optJSONObject(1).optBoolean("Result")){
                    JSONArray array = null;
                    array = response.optJSONObject(1).optJSONArray("Value");
                    if(array.length()==0){
                    }else {
                        for(int i=0;i<array.length();i++){
                            JSONObject object = array.optJSONObject(i);
                            String date = object.optString("RQ");
                            punchDates.add(date);
                        }
                    }
                }
                if(response.optJSONObject(2).optBoolean("Result")){
                    JSONArray array = null;
                    array = response.optJSONObject(2).optJSONArray("Value");
                    if(array.length()==0){
                    }else {
                        // The third block's entries are read as plain strings, not objects.
                        for(int i=0;i<array.length();i++){
                            punchDates.add(array.optString(i));
                        }
                    }

                }

                // The adapter is rebuilt with the monthOffset field as it stands when the reply
                // arrives, together with the dates for the requested range.
                adapter = new PunchCardCalendarAdapter(context,monthOffset,year,month,punchDates);
                calendarGrid.setAdapter(adapter);
                updateTitle(monthTitle);
            }

            @Override
            public void onFailure(int code, String msg) {
                ((BaseActivity)context).toast(msg);
            }

            @Override
            public void onSuccess(Object result) {
                // Casts the generic result to the JSONArray that the handler reads by index.
                handleResponse((JSONArray) result);
            }
        });

    }

    private void createGridView(){
        // Inflates a new, unattached page on every call, so showMonth can hold the old and new
        // pages in the flipper at the same time.
        calendarPage = LayoutInflater.from(context).inflate(R.layout.calendar_deit_gridview,null);
        calendarGrid = (GridView)calendarPage.findViewById(R.id.gv_calendar);
        calendarGrid.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // When the detector reports the event as handled, the grid does not get it.
                // Otherwise the grid handles the touch, and item clicks reach itemClickListener.
                return gestureDetector.onTouchEvent(event);
            }
        });
        calendarGrid.setOnItemClickListener(itemClickListener);
    }

    /**
     * Adds a leading zero to one-character strings only: "3" becomes "03", and "11" stays as it
     * is.
     */
    String padZero(String month) {
        if (month.length() == 1) {
            return "0" + month;
        } else {
            return month;
        }
    }

    /**
     * Builds the popup from scratch on each call. The order matters: the gesture detector exists
     * before createGridView wires touches to it, and the adapter is set before updateTitle reads
     * from it.
     */
    void show(){
        int currentYear = 0;
        int currentMonth = 0;
        int currentDay = 0;
        popupView = LayoutInflater.from(context).inflate(R.layout.popupwindow_date, null);
        ImageView left = (ImageView) popupView.findViewById(R.id.prevMonth);
        ImageView right = (ImageView) popupView.findViewById(R.id.nextMonth);
        monthTitle = (TextView) popupView.findViewById(R.id.currentMonth);
        flipper = (SFViewFlipper) popupView.findViewById(R.id.flipper);
        gestureDetector = new GestureDetector(context,new CalendarFlingListener());
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = (calendar.get(Calendar.MONTH)+1);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        monthOffset = 0;
        currentYear = year;
        currentMonth = month;
        currentDay = day;
        // Clears pages left from an earlier show(). Here the first page is added directly, without
        // animation.
        flipper.removeAllViews();
        // The first adapter gets whatever punchDates holds at this point, and the reply from
        // loadPunchRecords replaces that adapter.
        adapter = new PunchCardCalendarAdapter(context,monthOffset,year,month,punchDates);
        createGridView();
        calendarGrid.setAdapter(adapter);
        flipper.addView(calendarPage,0);
        updateTitle(monthTitle);
        String range = buildMonthRange(monthOffset,currentYear,currentMonth);
        loadPunchRecords(range.split(",")[0],range.split(",")[1]);

        left.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                monthOffset--;
                showMonth(monthOffset);
            }
        });

        right.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                monthOffset++;
                showMonth(monthOffset);
            }
        });
        DialogUtil.showFragment(popupView);
        // This flag is set only here and cleared only in dismiss().
        showing = true;
    }

    boolean isShowing(){
        return showing;
    }

    void dismiss(){
        DialogUtil.removeDialog(popupView);
        showing = false;
    }

    int getMonthOffset(){
        return monthOffset;
    }

    /**
     * Day-of-month captured at the last show(); it does not change with monthOffset.
     */
    int getCurrentDay(){
        return day;
    }

}
