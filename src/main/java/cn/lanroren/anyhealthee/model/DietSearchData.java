/*
 * Carries a method number, a result flag and a list of search rows, each holding CPID, CPMC, SLDW,
 * its text, CPTP and a float DWRL.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

/***********
 * 饮食中心数据
 */
public class DietSearchData {

    public int Method;
    public Boolean Result;
    public ArrayList<DietSearchDataInfo> Value;

    public static class DietSearchDataInfo {

        public int CPID;
        public String CPMC;
        public int SLDW;
        public String SLDW_Text;
        public String CPTP;
        public float DWRL;
    }
}
