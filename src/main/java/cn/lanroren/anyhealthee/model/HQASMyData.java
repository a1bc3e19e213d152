/*
 * Public-field holder for a result flag, two long keys and a list of HQASMyDataInfo entries; the
 * entries are Serializable though the outer class is not.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;
import java.util.ArrayList;

public class HQASMyData {

	public Boolean Result;
	public long Min_DataKey;
	public int Method;
	public long Max_DataKey;



	public ArrayList<HQASMyDataInfo> Value;


	public static class HQASMyDataInfo implements Serializable{

		public String WTZT_Text;
		public String ZTSJ;
		public String TWNR;
		public int WTID;
		public int WTZT;

		public int PDID;




	}

}
