/*
 * Nutrition data for one CPID: scalar fields plus a CFList of nutrient rows and an SCList of rows
 * with SLDW, SCMC and SCSL.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

/**
 * 饮食营养成份 返回数据集
 */
public class DietNutritionData {

    public int Method;
    public Boolean Result;
    public int CPID;
    public String MCODE;
    public String CPMC;
    public String CPZF;
    public String CPTP;
    public int SLDW;
    public String SLDW_Text;
    public float CPSL;
    public float DWRL;
    public String CPGX;
    public ArrayList<DietNutritionCFListInfo> CFList;
    public ArrayList<DietNutritionSCListInfo> SCList;

    /**
     * Unlike DietNutritionSCListInfo, this class is not static, so creating one needs an enclosing
     * DietNutritionData instance.
     */
    public class DietNutritionCFListInfo{

        public String CFLX_Text;
        public String SLDW_Text;
        public float CFSL_STD;
        public float CFSL;
    }

    public static class DietNutritionSCListInfo {

        public int SLDW;
        public String SLDW_Text;
        public String SCMC;
        public float SCSL;
    }

}
