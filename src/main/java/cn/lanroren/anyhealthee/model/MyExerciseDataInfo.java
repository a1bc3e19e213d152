/*
 * Serializable holder of public fields, four ints, two strings and one float, with no behaviour.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;

public class MyExerciseDataInfo implements Serializable {
	
	public int YDID;
	public String MID;
	public int YDRL;
	public String YDMC;
	public int YDSL;
	public int YDLX;
	public float XHXS;
}
