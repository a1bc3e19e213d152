/*
 * Sends fixed two-byte glucose record requests over BLE and reports each one through SN_MainMsg.
 * Each request method builds its bytes and calls sendTrividiaCommand. That method passes them to
 * the SN_BlueToothBleFactory sender for the current Consts.protocolVersion, on the GLUCOSE
 * service.
 */
package com.dortano.services;

import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.protocols.trividia.TrividiaServiceEnum;

/**
 * SN_ReportTrividiaLib [C]
 * #功能简介# 此类用来处理从微联扫描解析后的数据命令及生成命令...
 */
public enum SN_ReportTrividiaLib {
    REQUEST_FIRST_RECORD(0), REQUEST_LASST_RECORD(1), REQUEST_ALL_RECORD(2),
    REQUEST_MC_BATTERY(3), VALID_COMMAND(0xff);

    private final int libId;

    private SN_ReportTrividiaLib(int iLen) {
        this.libId = iLen;
    }

    /**
     * Method:sendTrividiaCommand [C]
     * 发送血糖命令的数据解析
     */
    private static boolean sendTrividiaCommand(SN_ReportTrividiaLib lib, byte[] bytes, TrividiaServiceEnum trividiaServiceEnum) {
        int iLen = bytes.length;
        if (bytes == null) {
            return false;
        }
        // The factory sender is looked up again on every call. True is returned whenever
        // sendCommand returns without throwing, so it does not confirm delivery.
        SN_BlueToothBleFactory.getInstance(Consts.protocolVersion).sendCommand(trividiaServiceEnum, bytes);
        return true;
    }

    /**
     * Method:进行请求所有记录命令 [C]
     */
    public static void requestALLRecords(){
        // All three requests share the first byte 0x01. The second byte is 0x01 here, 0x05 in
        // requestFirstRecord and 0x06 in requestLastRecord.
        byte[] bs = new byte[]{0x01, 0x01};
        if(sendTrividiaCommand(REQUEST_ALL_RECORD,bs, TrividiaServiceEnum.GLUCOSE)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }
    /**
     * Method:进行请求第一条记录命令 [C]
     */
    public static void requestFirstRecord(){
        byte[] bs = new byte[]{0x01, 0x05};
        if(sendTrividiaCommand(REQUEST_FIRST_RECORD,bs, TrividiaServiceEnum.GLUCOSE)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }
    /**
     * Method:最后一条记录命令 [C]
     */
    public static void requestLastRecord(){
        byte[] bs = new byte[]{0x01, 0x06};
        if(sendTrividiaCommand(REQUEST_LASST_RECORD,bs,TrividiaServiceEnum.GLUCOSE)){
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }
    public int getLibId() {
        return libId;
    }

}
