/*
 * Shows the user's reminders as titled groups in a list, fetched from the server with method 2131.
 * The add icon in the title bar opens AlarmAddActivity empty, and tapping a reminder opens it
 * prefilled with that reminder's fields. onCreate hands the shared groups list to AlarmTypeAdapter
 * before the first load, so each load only refills groups and notifies the adapter. loadAlarms
 * drops records whose TXBZ is 3 and sorts the rest into up to three groups by the letters in TXZQ.
 * Both launches use request code 0, and onActivityResult reloads only when the returned extras
 * carry IsRefresh equal to 1.
 */
package cn.lanroren.anyhealthee.me.alarm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.AlarmTypeAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.model.AlarmGroup;
import cn.lanroren.anyhealthee.model.AlarmItem;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.DialogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description：通知设置
 */
public class AlarmSettingActivity extends BaseActivity {

    private ImageView backImage;
    private TextView titleText;
    private ImageView addImage;

    private ListView notifiList;
    private List<AlarmGroup> groups;
    private AlarmTypeAdapter adapter;
    private TextView emptyText;

    /**
     * Request code for both launches of AlarmAddActivity; onActivityResult matches it with the
     * literal case 0, so the two values must stay equal.
     */
    private final int requestCode = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_alarmsetting);

        setImmerseLayout(findViewById(R.id.relTitleLay));
        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setOnClickListener(clickListener);
        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Notificationsetting);
        addImage = (ImageView) findViewById(R.id.imgOpe);
        addImage.setOnClickListener(clickListener);
        addImage.setBackgroundResource(R.drawable.bg_selector_add);

        notifiList = (ListView) findViewById(R.id.lvNotifi);
        groups = new ArrayList<AlarmGroup>();
        // groups is handed to the adapter here and is never reassigned afterwards; loadAlarms only
        // clears and refills it in place and then calls notifyDataSetChanged.
        adapter = new AlarmTypeAdapter(this,groups,itemClickListener);
        notifiList.setAdapter(adapter);


        emptyText = (TextView) findViewById(R.id.txtlstempty);
        // Set before the first load so the list shows emptyText whenever groups is empty,
        // including when the server returns no reminders.
        notifiList.setEmptyView(emptyText);


        loadAlarms();
    }

    /**
     * Assigned as a field initializer, so it already exists when onCreate attaches it; the same
     * holds for itemClickListener, which onCreate passes to the adapter.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                Intent intent = new Intent(AlarmSettingActivity.this, AlarmAddActivity.class);
                startActivityForResult(intent, requestCode);
            }
        }
    };



    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long rowId) {



            // The row id is used as the group index and position as the index inside that group's
            // list; rowId 1 with position 2 opens the third reminder of the second non-empty
            // group.
            AlarmItem itemData = groups.get((int)rowId).getNotifis().get(position);
            Intent intent = new Intent(AlarmSettingActivity.this, AlarmAddActivity.class);
            // TXID and TXLX are sent as strings, while content, cycle and time keep their string
            // values; editing uses the same request code as adding.
            intent.putExtra("TXID", String.valueOf(itemData.getTXID()));
            intent.putExtra("TXLX", String.valueOf(itemData.getTXLX()));
            intent.putExtra("TXNR", itemData.getTXNR());
            intent.putExtra("TXZQ", itemData.getTXZQ());
            intent.putExtra("TXSJ", itemData.getTXSJ());
            startActivityForResult(intent, requestCode);
        }
    };


    /**
     * 加载闹钟
     */
    private void loadAlarms() {
        // Every call is a full reload: groups is rebuilt from the server reply and is not merged
        // with earlier data.
        String params = "method=2131&guid=" + getGUID();
        DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        SFAccessQueue.getInstance().setOnJsonCall(this, params, "", true, true, new ISFDataListener() {
            @Override
            public void onSuccess(Object dataObject) {
                JSONObject objJson = (JSONObject) dataObject;
                try {
                    // getJSONArray throws JSONException when Value is missing, which leads to the
                    // catch below and a Load_Error toast.
                    JSONArray array = objJson.getJSONArray("Value");
                    if (array != null && array.length() > 0) {
                        List<AlarmItem> dayData = new ArrayList<AlarmItem>();
                        List<AlarmItem> onooccurrenceData = new ArrayList<AlarmItem>();
                        List<AlarmItem> customeronomaldData = new ArrayList<AlarmItem>();
                        // groups is cleared before parsing, so if a JSONException is thrown
                        // partway through the loop, the list is already empty and the notify in
                        // the catch shows the empty view.
                        groups.clear();

                        for (int i = 0; i < array.length(); i++) {

                            JSONObject json = array.getJSONObject(i);
                            // Records with TXBZ equal to 3 are skipped and never shown.
                            if ( json.getInt("TXBZ") !=3) {

                                AlarmItem item = new AlarmItem();
                                item.setTXID(json.getInt("TXID"));
                                item.setTXLX(json.getInt("TXLX"));
                                item.setTXNR(json.getString("TXNR"));
                                item.setTXZQ(json.getString("TXZQ"));
                                item.setTXSJ(json.getString("TXSJ"));
                                item.setGXSJ(json.getString("GXSJ"));

                                // O is checked before M. A TXZQ containing O goes to the Type1
                                // group even if it also contains M, one containing M but no O goes
                                // to Type3, and one with neither goes to the Type2 day group.
                                if (item.getTXZQ().indexOf("O") != -1) {
                                    onooccurrenceData.add(item);
                                } else if (item.getTXZQ().indexOf("M") != -1) {
                                    customeronomaldData.add(item);
                                } else {
                                    dayData.add(item);
                                }
                            }
                        }
                        // Groups are appended in the fixed order Type1, Type2, Type3, and an empty
                        // group is left out, so group indices shift; with no O-cycle reminders the
                        // day group becomes index 0.
                        if(onooccurrenceData.size()>0){
                            AlarmGroup group = new AlarmGroup();
                            group.setGroupName(getResources().getText(R.string.Notification_Display_Type1).toString());
                            group.setNotifis(onooccurrenceData);
                            groups.add(group);
                        }
                        if(dayData.size()>0){
                            AlarmGroup group = new AlarmGroup();
                            group.setGroupName(getResources().getText(R.string.Notification_Display_Type2).toString());
                            group.setNotifis(dayData);
                            groups.add(group);
                        }

                        if(customeronomaldData.size()>0){
                            AlarmGroup group = new AlarmGroup();
                            group.setGroupName(getResources().getText(R.string.Notification_Display_Type3).toString());
                            group.setNotifis(customeronomaldData);
                            groups.add(group);
                        }
                    } else {
                        groups.clear();
                    }
                    // Runs for both a filled and an empty reply, so the list and its empty view
                    // always reflect the latest groups.
                    adapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    adapter.notifyDataSetChanged();
                    toast(R.string.Load_Error);
                } finally {
                    // Removes the progress dialog shown at the start, whether parsing succeeds or
                    // throws.
                    DialogUtil.removeDialog(AlarmSettingActivity.this);
                }

            }

            @Override
            public void onFailure(int resultCode, String message) {
                DialogUtil.removeDialog(AlarmSettingActivity.this);
                toast(message);
            }

        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            case 0:
                // Reloads only when the editor returned data with IsRefresh set to 1; a null
                // result intent or any other IsRefresh value leaves the list unchanged.
                if(data!=null && data.getExtras().getInt("IsRefresh", 0) == 1) {
                    loadAlarms();
                }

                break;


            default:
                break;
        }


    }
}
