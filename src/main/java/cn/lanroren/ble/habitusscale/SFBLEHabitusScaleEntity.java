/*
 * Data holders for a body composition scale. A shared singleton encloses two classes: UserInfo
 * holds the age, height and sex that a caller supplies, and ScalesInfo holds one measurement
 * together with its reference bounds. Both inner classes are non-static, so they are built through
 * an enclosing instance, for example SFBLEHabitusScaleEntity.getInstance().new ScalesInfo().
 * Neither class validates input or computes anything. Every getter returns the last value set, or
 * 0 for a field that was never set.
 */
package cn.lanroren.ble.habitusscale;

public class SFBLEHabitusScaleEntity 
{
	/**
	 * Created eagerly when the class loads, so getInstance never returns null and every caller
	 * shares the same enclosing object; that object has no state of its own.
	 */
	private static SFBLEHabitusScaleEntity m_Instance = new SFBLEHabitusScaleEntity();
	
	public static SFBLEHabitusScaleEntity getInstance() {
        return m_Instance;
    }
	
	/**
	 * Plain container: its fields default to 0 and 0.0, and the setters accept any value,
	 * including negative ones.
	 */
	public class UserInfo
	{		
		private int iAge; //年龄
		private double dHeight; //身高
		/**
		 * Sex is stored as a bare int; nothing in this class fixes which numbers mean what.
		 */
		private int iSex; //性别
		
		public double getdHeight() {
			return dHeight;
		}
		public int getiAge() {
			return iAge;
		}
		public int getiSex() {
			return iSex;
		}
		public void setdHeight(double dHeight) {
			this.dHeight = dHeight;
		}
		public void setiAge(int iAge) {
			this.iAge = iAge;
		}
		public void setiSex(int iSex) {
			this.iSex = iSex;
		}				
	}
	
	/**
	 * One scale reading. Ten quantities come as a triple of the value plus a Low and a High bound
	 * field: BFM, BMI, BW, FFBW, PBF, PROT, SLM, SMM, SW and TBW. The remaining quantities carry a
	 * single value only.
	 */
	public class ScalesInfo
	{
		/**
		 * sblx and score are the only int fields; every other measurement field is a double.
		 */
		private int sblx; //称测量数据--设备称型号类别
	    private double amb; //称测量数据--氨基酸    蛋白质
	    private double bfm; //称测量数据--体脂肪
	    private double bfmLow;
	    private double bfmHigh;
	    private double bmi;
	    private double bmiLow;
		private double bmiHigh;
	    private double bmr; //称测量数据--基础代谢
	    private double bone; //称测量数据--骨量
	    private double bw; //称测量数据--体重
	    private double bwLow;
		private double bwHigh;
	    private double cBfw; //称测量数据--去脂体重
	    /**
	     * cBfw and ffbw carry the same label but are separate fields with separate accessors, so
	     * setting one leaves the other unchanged.
	     */
	    private double ffbw; //称测量数据--去脂体重
	    private double ffbwLow;
		private double ffbwHigh;
	    private double ffm; //称测量数据--细胞内液
	    private double gw; //称测量数据--黄金体重
	    private double mine; //称测量数据--脏器脂肪
	    private double pbf; //称测量数据--体脂率
	    private double pbfLow;
		private double pbfHigh;
	    private double pbw; //称测量数据--理想体重
	    private double prot; //称测量数据--蛋白质
	    private double protLow;
		private double protHigh;
	    private double scf; //称测量数据--皮下脂肪
	    private int score; //称测量数据--人体评分
	    private double slm; //称测量数据--肌肉
	    private double slmLow;
		private double slmHigh;
	    private double slmSta; //称测量数据--肌肉状态
	    private double smm; //称测量数据--骨骼肌    肌肉量
	    private double smmLow;
		private double smmHigh;
	    private double sw; //称测量数据--运动标准体重''
	    private double swLow;
		private double swHigh;
	    private double tbw; //称测量数据--全身水
	    private double tbwLow;
		private double tbwHigh;
	    private double vfa; //称测量数据--内脏脂肪等级
	    private double vl; //称测量数据--内脏脂肪 
	    /**
	     * wei is held as a double and is read and written through getWEI and setWEI like the
	     * measurements.
	     */
	    private double wei; //称测量数据--称编号
	    
	    /**
	     * Getter names are upper-case forms of the field names, where an _H suffix reads the High
	     * field and an _L suffix reads the Low field; for example, getBMI_H returns bmiHigh and
	     * getBMI_L returns bmiLow.
	     */
	    public double getAMB() {
			return amb;
		}
		public double getBFM() {
			return bfm;
		}
		public double getBFM_H() {
			return bfmHigh;
		}
		public double getBFM_L() {
			return bfmLow;
		}
		public double getBMI() {
			return bmi;
		}
		public double getBMI_H() {
			return bmiHigh;
		}
		public double getBMI_L() {
			return bmiLow;
		}
		public double getBMR() {
			return bmr;
		}
		public double getBONE() {
			return bone;
		}
		public double getBW() {
			return bw;
		}
		public double getBW_H() {
			return bwHigh;
		}
		public double getBW_L() {
			return bwLow;
		}
		public double getC_BFW() {
			return cBfw;
		}
		public double getFFBW() {
			return ffbw;
		}
		public double getFFBW_H() {
			return ffbwHigh;
		}
		public double getFFBW_L() {
			return ffbwLow;
		}
		public double getFFM() {
			return ffm;
		}
		public double getGW() {
			return gw;
		}
		public double getMINE() {
			return mine;
		}
		public double getPBF() {
			return pbf;
		}
		public double getPBF_H() {
			return pbfHigh;
		}
		public double getPBF_L() {
			return pbfLow;
		}
		public double getPBW() {
			return pbw;
		}
		public double getPROT() {
			return prot;
		}
		public double getPROT_H() {
			return protHigh;
		}
		public double getPROT_L() {
			return protLow;
		}
		public int getSBLX() {
			return sblx;
		}
		public double getSCF() {
			return scf;
		}
		public int getSCORE() {
			return score;
		}
		public double getSLM() {
			return slm;
		}
		public double getSLM_H() {
			return slmHigh;
		}
		public double getSLM_L() {
			return slmLow;
		}
		public double getSLM_STA() {
			return slmSta;
		}
		public double getSMM() {
			return smm;
		}
		public double getSMM_H() {
			return smmHigh;
		}
		public double getSMM_L() {
			return smmLow;
		}
		public double getSW() {
			return sw;
		}
		public double getSW_H() {
			return swHigh;
		}
		public double getSW_L() {
			return swLow;
		}
		public double getTBW() {
			return tbw;
		}
		public double getTBW_H() {
			return tbwHigh;
		}
		public double getTBW_L() {
			return tbwLow;
		}
		public double getVFA() {
			return vfa;
		}
		public double getVL() {
			return vl;
		}
		public double getWEI() {
			return wei;
		}
		/**
		 * Setters store the argument as given with no range check, so a Low bound above its High
		 * bound, or a negative weight, is kept as is.
		 */
		public void setAMB(double amb) {
			this.amb = amb;
		}
		public void setBFM(double bfm) {
			this.bfm = bfm;
		}
		public void setBFM_H(double bfmHigh) {
			this.bfmHigh = bfmHigh;
		}
		public void setBFM_L(double bfmLow) {
			this.bfmLow = bfmLow;
		}
		public void setBMI(double bmi) {
			this.bmi = bmi;
		}
		public void setBMI_H(double bmiHigh) {
			this.bmiHigh = bmiHigh;
		}
		public void setBMI_L(double bmiLow) {
			this.bmiLow = bmiLow;
		}
		public void setBMR(double bmr) {
			this.bmr = bmr;
		}
		public void setBONE(double bone) {
			this.bone = bone;
		}
		public void setBW(double bw) {
			this.bw = bw;
		}
		public void setBW_H(double bwHigh) {
			this.bwHigh = bwHigh;
		}
		public void setBW_L(double bwLow) {
			this.bwLow = bwLow;
		}
		public void setC_BFW(double cBfw) {
			this.cBfw = cBfw;
		}
		public void setFFBW(double ffbw) {
			this.ffbw = ffbw;
		}
		public void setFFBW_H(double ffbwHigh) {
			this.ffbwHigh = ffbwHigh;
		}
		public void setFFBW_L(double ffbwLow) {
			this.ffbwLow = ffbwLow;
		}
		public void setFFM(double ffm) {
			this.ffm = ffm;
		}
		public void setGW(double gw) {
			this.gw = gw;
		}
		public void setMINE(double mine) {
			this.mine = mine;
		}
		public void setPBF(double pbf) {
			this.pbf = pbf;
		}
		public void setPBF_H(double pbfHigh) {
			this.pbfHigh = pbfHigh;
		}
		public void setPBF_L(double pbfLow) {
			this.pbfLow = pbfLow;
		}
		public void setPBW(double pbw) {
			this.pbw = pbw;
		}
		public void setPROT(double prot) {
			this.prot = prot;
		}
		public void setPROT_H(double protHigh) {
			this.protHigh = protHigh;
		}
		public void setPROT_L(double protLow) {
			this.protLow = protLow;
		}
		/**
		 * setSBLX and setSCORE take an int, so a double must be cast explicitly, which truncates
		 * it; for example, (int) 87.9 becomes 87.
		 */
		public void setSBLX(int sblx) {
			this.sblx = sblx;
		}
		public void setSCF(double scf) {
			this.scf = scf;
		}
		public void setSCORE(int score) {
			this.score = score;
		}
		public void setSLM(double slm) {
			this.slm = slm;
		}
		public void setSLM_H(double slmHigh) {
			this.slmHigh = slmHigh;
		}
		public void setSLM_L(double slmLow) {
			this.slmLow = slmLow;
		}
		public void setSLM_STA(double slmSta) {
			this.slmSta = slmSta;
		}
		public void setSMM(double smm) {
			this.smm = smm;
		}
		public void setSMM_H(double smmHigh) {
			this.smmHigh = smmHigh;
		}
		public void setSMM_L(double smmLow) {
			this.smmLow = smmLow;
		}
		public void setSW(double sw) {
			this.sw = sw;
		}
		public void setSW_H(double swHigh) {
			this.swHigh = swHigh;
		}
		public void setSW_L(double swLow) {
			this.swLow = swLow;
		}
		public void setTBW(double tbw) {
			this.tbw = tbw;
		}
		public void setTBW_H(double tbwHigh) {
			this.tbwHigh = tbwHigh;
		}
		public void setTBW_L(double tbwLow) {
			this.tbwLow = tbwLow;
		}
		public void setVFA(double vfa) {
			this.vfa = vfa;
		}
		public void setVL(double vl) {
			this.vl = vl;
		}
		public void setWEI(double wei) {
			this.wei = wei;
		}    
	}
}
