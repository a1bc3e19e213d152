/*
 * Nested public-field holder: a result flag and two ints, then a list of HQASExpertDataInfo, each
 * carrying its own YHList of HQASExpertDataInfos.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

public class HQASExpertData {

		/**
		 * Boxed Boolean, so it stays null, not false, until assigned.
		 */
		public Boolean Result;
		public int Method;
		public int TWJE;



		public ArrayList<HQASExpertDataInfo> Value;


		public static class HQASExpertDataInfo {

			public String DWMC;
			public String ICON;
			public String PDGG;
			public int PDID;
			public String PDMC;


			public ArrayList<HQASExpertDataInfos> YHList;


		}

		public static class HQASExpertDataInfos{
			public String DID;
			public String PHOTO;
			public String SSKS;
			public String YHSC;
			public String YHXM;
			public String YHZC;
			public int HFSL;
		}
}
