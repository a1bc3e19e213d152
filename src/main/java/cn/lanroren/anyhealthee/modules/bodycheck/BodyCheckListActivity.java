/*
 * Shows a paged list of body-check records and acts on each row according to its CLJG value.
 * onResume and a header pull reload from row 0, while a footer pull appends the next 10 rows
 * starting at list.size(). Both go through requestList, whose reply bindList copies into the list
 * shared with BodyCheckListAdapter. Row buttons, whose tag holds the row position, archive, edit,
 * delete or view photos. Archiving first asks method 3336 about GDSF, then either submits method
 * 3337 or hands the GDSF JSON to BodyCheckAskForActivity.
 */
package cn.lanroren.anyhealthee.modules.bodycheck;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.BodyCheckListAdapter;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;
import cn.lanroren.control.pulltorefresh.PullToRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BodyCheckListActivity extends BaseActivity implements PullToRefreshView.OnFooterRefreshListener,
                                                                   PullToRefreshView.OnHeaderRefreshListener {
    private PullToRefreshView pullToRefreshView;
    private BodyCheckListAdapter adapter;
    /**
     * One map per row, built by bindList with keys SCID, BGMC, CLJG, CLJG_Text, SCSJ and, when
     * present, CLSJ, ZPLIST (as JSON text) and ZPCOUNT. The adapter holds this same instance.
     */
    private List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
    /**
     * Last reply received by requestList; bindList reads its Value array.
     */
    private JSONObject resultObj;
    private final int REQUESTCODE = 0;
    /**
     * Offset of the next page request: 0 for a reload, and the current row count for a footer
     * pull.
     */
    private int startRowIndex = 0;
    /**
     * These three lists are filled in lockstep for the photo viewer, one entry per ZPLIST element
     * at the same index in each.
     */
    private List<String> list_local = new ArrayList<>();
    private List<String> list_onlineUrl = new ArrayList<>();
    private List<String> list_onlineFile = new ArrayList<>();

    private View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is parsed as an int and used as an index into list, so it must be a row
            // position.
            int pos = Integer.parseInt(v.getTag().toString());
            // CLJG is read as an Integer from the row map. A null value from opt is treated as 0,
            // which matches no status.
            Object cljgValue = list.get(pos).get("CLJG");
            int cljg = cljgValue instanceof Integer ? (Integer) cljgValue : 0;
            switch (v.getId()) {

                case R.id.btnGD:
                    // SCID is cast straight to int, so it must be stored as an Integer in the row
                    // map.
                    int scid = (int) list.get(pos).get("SCID");
                    // Only CLJG 1 goes on to the archive check. Values 2 to 5 show a status toast,
                    // and any other value does nothing.
                    switch (cljg) {

                        case 1:
                            handleSubmit(scid);
                            break;
                        case 2:
                        case 3:
                            toast(R.string.BodyCheck_CLJG2and3);
                            break;

                        case 4:
                            toast(R.string.BodyCheck_CLJG4);
                            break;
                        case 5:
                            toast(R.string.BodyCheck_CLJG5);
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.btnEdit:
                    // Values 2 to 4 show a toast. Only 1 and 5 open the editor, with SCID
                    // converted to a String. Any other value does nothing.
                    switch (cljg) {

                        case 2:
                        case 3:
                            toast(R.string.BodyCheck_CLJG2and3);
                            break;

                        case 4:
                            toast(R.string.BodyCheck_CLJG4);
                            break;
                        default:
                            break;
                    }
                    if (cljg == 1 || cljg == 5) {

                        Intent intent = new Intent();
                        intent.putExtra("SCID", list.get(pos).get("SCID").toString());
                        intent.setClass(BodyCheckListActivity.this, BodyCheckTakeActivity.class);
                        // Returning from the editor triggers onResume, which reloads the list, so
                        // no result handling is needed to refresh it.
                        startActivityForResult(intent, REQUESTCODE);
                    }
                    break;
                case R.id.btnDel:
                    // Deletion is offered, after confirmation, only for CLJG 1, 4 or 5. Every
                    // other value, including a missing one (read as 0), gets the 2-and-3 toast.
                    if (cljg == 1 || cljg == 4 || cljg == 5)
                        DialogUtil.showAlertDialog(BodyCheckListActivity.this, R.mipmap.ic_launcher,
                            getResources().getString(R.string.app_name),
                            getResources().getString(R.string.Delete_Confirm), false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    deleteRecord(pos);
                                }

                                @Override
                                public void onNegativeClick() {

                                }
                            });
                    else
                        toast(R.string.BodyCheck_CLJG2and3);
                    break;
                case R.id.btnLook:
                    // Clearing is keyed on list_onlineFile alone because all three lists are
                    // filled together and so are empty together.
                    if (!list_onlineFile.isEmpty()) {
                        list_local.clear();
                        list_onlineFile.clear();
                        list_onlineUrl.clear();
                    }
                    Intent intent = new Intent(BodyCheckListActivity.this, ViewIMGAty.class);
                    intent.putExtra("Guid", getGUID());

                    try {
                        // ZPLIST was stored as JSON text by bindList and is re-parsed here. For
                        // ["a.jpg","b.jpg"], LocalPath is ["",""], MediaID is [a.jpg, b.jpg], and
                        // each UrlPath is HTTP_URL plus "?act=down&guid=…&sFile=" and the name. A
                        // row without ZPLIST sends three empty arrays.
                        if (list.get(pos).containsKey("ZPLIST")) {
                            JSONArray jsonArray = new JSONArray(list.get(pos).get("ZPLIST").toString());
                            for (int i = 0; i < jsonArray.length(); i++) {
                                list_local.add("");
                                list_onlineFile.add(jsonArray.get(i).toString());
                                list_onlineUrl.add(Constant.HTTP_URL + "?act=down" + "&guid=" + getGUID() + "&sFile=" + jsonArray.get(i).toString());
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    String local_files[] = list_local.toArray(new String[0]);
                    intent.putExtra("LocalPath", local_files);
                    intent.putExtra("UrlPath", list_onlineUrl.toArray(new String[0]));
                    intent.putExtra("MediaID", list_onlineFile.toArray(new String[0]));
                    intent.putExtra("ImageIndex", 0);
                    startActivity(intent);
            }
        }
    };

    private View.OnClickListener titleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The back button closes the list. The add button opens the editor without an SCID, so
            // the editor starts a new record.
            if (v.getId() == R.id.imgBack) {
                finish();
            } else if (v.getId() == R.id.imgOpe) {
                Intent intent = new Intent();
                intent.setClass(BodyCheckListActivity.this, BodyCheckTakeActivity.class);
                startActivityForResult(intent, REQUESTCODE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);//动态加载主题资源,必须放在setContentView之前
        setContentView(R.layout.activity_bodychecklist);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        ImageView imgBack = (ImageView) findViewById(R.id.imgBack);
        imgBack.setOnClickListener(titleClickListener);
        TextView titleView = (TextView) findViewById(R.id.txtTitle);
        titleView.setText(R.string.BodyCheck_Upload_title);
        ImageView imgOpe = (ImageView) findViewById(R.id.imgOpe);
        imgOpe.setBackgroundResource(R.drawable.img_selector_add);
        imgOpe.setOnClickListener(titleClickListener);
        LinearLayout lLayoutEmpty = (LinearLayout) findViewById(R.id.lLayoutempty);
        ListView listlv = (ListView) findViewById(R.id.lvBodyChecklst);
        // The adapter shares the list instance, so mutating list and then calling
        // notifyDataSetChanged is enough to redraw the rows.
        adapter = new BodyCheckListAdapter(this, list, myClickListener);
        listlv.setAdapter(adapter);
        // The empty layout shows whenever the adapter has no rows, including the moment between a
        // reload's clear and its reply.
        listlv.setEmptyView(lLayoutEmpty);
        pullToRefreshView = (PullToRefreshView) findViewById(R.id.BodyCheckRefreshView);
        pullToRefreshView.setOnHeaderRefreshListener(this);
        pullToRefreshView.setOnFooterRefreshListener(this);
    }

    //将需要显示的检查结果列表传入ui填充
    private void bindList() {
        // Only appends to the list; reloadList clears the list beforehand when a fresh start is
        // needed.
        JSONArray resultArray = null;
        try {
            // getJSONArray throws if Value is missing, and the catch then leaves the list
            // unchanged.
            resultArray = resultObj.getJSONArray("Value");

            if (resultArray != null && resultArray.length() > 0) {
                for (int i = 0; i < resultArray.length(); i++) {
                    HashMap<String, Object> itemMap = new HashMap<String, Object>();
                    // SCID and SCSJ use get, so a row missing either one throws and ends the loop,
                    // keeping the rows already added. BGMC defaults to "" and CLJG or CLJG_Text
                    // may be null.
                    itemMap.put("SCID", resultArray.getJSONObject(i).get("SCID"));
                    itemMap.put("BGMC", resultArray.getJSONObject(i).has("BGMC") ? resultArray.getJSONObject(i).get("BGMC") : "");
                    itemMap.put("CLJG", resultArray.getJSONObject(i).opt("CLJG"));
                    itemMap.put("CLJG_Text", resultArray.getJSONObject(i).opt("CLJG_Text"));
                    itemMap.put("SCSJ", resultArray.getJSONObject(i).get("SCSJ"));
                    if (resultArray.getJSONObject(i).has("CLSJ")) {
                        itemMap.put("CLSJ", resultArray.getJSONObject(i).get("CLSJ"));
                    }
                    // The photo array is kept as text plus its length, which is what the row map
                    // and the photo viewer use.
                    if (resultArray.getJSONObject(i).has("ZPLIST")) {
                        JSONArray imgArray = resultArray.getJSONObject(i).getJSONArray("ZPLIST");
                        itemMap.put("ZPLIST", imgArray.toString());
                        itemMap.put("ZPCOUNT", imgArray.length());
                    }
                    list.add(itemMap);
                }
            } else { //result返回数据大小为0,说明没有数据了 或者加载出错,故提示
                // An empty page only toasts when rows are already shown. An empty first page
                // relies on the empty view instead.
                if (list.size() > 0) {
                    toast(R.string.AllLoad);
                }
            }
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    //刷新处理,清空列表,并从头开始获取,每次获取10条
    private void reloadList() {

        // The rows are cleared before the request is sent, so the list stays empty until the reply
        // arrives or fails.
        startRowIndex = 0;
        if (!list.isEmpty()) {
            list.clear();
        }
        String Url = "method=3331" + "&startRowIndex=" + startRowIndex + "&maximumRows=10";
        requestList("3331", Url, true);

    }

    /**
     *
     * @param optionCode 接口方法号
     * @param Url        接口参数
     * @param showDialog 是否显示加载提示框
     */

    private void requestList(String optionCode, String Url, boolean showDialog) {
        // Only reloadList asks for the progress dialog; footer pulls load silently.
        if (showDialog) {
            DialogUtil.showProgressDialog(this, R.anim.progress_circular, getResources().getString(R.string.Loading));
        }
        // The guid is appended here, so callers pass their parameters without it.
        Url += "&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, Url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                // Both the success and failure paths close the dialog and end any footer pull,
                // whichever caller made the request.
                DialogUtil.removeDialog(BodyCheckListActivity.this);
                pullToRefreshView.onFooterRefreshComplete();
                resultObj = result;


                try {
                    // When Result is false the server's Message is shown and no rows are added,
                    // but the adapter is still notified.
                    if (resultObj.getBoolean("Result")) {
                        bindList();
                    } else {
                        toast(resultObj.optString("Message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errCode, String errStr) {
                DialogUtil.removeDialog(BodyCheckListActivity.this);
                pullToRefreshView.onFooterRefreshComplete();
                toast(errStr);
            }
        });

    }

    /**
     *
     * @param position 删除指定列表项记录
     */
    private void deleteRecord(final int position) {
        // The position is captured when the user confirms. On a successful reply, whose body is
        // not read, that row is removed locally without a reload, so deleting row 2 of 5 shifts
        // rows 3 and 4 down by one.
        String url = "method=3334" + "&iSCID=" + list.get(position).get("SCID").toString() + "&guid=" + getGUID();
        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                list.remove(position);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errCode, String errStr) {
                toast(errStr);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to this screen, including from the editor and the apply screen, so
        // the list always starts again from row 0.
        reloadList();
    }

    @Override
    public void onHeaderRefresh(PullToRefreshView view) {
        // After a one-second delay this reloads and ends the header animation straight away,
        // without waiting for the reply.
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                reloadList();
                pullToRefreshView.onHeaderRefreshComplete();
            }
        }, 1000);
    }

    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        pullToRefreshView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The next page starts after the rows already held. With 20 rows, it asks for
                // startRowIndex 20 and maximumRows 10.
                startRowIndex = list.size();
                String Url = "method=3331" + "&startRowIndex=" + startRowIndex + "&maximumRows=10";
                // The footer completes when the reply arrives, in requestList.
                requestList("3331", Url, false);
            }
        }, 1000);
    }

    //列表进行归档之前,若无申请权限,转入申请权限页面
    private void handleSubmit(final int scid) {
        // The reply must hold a GDSF object; getJSONObject throws if it is absent, and the catch
        // then does nothing further.
        String Url = "method=3336&iSCID=" + scid + "&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(this, Url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                try {
                    JSONObject resultObj = result.getJSONObject("GDSF");
                    if (resultObj.getBoolean("Result")) {
                        submitToArchive(scid);
                    } else {
                        // Passes the GDSF JSON as text, FWLB 1 and SCID as an int, matching the
                        // extras that BodyCheckAskForActivity reads for its GDSF case.
                        Intent intent = new Intent(BodyCheckListActivity.this, BodyCheckAskForActivity.class);
                        intent.putExtra("GDSF", resultObj.toString());
                        intent.putExtra("FWLB", 1);
                        intent.putExtra("SCID", scid);
                        startActivity(intent);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);
            }

            @Override
            public void onFailure(int errCode, String errStr) {
                toast(errStr);
            }
        });
    }

    //提交归档
    private void submitToArchive(final int scid) {
        // This is the same request as the apply screen's submitGdApply, but this screen stays open
        // after moving to the archive.
        String url = "method=3337&iSCID=" + scid + "&guid=" + getGUID();

        SFAccessQueue.getInstance().setOnJsonCall(this, url, "", true, true, new ISFDataListener() {
            public void handleResult(JSONObject result) {
                toast(R.string.Bodycheck_Success_DZH);
                gotoActivity(BodyCheckArchiveActivity.class);
            }

            @Override
            public void onSuccess(Object result) {
                handleResult((JSONObject) result);

            }

            @Override
            public void onFailure(int errCode, String errStr) {
                toast(getResources().getString(R.string.Bodycheck_Error_DZH) + ":" + errStr);
            }
        });
    }
}
