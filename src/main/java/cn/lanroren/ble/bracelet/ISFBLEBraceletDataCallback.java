/*
 * Callback for bracelet events: connection and service discovery, bind and parameter results as
 * booleans, device info, an int heart rate, step and sport data as SportInfo, sleep data as a
 * list, and a combined JSONObject for all data.
 */
package cn.lanroren.ble.bracelet;

import java.util.List;

import org.json.JSONObject;

//手环数据回调
public interface ISFBLEBraceletDataCallback
{
	public void onConnectSuccess();
	public void onDisconnected();
	public void onDiscoverServices(boolean isSuccess);
	public void onBindBracelet(boolean isSuccess);
	public void onSetBraceletParam(boolean isSuccess);
	public void onGetBraceletInfo(SFBLEBraceletEntity.BraceletInfo braceletInfo);
	public void onGetHeartRateData(int iHeartRate);
	/**
	 * Receives a single SportInfo, whereas onGetSportData receives a list of them.
	 */
	public void onGetSetpData(SFBLEBraceletEntity.SportInfo sportInfo);
	public void onGetSportData(List<SFBLEBraceletEntity.SportInfo> sportInfos);
	public void onGetSleepData(List<SFBLEBraceletEntity.SleepInfo> sleepInfos);
	public void onGetAllData(JSONObject jsonObj);	
}
