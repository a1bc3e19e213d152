package cn.lanroren.ble.habitusscale;

/**
 * Receives connection events and the scale's result. The int arguments are the scale's state
 * codes, 0 meaning success.
 */
public interface ISFBLEHabitusScaleDataCallBack
{
	public void onConnectSuccess();
	public void onDisconnected();
	public void onGetScaleData(SFBLEHabitusScaleEntity.ScalesInfo scalesInfo);
	public void onPureGuestMode(int state);
	public void onSelectUserScale(int state);
}
