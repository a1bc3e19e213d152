/*
 * Holds a list of bound device entries in the public field Peripheral; each DeviceDataInfos
 * carries names, a Bluetooth address, picture name, category and bind date.
 */
package cn.lanroren.anyhealthee.model;

import java.util.ArrayList;

/******
 * 设备信息
 */
public class DeviceDataInfo {

    public ArrayList<DeviceDataInfos> Peripheral;

    public static class DeviceDataInfos {

        public String nickName;//昵称
        public String standardName;//设备名称
        public String Address;//蓝牙mac地址
        public String picName;//图片名称
        public String category;
        public String bindDate;//绑定日期

        @Override
        public String toString() {
            // Builds a readable dump of all six fields; string concatenation prints any null field
            // as the text null.
            return "DeviceDataInfo{" +
                    "nickName='" + nickName + '\'' +
                    ", standardName='" + standardName + '\'' +
                    ", Address='" + Address + '\'' +
                    ", picName='" + picName + '\'' +
                    ", category='" + category + '\'' +
                    ", bindDate='" + bindDate + '\'' +
                    '}';
        }
    }
}
