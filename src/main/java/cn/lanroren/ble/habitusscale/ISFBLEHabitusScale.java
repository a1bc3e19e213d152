package cn.lanroren.ble.habitusscale;

/**
 * Control interface for a body composition scale; results arrive through
 * ISFBLEHabitusScaleDataCallBack.
 */
public interface ISFBLEHabitusScale
{
	public void Init();
	public void UnInit();
	public void GetScaleData(String address, SFBLEHabitusScaleEntity.UserInfo userInfo);
}
