package cn.lanroren.ble.bp;

import cn.lanroren.ble.SFBLE;

/**
 * Control interface for a blood pressure device; readings arrive through ISFBLEBPDataCallBack.
 */
public interface ISFBLEBP
{
	public void Init(SFBLE sfble);
	public void UnInit();
	public void getBloodPressureInfo();
}
