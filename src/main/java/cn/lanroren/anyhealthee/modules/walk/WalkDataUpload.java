/*
 * Uploads pedometer history to a server as one request per day, and keeps the sync state in a
 * ShareUtil preference store named "SFAnyhealthEE". synchStepData decides whether to run, picks
 * the days to send, gets each query string from buildUploadParams and queues it on SFAccessQueue.
 * The listeners then update the stored keys "synchto", "lastodaysynchtime" and
 * "lasthistorysynchtime". The run counter and "lastsynchtime" are written before any request is
 * queued.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.pedometer.DataManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class WalkDataUpload {

    /**
     * Returns an empty string when getHistoryData has nothing for queryDay; the caller treats that
     * empty result as "no data for this day". Otherwise it fills a query string from the twelve
     * summary values in fixed index order.
     */
    private static String buildUploadParams(DataManager dataManager,String queryDay,String guid,boolean isUploadSpecData){
        StringBuilder sbParams = new StringBuilder("");
        float[] data = dataManager.getHistoryData(queryDay);
        if (data != null){
            sbParams.append("method=3122");
            sbParams.append("&guid=");
            sbParams.append(guid);
            sbParams.append("&dtCLSJ=");
            sbParams.append(queryDay);
            sbParams.append("&iSBLX=");
            sbParams.append(50);
            sbParams.append("&iSJBS=");
            sbParams.append((int)data[0]);
            sbParams.append("&iBXJL=");
            sbParams.append((int)data[1]);
            sbParams.append("&dblRLXH=");
            sbParams.append(data[2]);
            sbParams.append("&dblBMR=");
            sbParams.append(data[3]);
            sbParams.append("&iHDSJ=");
            // The cast binds before the multiply, so a stored 12.7 gives 12*60 = 720. The same
            // holds for indices 4 to 9.
            sbParams.append((int)data[4]*60);
            sbParams.append("&iKXSJ=");
            sbParams.append((int)data[5]*60);
            sbParams.append("&iZCHD=");
            sbParams.append((int)data[6]*60);
            sbParams.append("&iZCKX=");
            sbParams.append((int)data[7]*60);
            sbParams.append("&iYXSJ=");
            sbParams.append((int)data[8]*60);
            sbParams.append("&iZCYX=");
            sbParams.append((int)data[9]*60);
            sbParams.append("&dblHDXH=");
            sbParams.append(data[10]);
            sbParams.append("&dblKXXH=");
            sbParams.append(data[11]);
            // Each row of specData feeds six parallel comma lists. Column 0 goes to aiHDZT,
            // columns 1 and 2 are multiplied by 60 into aiKSSJ and aiJSSJ, columns 3 and 4 go to
            // aiSJBS and aiBXJL, and column 5 is kept as a float in adblRLXH.
            if (isUploadSpecData){
                StringBuilder sbKSSJ= new StringBuilder();
                StringBuilder sbJSSJ = new StringBuilder();
                StringBuilder sbHDZT= new StringBuilder();
                StringBuilder sbSJBS = new StringBuilder();
                StringBuilder sbBXJL = new StringBuilder();
                StringBuilder sbRLXH = new StringBuilder();
                //上传特殊数据
                float[][] specData = dataManager.getHistorySpec(queryDay);
                if (specData != null && specData.length>0) {
                    for (int i = 0;i<  specData.length;i++)
                    {
                        sbKSSJ.append((int)specData[i][1]*60);sbKSSJ.append(",");sbJSSJ.append((int)specData[i][2]*60);sbJSSJ.append(",");
                        sbHDZT.append((int)specData[i][0]);sbHDZT.append(",");sbSJBS.append((int)specData[i][3]);sbSJBS.append(",");
                        sbBXJL.append((int)specData[i][4]);sbBXJL.append(",");sbRLXH.append(specData[i][5]);sbRLXH.append(",");
                    }
                }

                // An empty start list means there were no rows, so all six array fields are left
                // out. Otherwise each list loses its trailing comma: rows with column 1 equal to 3
                // and 5 give aiKSSJ=180,300.
                if (!TextUtils.isEmpty(sbKSSJ.toString())) {
                    sbParams.append("&aiKSSJ=");sbParams.append(sbKSSJ.toString().substring(0, sbKSSJ.length() - 1));
                    sbParams.append("&aiJSSJ=");sbParams.append(sbJSSJ.toString().substring(0, sbJSSJ.length() - 1));
                    sbParams.append("&aiHDZT=");sbParams.append(sbHDZT.toString().substring(0, sbHDZT.length() - 1));
                    sbParams.append("&aiSJBS=");sbParams.append(sbSJBS.toString().substring(0, sbSJBS.length() - 1));
                    sbParams.append("&aiBXJL=");sbParams.append(sbBXJL.toString().substring(0, sbBXJL.length() - 1));
                    sbParams.append("&adblRLXH=");sbParams.append(sbRLXH.toString().substring(0, sbRLXH.length() - 1));
                }
            }
        }
        return sbParams.toString();
    }

    /**
     * With isOrderSyn false the hour gate is skipped and the sync always runs, as long as there is
     * a connection.
     */
    public static void synchStepData(Context context,boolean isOrderSyn,boolean isUploadSpecData){

        final  DataManager dataManager = DataManager.getInstance(context);
        final ShareUtil shUtil = new ShareUtil(context,"SFAnyhealthEE");

        boolean isSynch = true;
        if (isOrderSyn) {
            Calendar c0 = Calendar.getInstance();
            Calendar c1 = Calendar.getInstance();
            String lastsynchtime = shUtil.getStringValue("lastsynchtime", "2014-10-01 00:00:00");
            c1.setTime(SFDateUtil.getDateByFormat(lastsynchtime, "yyyy-MM-dd HH:mm:ss"));
            long v = c0.getTimeInMillis() - c1.getTimeInMillis();
            // Integer division counts whole hours since the last run, so a gap of 59 minutes gives
            // 0 and the sync is skipped. If no run was ever stored, the default date is used, so
            // the first run passes.
            if (v / (1 * 60 * 60 * 1000) < 1) {
                isSynch = false;
            }
        }

        if (isSynch){
            // Returns before any preference is written, so an offline attempt does not restart the
            // one-hour gate.
            if (!SFMobileUtil.isConn(context)) {
                Toast.makeText(context, R.string.Net_message,Toast.LENGTH_SHORT).show();
                return;
            }

            // The counter and the timestamp are saved before the requests go out. An ordered call
            // within the next hour is therefore skipped even if every request of this run fails.
            shUtil.setIntValue("synccount",shUtil.getIntValue("synccount",0)+1);
            //保存当前时间作为最后一次同步时间
            shUtil.setStringValue("lastsynchtime",
                    SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));

            //获取最后一次数据同步时间
            String lastUpDay = shUtil.getStringValue("synchto", "2014-10-01");
            //获取所有历史数据具有数据的日期
            String[] days = dataManager.getHistoryDay();

            Calendar cToday = Calendar.getInstance();
            // Formatting and parsing again cuts the time to midnight. Only the date string of
            // cToday is used below.
            cToday.setTime(SFDateUtil.getDateByFormat(SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd"), "yyyy-MM-dd"));
            //生成上传相关参数
            List<String> arrParams = new ArrayList<String>();
            List<String> arrDays = new ArrayList<String>();

            String todayParams=null;

            if (days != null){
                for (int i = 0;i<days.length;i++){
                    String theDay = days[i];
                    // Today's upload is built without the detail arrays and kept out of arrDays,
                    // so its result never moves "synchto".
                    if (SFDateUtil.getStringByFormat(cToday.getTime(), "yyyy-MM-dd").equals(theDay)) {
                        //当前天（这是一个特殊的值，只同步头数据，保证不漏传数据）
                        todayParams = buildUploadParams(dataManager,theDay,shUtil.getStringValue("guid",""),false);
                    }
                    else if (TextUtils.isEmpty(lastUpDay) || SFDateUtil.getDateByFormat(theDay, "yyyy-MM-dd").compareTo(SFDateUtil.getDateByFormat(lastUpDay, "yyyy-MM-dd")) >= 0 ) {
                        //非当前天以前的日期，根据同步时间记录，决定是否上传
                        String params = buildUploadParams(dataManager,theDay,shUtil.getStringValue("guid",""),false);
                        // The first build only checks that the day has data. The request actually
                        // queued is built again with the detail arrays included.
                        if (!TextUtils.isEmpty(params)) {
                            arrParams.add(buildUploadParams(dataManager,theDay,shUtil.getStringValue("guid",""),true));
                            arrDays.add(theDay);
                        }
                    }
                }

                // A success only stamps "lastodaysynchtime". A failure changes nothing, and today
                // is sent again on the next run.
                if (!TextUtils.isEmpty(todayParams)) {
                    SFAccessQueue.getInstance().setOnJsonCall(context, todayParams, "", true,false, new ISFDataListener(){
                        @Override
                        public void onSuccess(Object result) {
                            updateLastOdaySyncTime((JSONObject)result);

                        }

                        @Override
                        public void onFailure(int errorCode, String msg) {

                        }

                        private void updateLastOdaySyncTime(JSONObject result) {
                            shUtil.setStringValue("lastodaysynchtime",
                                    SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
                        }
                    });
                }

                if (arrParams.size()>0 && arrDays.size()>0){
                    // A one-element array lets all the anonymous listeners of this run share one
                    // mutable flag. After any failure, later successes stop moving "synchto".
                    final boolean[] hasFailed = new boolean[]{false};
                    for (int i = 0;i<arrParams.size();i++){
                        final String upDay = arrDays.get(i);
                        SFAccessQueue.getInstance().setOnJsonCallWithRemark(context, arrParams.get(i), "", true,false,arrDays.get(i),new ISFDataListener() {
                            @Override
                            public void onSuccess(Object result) {
                                updateHistorySyncState((JSONObject)result);
                            }

                            @Override
                            public void onFailure(int errorCode, String msg) {
                                // Moves "synchto" back to the failed day when that day is earlier.
                                // Zero-padded yyyy-MM-dd strings sort as dates, so "2015-03-02" <
                                // "2015-03-10" and the next run starts again from 2015-03-02.
                                hasFailed[0] = true;
                                String current = shUtil.getStringValue("synchto", "2014-10-01");
                                if (!TextUtils.isEmpty(current) && upDay.compareTo(current) < 0) {
                                    shUtil.setStringValue("synchto", upDay);
                                }
                            }

                            private void updateHistorySyncState(JSONObject result) {
                                // Until a request of this run fails, synchto takes the Remark, the
                                // day string sent with the request, of each successful response in
                                // turn. Because the day filter uses >=, the next run sends that day again.
                                if (!hasFailed[0]) {
                                    shUtil.setStringValue("synchto",result.optString("Remark"));
                                }
                                // Written on every successful history response, even after a
                                // failure in the same run.
                                shUtil.setStringValue("lasthistorysynchtime",
                                        SFDateUtil.getStringByFormat(Calendar.getInstance().getTime(), "yyyy-MM-dd HH:mm:ss"));
                            }
                        });
                    }
                }
            }
        }
    }
}
