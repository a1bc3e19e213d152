/*
 * Carries a Method number, a Result flag and a list of nutrient rows, each with a type code,
 * names, recommended intake and current intake.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

/**
 * 饮食营养成份分析  返回数据
 */

public class DietAnalysisData  {

    public int Method;
    public Boolean Result;
    public ArrayList<DietAnalysisDataInfo> Value;

    public static class DietAnalysisDataInfo {
      public int CFLX;//营养成分类型
      public String CFLX_Text;//营养成份名称
      public String SLDW_Text;//单位
      public float CFSL_STD;//每日推荐摄取
      public float CFSL;//当前摄取
    }



}
