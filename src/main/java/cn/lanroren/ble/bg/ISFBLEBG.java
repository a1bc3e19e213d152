/*
 * Declares the three void calls a blood glucose implementation provides; none of them returns data
 * directly.
 */
package cn.lanroren.ble.bg;

public interface ISFBLEBG
{
	public void Init();
	public void getBloodGlucoseInfo(String iType);
	public void UnInit();
}
