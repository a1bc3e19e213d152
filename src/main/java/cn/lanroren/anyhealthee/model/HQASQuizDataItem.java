/*
 * Standalone public-field holder with the same three fields as HQASQuizData.HQASQuizDataInfo.
 */
package cn.lanroren.anyhealthee.model;

public class HQASQuizDataItem {

	public String HFNR;
	public String HFSJ;
	public boolean KHZW;

}
