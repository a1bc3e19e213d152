/*
 * Lets the user customize which service modules appear, splitting them between a grid of chosen
 * modules and a grid of modules still available, grouped by category. The chosen list is read
 * locally through DataHelper before the available list is requested from the server.
 * handleModuleList keeps only modules listed in ModuleDefine and not already chosen, and files
 * each under its category. Taps move modules between the two grids while keeping the category map
 * and the visible list in step. Saving writes the chosen list locally, then posts it to the server
 * and closes the screen.
 */
package cn.lanroren.anyhealthee.modules;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.adapter.ModuleAdapter;
import cn.lanroren.anyhealthee.adapter.ModuleChoseAdapter;
import cn.lanroren.anyhealthee.adapter.ModuleTypeAdapter;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFStringUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ModuleActivity extends BaseActivity {
    private ImageView backImage;
    private ImageView saveImage;
    private TextView titleText;
    private ListView gnflList;
    private GridView selectedGrid;
    private GridView chooseGrid;

    private String[] gnflNames;
    private ModuleTypeAdapter typeAdapter;
    private ModuleAdapter moduleAdapter;
    private ModuleChoseAdapter chooseAdapter;

    /**
     * Modules the user has chosen, shown in selectedGrid; this list is what both the local sync
     * and the server save write out.
     */
    private List<HashMap<String, String>> selectedModules;
    /**
     * Visible contents of chooseGrid: a copy of the current category's list in gnflModuleMap, so
     * any move must update both lists.
     */
    private List<HashMap<String, String>> chooseModules;
    /**
     * Modules not yet chosen, one list per category name from R.array.gnfl; lists are pre-created,
     * so lookups by a local category name never return null.
     */
    private HashMap<String, List<HashMap<String, String>>> gnflModuleMap;
    private String currentGnfl;

    /**
     * Must run before loadChooseModules, because handleModuleList filters server results against
     * selectedModules.
     */
    private void loadSelectedModules() {
        selectedModules = DataHelper.queryModule(this, false);

        moduleAdapter = new ModuleAdapter(this, selectedModules, null);
        selectedGrid.setAdapter(moduleAdapter);
    }

    private void loadChooseModules() {
        chooseModules = new ArrayList<HashMap<String, String>>();
        chooseAdapter = new ModuleChoseAdapter(this, chooseModules);
        chooseGrid.setAdapter(chooseAdapter);

        // Takes index 0 as the starting category, so R.array.gnfl must hold at least one name.
        gnflNames = getResources().getStringArray(R.array.gnfl);
        currentGnfl = gnflNames[0];
        typeAdapter = new ModuleTypeAdapter(this, gnflNames);
        typeAdapter.setSelectedPosition(0);
        gnflList.setAdapter(typeAdapter);

        // The map is filled with empty lists before the request is sent, so the asynchronous
        // callback can file modules straight into it.
        gnflModuleMap = new HashMap<String, List<HashMap<String, String>>>();
        for (int i = 0; i < gnflNames.length; i++) {
            List<HashMap<String, String>> modules = new ArrayList<HashMap<String, String>>();
            gnflModuleMap.put(gnflNames[i], modules);
        }

        // 加载可选模块
        SFAccessQueue.getInstance().setOnJsonCall(this,
                "method=1202&sOrgSN=" + Authorize.FWSN, "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleModuleList((JSONObject) result);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        toast(errorMessage);
                    }
                });
    }

    /**
     * Walks the server's "Value" array and keeps a module only if its GKEY appears in
     * ModuleDefine, it is not already chosen, and its GNFL names a local category. If "Value" is
     * missing or a required field such as GNID, MRXS or XYYZ is absent, the exception stops the
     * loop and Load_Error is shown; modules filed before that point stay in the map.
     */
    public void handleModuleList(JSONObject result) {
        try {
            JSONArray moduleArray = result.getJSONArray("Value");
            if (moduleArray != null && moduleArray.length() > 0) {
                List<HashMap<String, String>> defineList = ModuleDefine.getModules();

                boolean include;
                for (int i = 0; i < moduleArray.length(); i++) {
                    // The launch parameters start from the server's GNCS and may have the local
                    // APPCS appended. For example, GNCS "a=1" and APPCS "b=2" give "a=1&b=2".
                    String appcs = moduleArray.getJSONObject(i).optString("GNCS", "");
                    include = false;
                    for (int j = 0; j < defineList.size(); j++) {
                        // Entries keyed "card" never count as a match.
                        if (defineList.get(j).get("GKEY").equals("card")) continue;
                        if (defineList.get(j).get("GKEY")
                                .equals(moduleArray.getJSONObject(i).getString("GKEY"))) {
                            include = true;
                            if (!TextUtils.isEmpty(defineList.get(j).get("APPCS"))) {
                                appcs += "&" + defineList.get(j).get("APPCS");
                            }
                            break;
                        }
                    }
                    if (!include) continue;

                    boolean selected = false; // 不在已经选模块中
                    // A module counts as already chosen only when both GNID and GKEY match. The
                    // server's integer GNID is compared as a string, so 7 matches "7".
                    for (int j = 0; j < selectedModules.size(); j++) {
                        if (selectedModules.get(j).get("GNID")
                                .equals(String.valueOf(moduleArray.getJSONObject(i).getInt("GNID")))
                                && selectedModules.get(j).get("GKEY")
                                .equals(moduleArray.getJSONObject(i).getString("GKEY"))) {
                            selected = true;
                            break;
                        }
                    }
                    if (selected) continue;

                    // 放到对应分类中
                    List<HashMap<String, String>> tempList =
                            gnflModuleMap.get(moduleArray.getJSONObject(i).getString("GNFL"));
                    // Modules whose GNFL is not a local category cannot be shown, so they are skipped.
                    if (tempList == null) continue;

                    HashMap<String, String> module = new HashMap<String, String>();
                    module.put("GNID", String.valueOf(moduleArray.getJSONObject(i).getInt("GNID")));
                    module.put("GNFL", moduleArray.getJSONObject(i).optString("GNFL", ""));
                    module.put("GKEY", moduleArray.getJSONObject(i).optString("GKEY", ""));
                    module.put("GNMC", moduleArray.getJSONObject(i).optString("GNMC", ""));
                    module.put("GNMS", moduleArray.getJSONObject(i).optString("GNMS", ""));
                    module.put("ICON", moduleArray.getJSONObject(i).optString("ICON", ""));
                    module.put("YLTP", moduleArray.getJSONObject(i).optString("YLTP", ""));
                    module.put("GNCS", appcs);
                    module.put("GXCS", moduleArray.getJSONObject(i).optString("GXCS", ""));
                    // Booleans are stored as "1" or "0" because every value in the module map is a
                    // String.
                    module.put("MRXS", moduleArray.getJSONObject(i).getBoolean("MRXS") ? "1" : "0");
                    module.put("XYYZ", moduleArray.getJSONObject(i).getBoolean("XYYZ") ? "1" : "0");
                    // SORT keeps the module's index in the server array, so skipped entries leave
                    // gaps in the numbering.
                    module.put("SORT", String.valueOf(i));
                    module.put("SELECT", selected ? "1" : "0");

                    tempList.add(module);
                }
            }
            // Fills the grid for the current category once, after all modules have been filed; an
            // empty "Value" array shows an empty grid.
            chooseModules.addAll(gnflModuleMap.get(currentGnfl));
            chooseAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            toast(R.string.Load_Error);
        }
    }

    /**
     * Sends the chosen modules as JSON under method 1204. The JSON is URL-encoded so that
     * characters such as '&' and '=' inside it do not split the query string.
     */
    private void saveModules() {
        StringBuilder url = new StringBuilder("guid=");
        try {
            url.append(getGUID());
            url.append("&method=1204");
            url.append("&iPZLX=" + Constant.PZLX_1);
            url.append("&sJson=" + URLEncoder.encode(SFStringUtil.hashMapLstToJson(selectedModules), "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        SFAccessQueue.getInstance().setOnJsonCall(this, url.toString(), "", true, true,
                new ISFDataListener() {
                    @Override
                    public void onSuccess(Object result) {
                        handleSaveResult((JSONObject) result);
                    }

                    @Override
                    public void onFailure(int errorCode, String errorMessage) {
                        toast(getString(R.string.Save_Error) + ":" + errorMessage);
                    }
                });
    }

    /**
     * The result content is not inspected; any successful response shows the success message.
     */
    public void handleSaveResult(JSONObject result) {
        toast(R.string.Customer_Module_Success);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtil.onActivityCreateSetTheme(this);
        setContentView(R.layout.activity_module);

        setImmerseLayout(findViewById(R.id.relTitleLay));

        backImage = (ImageView) findViewById(R.id.imgBack);
        backImage.setBackgroundResource(R.drawable.bg_selector_back);
        backImage.setOnClickListener(clickListener);

        saveImage = (ImageView) findViewById(R.id.imgOpe);
        saveImage.setBackgroundResource(R.drawable.bg_selector_save);
        saveImage.setOnClickListener(clickListener);

        titleText = (TextView) findViewById(R.id.txtTitle);
        titleText.setText(R.string.Customized);

        gnflList = (ListView) findViewById(R.id.lvGNFL);
        gnflList.setDividerHeight(0);
        gnflList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Switching category replaces the visible list with a copy of that category's
                // stored list.
                currentGnfl = gnflNames[position];

                chooseModules.clear();
                chooseModules.addAll(gnflModuleMap.get(currentGnfl));
                chooseAdapter.notifyDataSetChanged();

                typeAdapter.setSelectedPosition(position);
                // Invalidating the type list makes it redraw, so the highlighted row follows the
                // new selected position.
                typeAdapter.notifyDataSetInvalidated();
            }
        });

        selectedGrid = (GridView) findViewById(R.id.gvSelModule);
        selectedGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // position is final so the dialog callback, which runs later, can read it.
                DialogUtil.showAlertDialog(ModuleActivity.this,
                        R.mipmap.ic_launcher, getResources().getString(R.string.app_name),
                        getResources().getString(R.string.Delete_Service_Confirm),
                        false, true, true, new AlertDialogFragment.DialogOnClickListener() {

                            @Override
                            public void onPositiveClick() {
                                HashMap<String, String> module = selectedModules.get(position);
                                // The removed module goes back into its own category. It is also
                                // appended to the visible grid only when that category is the one
                                // on screen; otherwise it appears the next time that category is
                                // selected.
                                if (currentGnfl.equals(module.get("GNFL"))) {
                                    gnflModuleMap.get(currentGnfl).add(module);
                                    chooseModules.add(module);
                                    chooseAdapter.notifyDataSetChanged();
                                } else {
                                    gnflModuleMap.get(module.get("GNFL")).add(module);
                                }
                                selectedModules.remove(position);
                                moduleAdapter.notifyDataSetInvalidated();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });

        chooseGrid = (GridView) findViewById(R.id.gvChooseGN);
        chooseGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped module must leave both the visible list and its category's stored
                // list, or it would come back when the category is selected again.
                HashMap<String, String> newModule = chooseModules.get(position);
                selectedModules.add(newModule);
                chooseModules.remove(newModule);
                gnflModuleMap.get(newModule.get("GNFL")).remove(newModule);

                chooseAdapter.notifyDataSetChanged();
                moduleAdapter.notifyDataSetChanged();
            }
        });

        // Order matters: the chosen list must exist before the available modules are filtered
        // against it.
        loadSelectedModules();
        loadChooseModules();

    }

    /**
     * Both buttons close the screen. Only the save button first syncs the chosen list locally and
     * then sends it to the server; the back button drops unsaved changes.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imgBack:
                case R.id.imgOpe:
                    if (v.getId() == R.id.imgOpe) {
                        DataHelper.syncModule(ModuleActivity.this, selectedModules, false);
                        saveModules();
                    }
                    finish();
                    break;
            }
        }
    };

}
