package cn.lanroren.anyhealthee.model;

import java.util.List;

/**
 * Data model of punch history; Value holds the record of the punch type given by iType.
 */
public class PunchCardHistoryModel<T> {
    /**
     * The type of Value depends on iType, so T must match the record type for the iType received.
     */
    public int iType; //打卡类型
    public T Value;

    /**
     * Each entry pairs one date string with all entries for that date. Here SLDW is already a
     * String.
     */
    public static class YDDK {

        public String YDRQ; //运动日期(YYYY-MM-DD)
        public List<ValueBean> Value;

        public static class ValueBean {
            public int YDID; //运动ID
            public String ICON; //图片ICON
            public double DWRL;//单位热量
            public double YDRL; //运动热量
            public String SLDW; //数量单位
            public int YDSL; //运动数量
            public String YDMC; //运动名称
        }
    }

    /**
     * Unlike YDDK, SLDW here is an int code with its text in SLDW_Text. SSCB is likewise paired
     * with SSCB_Text.
     */
    public static class SSDK {

        public String SSRQ; //日期(YYYY-MM-DD)
        public int SSCB; //收纳成本
        public String SSCB_Text; //收纳成本
        public boolean Result; //收纳评价
        public List<ValueBean> Value; //收纳列表

        public static class ValueBean {

            public int CPID; //食品ID
            public String CPMC; //食品名称
            public String CPTP; //食品图片
            public int SSSL; //收纳数量
            public int SLDW; //收纳单位
            public String SLDW_Text; //收纳单位
            public double DWRL; //食物单位热量
            public double SSRL; //收纳热量
        }
    }

    public static class PZDK {

        public int DKID; //打卡ID
        public int DKFL; //打卡分类
        public String DKSJ; //打卡时间
        public String WBNR; //文本内容
        public boolean BJDK; //补卡标记
        public String DKDP; //打卡点评
        public String DPRY; //点评人员
        public String DPSJ; //点评时间
        public List<String> TPList; //TP地址列表
    }

}
