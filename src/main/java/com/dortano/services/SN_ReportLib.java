/*
 * Builds command frames for the meter, queues them in a shared ring buffer, and reports each sent
 * command through SN_MainMsg. Each public command method fills a payload sized to its constant's
 * length and passes it to sendCommandFrame, and it posts a message only when that call returns
 * true. sendCommandFrame adds two header bytes and a checksum. Under WL_1 it queues the frame as
 * it is; otherwise it first wraps the frame with SN_ReportProtoBufLib.pushDataToMC.
 * SN_ReportProtoBufLib also queues its own packets through addSendBuffer, so sendBuffer and
 * sendAddPointer are shared by both enums.
 */
package com.dortano.services;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.common.Consts;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.utils.SN_Math;

import java.util.Calendar;
import java.util.Date;

/**
 * SN_ReportLib [C]
 * #功能简介# 此类用来处理从微联扫描解析后的数据命令及生成命令...
 */
public enum SN_ReportLib {

    /**
     * Each constant gives the payload length first, then the id, so HAND_CONNECT(0x08, 0x01) means
     * an 8-byte payload with id 0x01. For most senders below, payload byte 0 repeats the length
     * and byte 3 repeats the id, as CLEAR_HISTORY_DATAS does with 0x06 and 0x08.
     */
    REQUEST_SN_VERSION(0x02, (byte) 0x00), REQUEST_SN_MODEL(0x02,
            (byte) 0xFB), SEND_TIME_TO_SN(0x04,
            (byte) 0xEB), HAND_CONNECT(0x08, (byte) 0x01), READ_CURRENT_RESULT(
            0x06, (byte) 0x04), READ_HISTORY_RESULT(0x06, (byte) 0x05), SETTING_TIME(
            0x09, (byte) 0x06), READ_MACHINEID(0x06, (byte) 0x07), CLEAR_HISTORY_DATAS(
            0x06, (byte) 0x08), MODIFY_CORRECTION_CODE(0x06, (byte) 0x09), SHUTDOWN_MACHINE(
            0x06, (byte) 0x0B), SHUTDOWN_BLUETOOTH(0x06, (byte) 0x0C), SEND_SYC_CMD(
            0x07, (byte) 0x0E), VALID_COMMAND(0xff, (byte) 0xff);

    private final byte libId;

    /**
     * Number of payload bytes that sendCommandFrame copies into the frame. A value below 2, or a
     * payload shorter than this, makes that call return false.
     */
    private final int libLen;

    private SN_ReportLib(int iLen, byte libId) {
        this.libId = libId;
        this.libLen = iLen;
    }

    /**
     * Method : ClearHistoryDatasCmd [C]
     * #功能描述# 清除历史数据指令
     */
    public static void ClearHistoryDatasCmd() {
        // Six bytes to match the length 6 of CLEAR_HISTORY_DATAS. A shorter array would make
        // sendCommandFrame return false, and no message would be posted.
        byte[] bs = new byte[]{0x06, 0x00, 0x04, 0x08, 0x00, 0x00};
        if (sendCommandFrame(SN_ReportLib.CLEAR_HISTORY_DATAS, bs)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }

    /**
     * Method : ModifyCodeCmd [C]
     * #功能描述# 修改校正码
     */
    public static void ModifyCodeCmd(byte code) {
        // The correction code goes in the last byte and is sent as given. The other five bytes are
        // fixed.
        byte[] send_bytes = new byte[]{0x06, 0x00, 0x04, 0x09, 0x00,
                code};
        if (sendCommandFrame(SN_ReportLib.MODIFY_CORRECTION_CODE, send_bytes)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, send_bytes);
        }
    }

    /**
     * Method : ReadCurrentDataCmd [C]
     * #功能描述# 读取当前数据指令
     *
     */
    public static void ReadCurrentDataCmd() {
        byte[] send_bytes = new byte[]{0x06, 0x00, 0x04, 0x04, 0x00, 0x00};
        if (sendCommandFrame(SN_ReportLib.READ_CURRENT_RESULT, send_bytes)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, send_bytes);
        }
    }

    /**
     * Method : ReadHistoryDatasCmd [C]
     * #功能描述# 读取历史数据指令
     */
    public static void ReadHistoryDatasCmd() {
        byte[] bs = new byte[]{0x06, 0x00, 0x04, 0x05, 0x00, 0x00};
        if (sendCommandFrame(SN_ReportLib.READ_HISTORY_RESULT, bs)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }

    /**
     * Method : ReadMcIDCmd [C]
     * #功能描述# 读取机器ID指令
     */
    public static void ReadMcIDCmd() {
        byte[] bs = new byte[]{0x06, 0x00, 0x04, 0x07, 0x00, 0x00};
        if (sendCommandFrame(SN_ReportLib.CLEAR_HISTORY_DATAS, bs)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }

    /**
     * Method : RequestSNModel [C]
     * #功能描述# 查询设备型号指令
     */
    public static void RequestSNModel() {
        // No payload is passed, so sendCommandFrame zero-fills the 2-byte length of
        // REQUEST_SN_MODEL and queues a 7-byte frame. The posted message carries a text label
        // instead of the bytes.
        if (sendCommandFrame(SN_ReportLib.REQUEST_SN_MODEL, null)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, "查询HUD MODEL");
        }
    }

    /**
     * Method : RequestSNVersion [C]
     * #功能描述# 查询设备版本指令
     */
    public static void RequestSNVersion() {
        // Same zero-filled 2-byte payload and 7-byte frame as RequestSNModel, here under
        // REQUEST_SN_VERSION.
        if (sendCommandFrame(SN_ReportLib.REQUEST_SN_VERSION, null)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, "查询HUD VERSION");
        }
    }

    /**
     * Method : SendTimeToSN [C]
     * #功能描述# 向血糖仪同步时间{hour}:{min}:{sec}
     */
    public static void SendTimeToSN(int h, int m, int s) {
        // The array is sized from SEND_TIME_TO_SN, which is 4 bytes. Only the first three get
        // hour, minute and second, so the fourth stays zero.
        byte[] sendData = new byte[SN_ReportLib.SEND_TIME_TO_SN.getLibLen()];
        // Input such as hour 24 returns silently, with nothing queued and no message posted. Input
        // of 23:59:59 passes.
        if ((h >= 24) || (m >= 60) || (s >= 60)) {
            return;// 判断参数是否正确...
        }
        sendData[0] = (byte) h;
        sendData[1] = (byte) m;
        sendData[2] = (byte) s;
        if (sendCommandFrame(SN_ReportLib.SEND_TIME_TO_SN, sendData)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, "同步时间 " + h + ":" + m
                    + ":" + s);
        }
    }

    /**
     * Method : sendCommandFrame [C]
     * #功能描述# 根据命令封装字节数组命令...
     */
    private static boolean sendCommandFrame(SN_ReportLib lib, byte[] bytes) {
        //如果token过期或不存在，尝试重新获取一次
        if (!SCDataBaseUtils.isTokenValid()) {
            // Re-authentication over HTTP is tried only under WL_1. The frame is built and queued
            // after this either way.
            if (Consts.protocolVersion == ProtocolVersion.WL_1) {
                AuthenticateUtils.authHttpRequest();
            }
        }
        int iLen = lib.getLibLen();
        // A null payload becomes a zero-filled array of iLen bytes. The query commands that
        // carry no data rely on this.
        if (bytes == null) {
            bytes = new byte[iLen];
        }
        // A length below 2, or a payload shorter than iLen, rejects the frame without queueing
        // anything.
        if ((bytes == null) || (iLen < 2) || (iLen > bytes.length)) {
            return false;
        }
        // The frame holds 2 header bytes, then iLen payload bytes, then one checksum byte, then
        // two trailing bytes left at zero. For CLEAR_HISTORY_DATAS that gives 11 bytes, with the
        // checksum at index 8.
        byte[] send_bytes = new byte[iLen + 5];
        send_bytes[0] = 0x53;
        send_bytes[1] = 0x4E;
        for (int i = 0; i < iLen; i++) {
            send_bytes[2 + i] = bytes[i];
        }
        // The checksum is computed by SN_Math.checkSum from the frame itself with bounds 2 and
        // iLen+2, so it has to follow the payload copy.
        send_bytes[iLen + 2] = SN_Math.checkSum(send_bytes, 2, iLen + 2);
        // WL_1 queues the raw frame. Every other protocol queues the longer packet from
        // pushDataToMC, which carries this frame inside.
        if (Consts.protocolVersion.equals(ProtocolVersion.WL_1)) {
            addSendBuffer(send_bytes, send_bytes.length);
        } else {
            send_bytes = SN_ReportProtoBufLib.pushDataToMC(send_bytes);
            addSendBuffer(send_bytes, send_bytes.length);
        }
        // True means the frame was handed to addSendBuffer. That method catches its own
        // exceptions, so true does not prove the bytes were stored.
        return true;
    }

    /**
     * 发送缓冲区创建对象 ..
     * **/
    public static final int MAX_SEND_BUFFER_LEN = 10000;
    /**
     * Ring buffer written at sendAddPointer by every sender in this enum and by
     * SN_ReportProtoBufLib.
     */
    public static byte[] sendBuffer = new byte[MAX_SEND_BUFFER_LEN];
    public static int sendAddPointer = 0;
    /**
     * No code here changes sendProcPointer.
     */
    public static int sendProcPointer = 0;

    public byte getLibId() {
        return libId;
    }

    public int getLibLen() {
        return libLen;
    }

    /**
     * 发送Buffer, 等待处理数据，发送线程会读取这里的缓冲区
     * **/
    public static void addSendBuffer(byte[] b, int bufferLen) {
        try {
            // An exact fit leaves sendAddPointer at 10000. The next call then takes the else
            // branch with first_len 0 and writes everything from index 0.
            if (sendAddPointer + bufferLen <= MAX_SEND_BUFFER_LEN) {
                System.arraycopy(b, 0, sendBuffer, sendAddPointer, bufferLen);
                sendAddPointer += bufferLen;
            } else {
                // Wrap example: a pointer of 9995 and an 11-byte frame give over_len 6 and
                // first_len 5. The bytes go to 9995–9999 and then 0–5, and the pointer ends at 6.
                int over_len = (sendAddPointer + bufferLen)
                        - MAX_SEND_BUFFER_LEN;
                int first_len = bufferLen - over_len;
                System.arraycopy(b, 0, sendBuffer, sendAddPointer, first_len);
                System.arraycopy(b, first_len, sendBuffer, 0, over_len);
                sendAddPointer = over_len;
            }
        } catch (Exception E) {
            // A failed copy, for instance when bufferLen exceeds the length of b, is only printed.
            // sendAddPointer keeps its old value because it is updated after the copies.
            System.out.println(
                    "addSendBuffer Exception:" + E + "\nsendAddPointer:"
                            + sendAddPointer + "\nbufferLen:" + bufferLen);
            return;
        }
    }

    public static void sendIsConnectedCmd() {
        byte[] bs = new byte[]{0x08, 0x00, 0x04, 0x01, 0x53, 0x49, 0x4E, 0x4F};
        if (sendCommandFrame(SN_ReportLib.HAND_CONNECT, bs)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }

    public static void sendSycCmdFeedback(int shouSycPackageSum) {
        // The package count is split big-endian into bytes 4 and 5, so 300 becomes 0x01, 0x2C.
        // Bits above the low 16 are dropped, and byte 6 stays 0.
        byte[] bs = new byte[]{0x07, 0x00, 0x04, 0x0E,
                (byte) ((shouSycPackageSum >> 8) & 0xff),
                (byte) (shouSycPackageSum & 0xff), 0};
        if (sendCommandFrame(SN_ReportLib.SEND_SYC_CMD, bs)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }

    public static void setTimeCmd(Date date) {
        byte[] bs = new byte[9];
        bs[0] = (byte) 0x09; // 数据包长度
        bs[1] = 0x00;
        bs[2] = 0x04;
        bs[3] = (byte) 0x06;// 无符号数据/数据名称 06就是用来记录时间的
        // Calendar.getInstance uses the default time zone, so the fields below are local time for
        // the given instant.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int y = cal.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, hence the +1 at bs[5]: a January date sends 1.
        int m = cal.get(Calendar.MONTH);
        int d = cal.get(Calendar.DATE);
        int h = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        // A year 2000+n is sent as n for n from 0 to 255, since the mask keeps only the low 8
        // bits. Seconds are not sent.
        bs[4] = (byte) ((y - 2000) & 0xFF);
        bs[5] = (byte) (m + 1);
        bs[6] = (byte) d;
        bs[7] = (byte) h;
        bs[8] = (byte) min;
        System.out.println(
                "" + bs[4] + "m:" + bs[5] + "D:" + bs[6] + "H:" + bs[7] + "M:"
                        + bs[8]);
        if (sendCommandFrame(SN_ReportLib.SETTING_TIME, bs)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }

    public static void shutdowmMcCmd() {
        // Byte 4 is 0x02 here, where the other 6-byte commands send 0x00. It goes out unchanged.
        byte[] bs = new byte[]{0x06, 0x00, 0x04, 0x0B, 0x02, 0x00};
        if (sendCommandFrame(SN_ReportLib.SHUTDOWN_MACHINE, bs)) {
            SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SEND_COMMAND, bs);
        }
    }
}
