/*
 * Exercise record data: a method number, a result flag, the YDRQ string and a list of serializable
 * rows with id, name, icon, SLDW, YDSL, YDRL and DWRL.
 */
package cn.lanroren.anyhealthee.model;

import java.io.Serializable;
import java.util.ArrayList;

/************
 * 运动记录
 */
public class ExerciseData {

    public int Method;
    public Boolean Result;
    public String YDRQ;
    public ArrayList<ExerciseDataInfo> Value;

    public static class ExerciseDataInfo implements Serializable{

        public int YDID;
        public String YDMC;
        public String ICON;
        public String SLDW;
        public int YDSL;
        public float YDRL;
        public float DWRL;
    }
}
