/*
 * Decodes BLE notifications for the TRIVIDIA_BLE protocol, picking a constant from the
 * characteristic UUID string. The string is upper-cased, and characters 4–8, the short 16-bit code
 * in a full 128-bit UUID string, are matched against each constant's code. Only glucose
 * measurements are decoded, into a BloodSugarData bean posted through SN_MainMsg, while every
 * other characteristic is ignored. A null or unmatched UUID means nothing happens.
 */
package com.dortano.services;

import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainMsg;
import com.dortano.utils.SN_Math;

import java.util.Calendar;

public enum SN_ReceiveTrividiaLib {
    CHAR_GLUCOSE_MEASUREMENT (0,"2A18"),  //血糖测量值
    CHAR_GLUCOSE_MEASUREMENT_CONTEXT (1,"2A34"),  //血糖测量内容
    CHAR_GLUCOSE_FEATURE (2,"2A51"), //血糖功能
    CHAR_GLUCOSE_RECORD_ACCESS (3,"2A52"), //记录控制点
    CHAR_MANUFACTURER (4,"2A29"), //制造商
    CHAR_MODEL (5,"2A24"), // model
    CHAR_SERIAL (6,"2A25"),//SERIAL
    CHAR_HARDWARE (7,"2A27"),  //hardware
    CHAR_FIRMWARE (8,"2A26"), //firmware
    CHAR_SOFTWARE (9,"2A26"), //software
    CHAR_SYSTEM_ID (10,"2A26"),
    CHAR_METER_CONTROL_EVENT (11,"556B"),
    CHAR_METER_CONTROL_COMMAND (12,"F2D8");


    /**
     * Four-character upper-case hex code compared with the extracted part of the characteristic
     * UUID. The constructor does not store the int argument.
     */
    private String uuid = null;

    private SN_ReceiveTrividiaLib(int m ,String f){
        this.uuid = f;
    }

    private static SN_ReceiveTrividiaLib libFromCharacteristic(String uuidStr) {
        if (uuidStr == null) return null;
        // A string shorter than 8 characters throws StringIndexOutOfBoundsException here.
        uuidStr = uuidStr.toUpperCase().substring(4, 8);
        return libFromUUID(uuidStr);
    }

    private static SN_ReceiveTrividiaLib libFromUUID(String uuidStr) {
        SN_ReceiveTrividiaLib tryLib = null;

        for (SN_ReceiveTrividiaLib ts : SN_ReceiveTrividiaLib.values()) {

            // The first match wins. CHAR_FIRMWARE, CHAR_SOFTWARE and CHAR_SYSTEM_ID all use
            // "2A26", so that code always resolves to CHAR_FIRMWARE.
            if (uuidStr.equals(ts.getUUID())) {
                tryLib = ts;
                break;
            }
        }
        return tryLib;
    }

    public static void parserReceiveDatas(byte[] datas,String uuidStr) {
        SN_ReceiveTrividiaLib receiveLib = libFromCharacteristic(uuidStr);
        if(receiveLib == null)return;
        switch (receiveLib) {
            case CHAR_GLUCOSE_MEASUREMENT:
                String hexString = SN_Math.byteArrayToHexString(datas);
                // The year is little-endian at bytes 3–4, followed by month, day, hour, minute and
                // second at bytes 5–9. Bytes 0–2 are not read.
                int year = ((datas[4]&0xff)<<8)+(datas[3]&0xff);
                int month = datas[5]&0xff;
                int day = datas[6]&0xff;
                int hour = datas[7]&0xff;
                int minute = datas[8]&0xff;
                int second = datas[9]&0xff;
                Calendar c = Calendar.getInstance();
                // Calendar months are 0-based. Milliseconds are not set here, so they keep the
                // value from the current time.
                c.set(year, month-1, day, hour, minute, second);
                BloodSugarData bean = new BloodSugarData();
                bean.setCreatTime(c.getTime());
                // A 12-bit value made from the low nibble of byte 11 and byte 10 is divided by 18
                // and truncated to one decimal. For example, 130 gives 7.22, then 72, then 7.2,
                // and the high nibble of byte 11 is dropped.
                bean.setBloodSugarValue((int)(((((datas[11]&0x0f)<<8)+(datas[10]&0xff))/18f)*10)/10f);
                // The reading is marked "1", like history records, but is posted with the
                // current-result message.
                bean.setIsHistory("1");
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND, bean);
                break;
            case CHAR_GLUCOSE_MEASUREMENT_CONTEXT:
                break;
            case CHAR_GLUCOSE_FEATURE:
                break;
            case CHAR_GLUCOSE_RECORD_ACCESS:
                break;
            case CHAR_MANUFACTURER:
                break;
            case CHAR_MODEL:
                break;
            case CHAR_SERIAL:
                break;
            case CHAR_HARDWARE:
                break;
            case CHAR_FIRMWARE:
                break;
            case CHAR_SOFTWARE:
                break;
            case CHAR_SYSTEM_ID:
                break;
            case CHAR_METER_CONTROL_EVENT:
                break;
            default:
                break;
        }
    }

    public String getUUID() {
        return uuid;
    }


}
