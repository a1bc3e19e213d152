package cn.lanroren.ble.bp;

public class SFBLEBPEntity
{
	private static SFBLEBPEntity m_Instance = new SFBLEBPEntity();
	
	public static SFBLEBPEntity getInstance() 
	{
        return m_Instance;
    }
	
	/**
	 * Inner (non-static) class, so it is created through an SFBLEBPEntity, e.g. getInstance().new
	 * BloodPressureInfos().
	 */
	public class BloodPressureInfos
	{
		private int iSYS;//收缩压 mmHg
		private int iDIA;//舒张压 mmHg
		private int iPR;//脉率 次/分

		public int getSYS() {
			return iSYS;
		}

		public void setSYS(int iSYS) {
			this.iSYS = iSYS;
		}

		public int getDIA() {
			return iDIA;
		}

		public void setDIA(int iDIA) {
			this.iDIA = iDIA;
		}

		public int getPR() {
			return iPR;
		}

		public void setPR(int iPR) {
			this.iPR = iPR;
		}
	}
}
