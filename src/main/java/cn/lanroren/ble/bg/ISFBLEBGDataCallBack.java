/*
 * Callback that receives connection events, status text and blood glucose readings wrapped in
 * SFBLEBGEntity.BloodGlucoseInfos.
 */
package cn.lanroren.ble.bg;

public interface ISFBLEBGDataCallBack
{
	public void onDisconnected();
	public void onConnectSuccess();
	public void onGetBGInfo(SFBLEBGEntity.BloodGlucoseInfos BGInfos);
	public void onState(String msgState);
}
