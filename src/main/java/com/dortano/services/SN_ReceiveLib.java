/*
 * Receives raw bytes from a meter link and turns its frames into blood-sugar results, status
 * messages and history lists. addRevBuffer copies each incoming chunk into a 1000-byte circular
 * buffer, except under TRIVIDIA_BLE, where the chunk and its characteristic string go straight to
 * SN_ReceiveTrividiaLib. The run loop drains that buffer on its own thread, and pumpRingBuffer
 * hands every byte to the parser that SN_BlueToothBleFactory returns for Consts.protocolVersion.
 * receiveParseByte is a byte-at-a-time state machine for frames made of 'S', 'N', a length byte,
 * the body and a checksum. A valid frame goes through dispatchFrame to handleCommand, which
 * matches byte 3 against the enum ids and posts results through SN_MainMsg, stores them through
 * SCDataBaseUtils or calls the history callback. All parser and buffer state is static, so there
 * is a single shared receive path, and run must be running for buffered bytes to be consumed.
 */
package com.dortano.services;

import com.dortano.Dao.AuthenticateUtils;
import com.dortano.Dao.SCDataBaseUtils;
import com.dortano.common.Consts;
import com.dortano.domain.BloodSugarData;
import com.dortano.handler.SN_MainHandler;
import com.dortano.handler.SN_MainMsg;
import com.dortano.protocols.ProtocolVersion;
import com.dortano.protocols.SN_BlueToothBleFactory;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

import java.util.ArrayList;
import java.util.Date;

/**
 * Each constant pairs a command id, compared with frame byte 3, with a length value exposed by
 * getLibLen. VALID_COMMAND (0xff) is the fallback when no id matches, and it ends in
 * handleCommand's default branch, which returns false.
 */
public enum SN_ReceiveLib {

    HAND_CONNECT(8, (byte) 0x01),
    ERROR_STATE(6, (byte) 0x02),
    PENDING_TEST(6, (byte) 0x03),
    READ_CURRENT_RESULT(16, (byte) 0x04),
    READ_HISTORY_RESULT(255, (byte) 0x05),
    SETTING_TIME(16, (byte) 0x06),
    READ_MACHINEID(16, (byte) 0x07),
    CLEAR_HISTORY_DATAS(6, (byte) 0x08),
    MODIFY_CORRECTION_CODE(6, (byte) 0x09),
    START_TEST(6, (byte) 0x0a),
    SHUTDOWN_MACHINE(6, (byte) 0x0b),
    SHUTDOWN_BLUETOOTH(6, (byte) 0x0c),
    DATA_SYNC(16, (byte) 0x0e),
    VALID_COMMAND(255, (byte) 0xff);

    /**
     * Parser state kept between calls, so a frame may arrive split across any number of
     * receiveParseByte calls.
     */
    private static FrameParseState parseState = FrameParseState.SYN_FE;

    /**
     * Index 0 holds the length byte and the body follows it. LEN accepts only signed values from 4
     * to 127, so a frame never runs past 200 bytes.
     */
    private static byte[] frameBuffer = new byte[200];
    private static int bodyPos;
    /**
     * Frame id taken from bytes 1 (high) and 2 (low) of the last frame whose checksum matched.
     */
    private static int frameId;

    public static byte mcount;

    /**
     * Circular buffer written by addRevBuffer and read by pumpRingBuffer. Equal indices mean it is
     * empty, and the volatile indices let the run thread see writes made from the receiving
     * thread.
     */
    private static byte[] ringBuffer = new byte[1000];
    private static volatile int readIndex;
    private static volatile int writeIndex;

    private static volatile boolean running;

    private final byte libId;
    private final int libLen;

    private SN_ReceiveLib(int libLen, byte libId) {
        this.libId = libId;
        this.libLen = libLen;
    }

    private enum FrameParseState {
        SYN_FE, SYN_VR, LEN, PBODY, CHKSUM
    }

    /**
     * Adds signed bytes and keeps the low 8 bits, which gives the same result as unsigned
     * addition. For example, 0xff (-1) plus 0x02 gives 1, the same as (255 + 2) & 0xff = 0x01.
     */
    private static byte checksum(byte[] buffer, int start, int length) {
        int sum = 0;
        for (int i = start; i < start + length; ++i) {
            sum += buffer[i];
        }

        return (byte) (sum & 0xff);
    }

    /**
     * Consumes at most one byte per call and wraps readIndex back to 0 after index 999.
     */
    private static void pumpRingBuffer() {
        if (readIndex == writeIndex) {
            return;
        }

        SN_BlueToothBleFactory.getInstance(Consts.protocolVersion).parserDatas(ringBuffer[readIndex++]);
        if (readIndex >= 1000) {
            readIndex = 0;
        }
    }

    /**
     * Byte 0 is the frame length, bytes 1–2 are the frame id, byte 3 is the command id and the
     * payload starts at byte 4. The method returns false for an unmatched id and for a history
     * frame whose record count does not fit, and true otherwise.
     */
    private static boolean handleCommand(byte[] buffer) {
        boolean result = true;
        // Under WL_1, an invalid token triggers an authentication request before every command is
        // handled.
        if(!SCDataBaseUtils.isTokenValid() && Consts.protocolVersion == ProtocolVersion.WL_1){
            AuthenticateUtils.authHttpRequest();
        }

        SN_ReceiveLib libType = VALID_COMMAND;
        for (SN_ReceiveLib lib : SN_ReceiveLib.values()) {
            if (buffer[3] == lib.getLibId()) {
                libType = lib;
                break;
            }
        }
        switch (libType) {

            case HAND_CONNECT:
                boolean handshakeOk = false;
                // The handshake succeeds only when payload bytes 4–7 equal these four fixed bytes,
                // and the UI is sent 1 on success and 0 otherwise.
                if (buffer[4] == 0x43 && buffer[5] == 0x41 && buffer[6] == 0x52 && buffer[7] == 0x45) {
                    handshakeOk = true;
                }
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ISCONNECT_COMMAND, handshakeOk ? 1 : 0);
                break;

            case READ_MACHINEID:
                byte[] version = new byte[5];
                // Takes bytes 11–15, so a frame of at least 16 bytes is needed. It is posted under
                // the raw message code 8200.
                System.arraycopy(buffer, 11,version, 0,version.length);
                SN_MainMsg.sendMsg(8200, version);
                break;

            // Frames of length 0x10 carry seconds, the value, temperature and code. Frames of
            // length 0x0e carry no seconds, and any other length is read as a 7-byte record.
            // Fields a layout does not carry keep 0 or 0.0.
            case READ_CURRENT_RESULT: {
                int minute=0;
                int second=0;
                float temperature =0.0f;
                float bloodValue = 8.0f;


                Date date = null;
                byte code=0;
                // the frame length selects the record layout
                if((buffer[0]&0xff) == 0x10){
                    byte[] by = new byte[12];
                    System.arraycopy(buffer, 4, by, 0, by.length);
                    // The deprecated Date constructor takes years since 1900 and a 0-based month,
                    // so a year byte n becomes 1900 + 100 + n, that is 2000 + n, and month byte 1
                    // becomes January.
                    int year = (by[0]&0xff)+100;
                    int month = by[1]&0xff;
                    int day = by[2]&0xff;
                    int hour = by[3]&0xff;
                    minute = by[4]&0xff;
                    second = by[5]&0xff;
                    date = new Date(year,month-1,day,hour,minute,second);
                    // Big-endian tenths. For example, bytes 0x00 0x4B give 75, which becomes 7.5.
                    bloodValue = (float) ((((by[6]&0xff)<<8)+(by[7]&0xff) )/10.d);
                    // Record byte 8 is skipped. The code is record byte 11, which is frame byte
                    // 15, and temperature is record bytes 9–10 in tenths.
                    code = by[11];
                    temperature =(float) ((((by[9]&0xff)<<8)+(by[10]&0xff) )/10.d);
                } else if ((buffer[0]&0xff) == 0x0e){
                    byte[] by = new byte[11];
                    System.arraycopy(buffer, 4, by, 0, by.length);
                    int year = (by[0]&0xff)+100;
                    int month = by[1]&0xff;
                    int day = by[2]&0xff;
                    int hour = by[3]&0xff;
                    minute = by[4]&0xff;
                    date = new Date(year,month-1,day,hour,minute,0);
                    bloodValue = (float) ((((by[5]&0xff)<<8)+(by[6]&0xff) )/10.d);
                } else {
                    byte[] by = new byte[7];
                    System.arraycopy(buffer, 4, by, 0, by.length);
                    int year = (by[0]&0xff)+100;
                    int month = by[1]&0xff;
                    int day = by[2]&0xff;
                    int hour = by[3]&0xff;
                    minute = by[4]&0xff;
                    date = new Date(year,month-1,day,hour,minute,0);
                    bloodValue = (float) ((((by[5]&0xff)<<8)+(by[6]&0xff) )/10.d);
                }

                BloodSugarData bean = new BloodSugarData();
                bean.setCreatTime(date);
                bean.setBloodSugarValue(bloodValue);
                bean.setCode(code);
                bean.setTemperature(temperature);
                // "-1" marks a live reading, while byteArrayToBean marks history records with "1".
                bean.setIsHistory("-1");
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CURRENT_RESULT_REQUST_COMMAND, bean);
                // Blocks the calling thread for one second between posting the result and storing
                // it, so no further bytes are parsed on that thread in the meantime.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The reading is stored only when Consts.mode is 0 or 3, and is posted to the UI
                // in every mode.
                if(Consts.mode == 0 || Consts.mode == 3) {
                    SCDataBaseUtils.addCurrentDataToDataBase(bean, false, null);
                }
                break;
            }

            case READ_HISTORY_RESULT:
                byte byte1 = (byte) 0;
                byte byte2 = (byte) 0;
                ArrayList<BloodSugarData> dataList = new ArrayList<BloodSugarData>();
                // A zero byte 4 means there are no records. The callback gets an empty list with
                // 0, 0, nothing is stored and true is returned.
                if(buffer[4] == 0){
                    dataList.clear();
                    if (null != SN_MainHandler.historyCallBack) {
                        SN_MainHandler.historyCallBack.onReceiveSucess(dataList,0,0);
                    }
                    return result;
                }else{
                    // Bytes 4 and 5 are passed to the callback in swapped order (byte 5, then byte
                    // 4), and byte 6 is the record count.
                    byte1 = buffer[4];
                    byte2 = buffer[5];
                    byte lenArray = buffer[6];
                    // The bound is the 200-byte buffer, not the frame length. A count of 24 needs
                    // 7 + 192 = 199 bytes and passes, while 25 needs 207 and is rejected.
                    if (lenArray < 0 || 7 + lenArray * 8 > buffer.length) {
                        return false;
                    }
                    byte[] array = new byte[lenArray*8];
                    dataList.clear();

                    System.arraycopy(buffer, 7, array, 0, array.length);
                    // Each record is 8 bytes starting at offset 7, decoded by byteArrayToBean.
                    for (int i = 0; i < lenArray; i++) {
                        byte[] by = new byte[8];
                        System.arraycopy(array, i*8, by, 0, by.length);
                        dataList.add(byteArrayToBean(by));
                    }
                    // Unlike the empty case, a non-empty list reaches the callback only while the
                    // token is valid.
                    if(SCDataBaseUtils.isTokenValid() && null != SN_MainHandler.historyCallBack){
                        SN_MainHandler.historyCallBack.onReceiveSucess(dataList,byte2, byte1);
                    }

                    if(Consts.mode == 0 || Consts.mode == 3) {
                        SCDataBaseUtils.addHistoryToDataBase(dataList, true, null);
                    }

                    // When bytes 4 and 5 are equal the callback is dropped, so later history
                    // frames reach no callback until a new one is set.
                    if(byte2 == byte1){
                        SN_MainHandler.historyCallBack= null;
                    }
                    break;
                }

            case SETTING_TIME:
                break;
            case CLEAR_HISTORY_DATAS:
                // This reply carries its status in byte 5, while the following two read byte 4.
                // Only 0x01 maps to 0x01, and any other value posts 0x00.
                if(buffer[5] == (byte) 0x01)SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND, 0x01);
                else SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_CLEAR_HISTORY_DATAS_COMMAND, 0x00);
                break;
            case MODIFY_CORRECTION_CODE:
                if(buffer[4] == (byte) 0x01)SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND, 0x01);
                else SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_MODIFY_CODE_COMMAND, 0x00);
                break;
            case SHUTDOWN_MACHINE:
                if(buffer[4] == (byte) 0x01)SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND, 0x01);
                else SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_SHUTDOWN_MC_COMMAND, 0x00);
                break;
            // A flag of 1 in byte 4 adds 0x10 to the code in byte 5. For example, code 0x03 with
            // the flag set is posted as 0x13.
            case ERROR_STATE:
                byte erroByte = 0x00;
                if(buffer[4] == (byte) 0x01) {
                    erroByte = 0x10;
                }
                byte errorToUI = (byte) (buffer[5] + erroByte);
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_ERROR_STATUS, errorToUI);
                break;
            case PENDING_TEST:
                // Posted under raw message codes, 8207 here and 8208 for START_TEST, with no
                // payload.
                SN_MainMsg.sendMsg(8207);
                break;
            case START_TEST:
                SN_MainMsg.sendMsg(8208);
                break;
            // Record bytes 0–1 are a big-endian record number. The 0x10 layout has seconds and the
            // value at bytes 8–9, while any other length has no seconds and the value at bytes
            // 7–8.
            case DATA_SYNC:
                Date date1=null;
                float bloodValue1;
                int datanum;
                if((buffer[0]&0xff) == 0x10){
                    byte[] by = new byte[12];
                    System.arraycopy(buffer, 4, by, 0, by.length);
                    datanum = ((by[0]&0xff)<<8)+(by[1]&0xff);
                    int year = (by[2]&0xff)+100;
                    int month = by[3]&0xff;
                    int day = by[4]&0xff;
                    int hour = by[5]&0xff;
                    int minute = by[6]&0xff;
                    int second = by[7]&0xff;
                    bloodValue1 = (float) ((((by[8]&0xff)<<8)+(by[9]&0xff) )/10.d);
                    date1 = new Date(year,month-1,day,hour,minute,second);
                } else {
                    byte[] by = new byte[10];
                    System.arraycopy(buffer, 4, by, 0, by.length);
                    datanum = ((by[0]&0xff)<<8)+(by[1]&0xff);
                    int year = (by[2]&0xff)+100;
                    int month = by[3]&0xff;
                    int day = by[4]&0xff;
                    int hour = by[5]&0xff;
                    int minute = by[6]&0xff;
                    // The five-argument Date constructor leaves seconds at 0.
                    date1 = new Date(year,month-1,day,hour,minute);
                    bloodValue1 = (float) ((((by[7]&0xff)<<8)+(by[8]&0xff) )/10.d);
                }
                BloodSugarData bean1 = new BloodSugarData();
                bean1.setCreatTime(date1);
                bean1.setBloodSugarValue(bloodValue1);
                bean1.setIsHistory("-1");
                bean1.setDataNum(datanum);
                SN_MainMsg.sendMsg(SN_MainMsg.MSG_COMMUNICATION_DATA_SYNC, bean1);
                break;
            default:
                result = false;
                break;
        }
        return result;
    }

    /**
     * Compares the low byte of the parsed length with byte 0. This always matches for frames from
     * receiveParseByte, which stops the body exactly at that length. handleCommand's result is
     * ignored.
     */
    private static boolean dispatchFrame(byte[] buffer, int length) {
        if ((byte) length != buffer[0]) {
            return false;
        }
        handleCommand(buffer);
        return true;
    }

    /**
     * Copies the first size bytes of buffer. The string is used only on the TRIVIDIA_BLE path.
     */
    public static void addRevBuffer(byte[] buffer, int size,String s) {
        LogUtil.log("SN_ReceiveLib", SN_Math.byteArrayToHexString(buffer));
        if(!Consts.protocolVersion.equals(ProtocolVersion.TRIVIDIA_BLE)) {
            // keep writeIndex below 1000 so it stays in step with the wrapping readIndex
            if(writeIndex+size < 1000) {
                System.arraycopy(buffer, 0, ringBuffer, writeIndex, size);
                writeIndex += size;
            }else {
                // The chunk is split at the end of the buffer. For example, writeIndex 990 and
                // size 20 give count 10: ten bytes go to 990–999, ten go to 0–9, and writeIndex
                // becomes 10.
                int count = writeIndex+size-1000;
                System.arraycopy(buffer, 0, ringBuffer, writeIndex, size-count);
                System.arraycopy(buffer, size-count, ringBuffer, 0, count);
                writeIndex = count;
            }
        }else {
            SN_ReceiveTrividiaLib.parserReceiveDatas(buffer,s);
        }
    }

    /**
     * Decodes an 8-byte history record: year, month, day, hour, minute, then a big-endian value in
     * tenths at bytes 5–6. Byte 7 is not read, and the year and month follow the same Date offsets
     * as live readings.
     */
    @SuppressWarnings("deprecation")
    public static BloodSugarData byteArrayToBean(byte[] buf){
        byte[] info = new byte[8];
        System.arraycopy(buf, 0, info, 0, info.length);// 取前八位

        int year = (info[0]&0xff)+100;
        int month = info[1]&0xff;
        int day = info[2]&0xff;
        int hour = info[3]&0xff;
        int minute = info[4]&0xff;
        Date date = new Date(year,month-1,day,hour,minute);
        float bloodValue =(float) ((((info[5]&0xff)<<8)+(info[6]&0xff) )/10.d);

        BloodSugarData bean =new BloodSugarData();
        bean.setCreatTime(date);
        bean.setBloodSugarValue(bloodValue);
        bean.setIsHistory("1");
        return bean;
    }

    public static boolean isRunning() {
        return running;
    }

    /**
     * 'S' then 'N' starts a frame. In SYN_VR any other byte, even an 'S', drops back to SYN_FE
     * without being taken as a new start. Any bad length or checksum also restarts the search for
     * 'S'.
     */
    public static void receiveParseByte(byte b) {
        switch (parseState) {
            case SYN_FE:
                if (b == 'S')
                    parseState = FrameParseState.SYN_VR;
                break;

            case SYN_VR:
                if (b == 'N') {
                    parseState = FrameParseState.LEN;
                } else {
                    parseState = FrameParseState.SYN_FE;
                }
                break;

            case LEN:
                // b is signed, so length bytes 0x80–0xff are negative and rejected along with 0–3.
                if (b >= 4) {
                    bodyPos = 0;
                    frameBuffer[bodyPos++] = b;
                    parseState = FrameParseState.PBODY;
                } else parseState = FrameParseState.SYN_FE;
                break;

            case PBODY:
                frameBuffer[bodyPos++] = (byte) (b & 0xff);
                // The length byte counts itself. A length of 6 puts it at index 0 and five more
                // bytes at 1–5, then the next byte is the checksum.
                if (bodyPos >= frameBuffer[0])
                    parseState = FrameParseState.CHKSUM;
                break;

            case CHKSUM:
                parseState = FrameParseState.SYN_FE;
                // The checksum covers the length byte and the body, not the 'S' and 'N'.
                if (b == checksum(frameBuffer, 0, bodyPos)) {
                    frameId = (frameBuffer[1] << 8) & 0xff00;
                    frameId |= (frameBuffer[2] & 0xff);
                    dispatchFrame(frameBuffer, bodyPos);
                }
                break;

            default:
                break;
        }
    }


    /**
     * Blocks until stop is called. Resetting both indices discards anything buffered before the
     * start, and the loop sleeps 10 ms between drains of the buffer.
     */
    public static void run() {
        running = true;
        writeIndex = 0;
        readIndex = 0;

        while (running) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
            }
            while (running && readIndex != writeIndex) {
                pumpRingBuffer();
            }
        }
    }

    /**
     * The loop ends after its current sleep or after the byte being processed.
     */
    public static void stop() {
        running = false;
    }

    public byte getLibId() {
        return libId;
    }

    public int getLibLen() {
        return libLen;
    }
}
