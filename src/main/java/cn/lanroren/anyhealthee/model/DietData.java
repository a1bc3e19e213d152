/*
 * Diet record data: a method number, a result flag, the SSRQ string and per-SSCB groups, each
 * holding a list of DietDataInfos entries.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;
import java.util.ArrayList;

/**********
 * 饮食记录
 */
public class DietData {

    public int Method;
    public Boolean Result;
    public String SSRQ;
    public ArrayList<DietDataInfo> Value;

    public static class DietDataInfo implements Serializable{

        public int SSCB;
        public String SSCB_Text;
        public ArrayList<DietDataInfos> Value;

        /**
         * An inner, non-static class, so each instance is tied to an enclosing DietDataInfo
         * instance.
         */
        public class DietDataInfos implements Serializable {

            public int CPID;
            public String CPMC;
            public int SLDW;
            public String SLDW_Text;
            public String CPTP;
            public float DWRL;
            public int SSSL;
            public float SSRL;
        }
    }
}
