/*
 * Public-field holder for a result flag, a method code and a MyDKFASignInfo list, each level with
 * a toString that prints its fields.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

public class MyDKFASignData {

		public Boolean Result;
		public int Method;



		public ArrayList<MyDKFASignInfo> Value;

		@Override
		public String toString() {
			return "MyDKFASignData{" +
					"Result=" + Result +
					", Method=" + Method +
					", Value=" + Value +
					'}';
		}

		/**
		 * Non-static, so instances need an enclosing MyDKFASignData; toString prints six of its
		 * nine fields, leaving out DPRY, DPSJ and DKDP.
		 */
		public class MyDKFASignInfo {

			public Boolean BJDK;
			public ArrayList<String> TPList;
			public String DKSJ;
			public int DKFL;
			public int DKID;
			public String WBNR;
			public String DPRY;
			public String DPSJ;
			public String DKDP;

			@Override
			public String toString() {
				return "MyDKFASignInfo{" +
						"BJDK=" + BJDK +
						", TPList=" + TPList +
						", DKSJ='" + DKSJ + '\'' +
						", DKFL=" + DKFL +
						", DKID=" + DKID +
						", WBNR='" + WBNR + '\'' +
						'}';
			}
		}




}
