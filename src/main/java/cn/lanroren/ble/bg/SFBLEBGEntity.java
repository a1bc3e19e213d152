/*
 * Holds one eagerly created shared instance whose inner class carries a single blood glucose
 * value.
 */
package cn.lanroren.ble.bg;

public class SFBLEBGEntity
{
	private static SFBLEBGEntity m_Instance = new SFBLEBGEntity();
	
	public static SFBLEBGEntity getInstance() 
	{
        return m_Instance;
    }
	
	/**
	 * Non-static, so it is built through an enclosing instance, e.g.
	 * SFBLEBGEntity.getInstance().new BloodGlucoseInfos(); dBG is a Double and stays null until
	 * set.
	 */
	public class BloodGlucoseInfos
	{
		private Double dBG;//血糖
	
		public Double getBG() {
			return dBG;
		}

		public void setBG(Double dBG) {
			this.dBG = dBG;
		}		
	}
}
