package cn.lanroren.ble.bracelet;

/**
 * Eagerly created singleton. Its inner classes are non-static and need this instance to be
 * created, e.g. getInstance().new SportInfo().
 */
public class SFBLEBraceletEntity
{
	private static SFBLEBraceletEntity m_Instance = new SFBLEBraceletEntity();

	public static SFBLEBraceletEntity getInstance() {
		return m_Instance;
	}

	/**
	 * User profile sent to the bracelet. iSex is 1 for male and 0 for female as WalkSyncActivity
	 * fills it.
	 */
	public class BraceletParam
	{
		private double dWeight; //体重(kg)
		private int iAge; //年龄
		private int iCurrentStepsTarget; //每日步数目标
		private int iHeight; //身高(cm)
		private int iSex; //性别
		private int iStride; //步幅(cm)
		private String sBraceletTime; //手环时间 yyyyMMddHHmm

		public double getdWeight() {
			return dWeight;
		}
		public void setdWeight(double dWeight) {
			this.dWeight = dWeight;
		}
		public int getiAge() {
			return iAge;
		}
		public void setiAge(int iAge) {
			this.iAge = iAge;
		}
		public int getiCurrentStepsTarget() {
			return iCurrentStepsTarget;
		}
		public void setiCurrentStepsTarget(int iCurrentStepsTarget) {
			this.iCurrentStepsTarget = iCurrentStepsTarget;
		}
		public int getiHeight() {
			return iHeight;
		}
		public void setiHeight(int iHeight) {
			this.iHeight = iHeight;
		}
		public int getiSex() {
			return iSex;
		}
		public void setiSex(int iSex) {
			this.iSex = iSex;
		}
		public int getiStride() {
			return iStride;
		}
		public void setiStride(int iStride) {
			this.iStride = iStride;
		}
		public String getsBraceletTime() {
			return sBraceletTime;
		}
		public void setsBraceletTime(String sBraceletTime) {
			this.sBraceletTime = sBraceletTime;
		}
	}

	/**
	 * One day of sport. The Ai.../Adbl... fields are comma-joined lists with one entry per record,
	 * each entry followed by a comma. Getter names keep the field's type prefix (getiSJBS,
	 * getDblBMR), as in SFBLEHabitusScaleEntity.
	 */
	public class SportInfo
	{
		private String DtCLSJ; //测量日期 yyyy-MM-dd
		private String AiKSSJ; //各段开始时间(一天中的第几分钟)
		private String AiJSSJ; //各段结束时间(一天中的第几分钟)
		private String AiSJBS; //各段步数
		private String AiBXJL; //各段步行距离
		private String AiHDZT; //各段活动状态
		private String AdblRLXH; //各段热量消耗
		private double DblBMR; //基础代谢
		private double DblHDXH; //活动消耗
		private double DblKXXH; //静息消耗
		private double DblRLXH; //热量消耗
		private int iBXJL; //步行距离
		private int iSJBS; //步数
		private int iHDSJ; //活动时间(分钟)
		private int iKXSJ; //静息时间(分钟)
		private int iYXSJ; //有氧时间(分钟)
		private int iZCHD; //最长活动(分钟)
		private int iZCKX; //最长静息(分钟)
		private int iZCYX; //最长有氧(分钟)

		public String getDtCLSJ() {
			return DtCLSJ;
		}
		public void setDtCLSJ(String DtCLSJ) {
			this.DtCLSJ = DtCLSJ;
		}
		public String getAiKSSJ() {
			return AiKSSJ;
		}
		public void setAiKSSJ(String AiKSSJ) {
			this.AiKSSJ = AiKSSJ;
		}
		public String getAiJSSJ() {
			return AiJSSJ;
		}
		public void setAiJSSJ(String AiJSSJ) {
			this.AiJSSJ = AiJSSJ;
		}
		public String getAiSJBS() {
			return AiSJBS;
		}
		public void setAiSJBS(String AiSJBS) {
			this.AiSJBS = AiSJBS;
		}
		public String getAiBXJL() {
			return AiBXJL;
		}
		public void setAiBXJL(String AiBXJL) {
			this.AiBXJL = AiBXJL;
		}
		public String getAiHDZT() {
			return AiHDZT;
		}
		public void setAiHDZT(String AiHDZT) {
			this.AiHDZT = AiHDZT;
		}
		public String getAdblRLXH() {
			return AdblRLXH;
		}
		public void setAdblRLXH(String AdblRLXH) {
			this.AdblRLXH = AdblRLXH;
		}
		public double getDblBMR() {
			return DblBMR;
		}
		public void setDblBMR(double DblBMR) {
			this.DblBMR = DblBMR;
		}
		public double getDblHDXH() {
			return DblHDXH;
		}
		public void setDblHDXH(double DblHDXH) {
			this.DblHDXH = DblHDXH;
		}
		public double getDblKXXH() {
			return DblKXXH;
		}
		public void setDblKXXH(double DblKXXH) {
			this.DblKXXH = DblKXXH;
		}
		public double getDblRLXH() {
			return DblRLXH;
		}
		public void setDblRLXH(double DblRLXH) {
			this.DblRLXH = DblRLXH;
		}
		public int getiBXJL() {
			return iBXJL;
		}
		public void setiBXJL(int iBXJL) {
			this.iBXJL = iBXJL;
		}
		public int getiSJBS() {
			return iSJBS;
		}
		public void setiSJBS(int iSJBS) {
			this.iSJBS = iSJBS;
		}
		public int getiHDSJ() {
			return iHDSJ;
		}
		public void setiHDSJ(int iHDSJ) {
			this.iHDSJ = iHDSJ;
		}
		public int getiKXSJ() {
			return iKXSJ;
		}
		public void setiKXSJ(int iKXSJ) {
			this.iKXSJ = iKXSJ;
		}
		public int getiYXSJ() {
			return iYXSJ;
		}
		public void setiYXSJ(int iYXSJ) {
			this.iYXSJ = iYXSJ;
		}
		public int getiZCHD() {
			return iZCHD;
		}
		public void setiZCHD(int iZCHD) {
			this.iZCHD = iZCHD;
		}
		public int getiZCKX() {
			return iZCKX;
		}
		public void setiZCKX(int iZCKX) {
			this.iZCKX = iZCKX;
		}
		public int getiZCYX() {
			return iZCYX;
		}
		public void setiZCYX(int iZCYX) {
			this.iZCYX = iZCYX;
		}
	}

	/**
	 * Bracelet information. No bracelet reports any yet, so it carries no fields.
	 */
	public class BraceletInfo
	{
	}

	/**
	 * Sleep data. No bracelet reports any yet, so it carries no fields.
	 */
	public class SleepInfo
	{
	}
}
