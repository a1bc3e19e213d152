/*
 * Declares the bracelet control calls: Init takes an SFBLE object, and the others cover binding,
 * parameter setting and data requests. Every method returns void, so no call hands back data
 * directly.
 */
package cn.lanroren.ble.bracelet;

import cn.lanroren.ble.SFBLE;

//手环协议控制类
public interface ISFBLEBracelet
{
	public void Init(SFBLE sfble);
	public void UnInit();
	public void BindBracelet();
	public void SetBraceletParam(SFBLEBraceletEntity.BraceletParam braceletParam);
	public void GetBraceletInfo();
	public void GetHeartRateData();//获取心率
	public void GetStepData();//获取总步数
	public void GetSportData(String strDateTime);//获取运动数据（历史）
	public void GetSleepData();//获取睡眠数据
	public void GetAllData();//获取所有同步数据，包括心率、总步数、运动数据、睡眠数据
}
