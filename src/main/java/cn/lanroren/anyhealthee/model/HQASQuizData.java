/*
 * Public-field holder for one record's string and key fields plus a Value list of HQASQuizDataInfo
 * entries, with no behaviour.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

public class HQASQuizData {

		/**
		 * Boxed, so an unset value reads as null.
		 */
		public Boolean Result;
		public String KHNC;
		public int WTZT;
		public String UID;
		public String TWNR;
		public long DataKey;
		public String YHXM;
		public String TWSJ;
		public String DPHOTO;
		public String UPHOTO;
		public String DID;


		public ArrayList<HQASQuizDataInfo> Value;


		public static class HQASQuizDataInfo {

			public String HFNR;
			public String HFSJ;
			public boolean KHZW;


		}
}
