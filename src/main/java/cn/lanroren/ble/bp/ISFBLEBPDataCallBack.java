package cn.lanroren.ble.bp;

/**
 * Receives one blood pressure reading; null when the device reported no valid reading.
 */
public interface ISFBLEBPDataCallBack
{
	public void onGetBPInfo(SFBLEBPEntity.BloodPressureInfos BPInfos);
}
