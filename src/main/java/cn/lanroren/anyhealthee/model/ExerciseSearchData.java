/*
 * Carries a method number, a result flag and a list of exercise search rows, each with id, name,
 * icon, unit and a float heat-per-unit value.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

public class ExerciseSearchData {

    public int Method;
    public Boolean Result;
    public ArrayList<ExerciseSearchDataInfo> Value;

    public static class ExerciseSearchDataInfo {

        public int YDID;// 运动ID
        public String YDMC;// 运动名称
        public String ICON;// 运动图标
        public String SLDW;// 运动单位
        public float DWRL;// 单位热量
    }
}
