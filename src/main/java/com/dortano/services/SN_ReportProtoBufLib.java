/*
 * Builds protobuf packets for the device and feeds received bytes to the byte parser.
 * sendProtoBufPacket and pushDataToMC both put the same 8-byte header in front of serialized
 * protobuf bytes: 0xfe and 0x01, then a 16-bit total length, a 16-bit command id and a 16-bit
 * stamp. sendProtoBufPacket queues its packet through SN_ReportLib.addSendBuffer. pushDataToMC
 * returns its packet to SN_ReportLib.sendCommandFrame, which queues it. The auth and init replies
 * put the caller's stamp into the header.
 */
package com.dortano.services;

import com.google.protobuf.ByteString;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

import java.util.zip.CRC32;

/**
 * SN_ReportProtoBufLib [C]
 * #功能简介# 此类用来处理从微联扫描解析后的数据命令及生成命令...
 */
public enum SN_ReportProtoBufLib {

    /**
     * Each id is written big-endian into header bytes 4 and 5, so RESQ_AUTH, 20001, goes out as
     * 0x4E, 0x21.
     */
    RESQ_AUTH(20001), RESQ_SENDDATA(20002), RESQ_INIT(
            20003), ECI_PUSH_DATA(30001), VALID_COMMAND(0xFFFF);

    private int libId;

    private SN_ReportProtoBufLib(int libId) {
        this.libId = libId;
    }

    /**
     * Method:鉴权回应 [C]
     */
    public static void AuthResponse(int stamp) {
        try {
            // The reply carries error code 0 and a session key field built from a UTF-8 string.
            // Any exception while building or queueing is printed, and nothing is sent.
            SNProtobuf.AuthResponse rs = SNProtobuf.AuthResponse.newBuilder()
                    .setBaseResponse(SNProtobuf.BaseResponse.newBuilder()
                            .setErrCode(0).build())
                    .setAesSessionKey(ByteString.copyFrom("", "UTF-8")).build();
            LogUtil.log("SN_ReportProtoBufLib", rs.toByteArray() + "");
            sendProtoBufPacket(RESQ_AUTH, rs.toByteArray(), stamp);
        } catch (Exception E) {
            E.printStackTrace();
        }
    }

    /**
     * Method:连接回应 [C]
     */
    public static void InitResponse(byte[] subData, int stamp) {
        try {
            CRC32 flach = new CRC32();
            // The challenge answer is the CRC32 of subData. Casting the 32-bit value to int turns
            // values above 0x7FFFFFFF negative while keeping the same bits. A null subData makes
            // update throw, and the catch below prints it.
            flach.update(subData);
            SNProtobuf.InitResponse rs = SNProtobuf.InitResponse.newBuilder()
                    .setUserIdHigh(0x1234).setUserIdLow(0x5678)
                    .setChalleangeAnswer((int) flach.getValue())
                    .setBaseResponse(SNProtobuf.BaseResponse.newBuilder()
                            .setErrCode(0))
                    .build();

            sendProtoBufPacket(RESQ_INIT, rs.toByteArray(), stamp);
        } catch (Exception E) {
            E.printStackTrace();
        }

    }

    /**
     * Method:发送protoBuf命令 [C]
     */
    private static boolean sendProtoBufPacket(SN_ReportProtoBufLib reportProtoBufLib, byte[] bytes, int timeStamp) {

        int protocolNumber = reportProtoBufLib.getLibId();
        if (bytes == null) {
            return false;
        }

        // The length counts the 8 header bytes as well, so a 20-byte body gives 28, sent as 0x00,
        // 0x1C. Only the low 16 bits are written.
        int iLen = bytes.length + 8;
        byte[] send_bytes = new byte[iLen];
        send_bytes[0] = (byte) 0xfe;
        send_bytes[1] = 0x01;
        send_bytes[2] = (byte) ((iLen >> 8) & 0xFF);
        send_bytes[3] = (byte) (iLen & 0xFF);

        send_bytes[4] = (byte) ((protocolNumber >> 8) & 0xFF);
        send_bytes[5] = (byte) ((protocolNumber) & 0xFF);

        // Only the low 16 bits of the stamp are kept, in big-endian order.
        send_bytes[6] = (byte) ((timeStamp >> 8) & 0xFF);
        send_bytes[7] = (byte) (timeStamp & 0xff);

        for (int i = 0; i < iLen - 8; i++) {
            send_bytes[8 + i] = bytes[i];
        }

        SN_ReportLib.addSendBuffer(send_bytes, send_bytes.length);

        LogUtil.log("SN_ReportProtoBufLib", SN_Math.byteArrayToHexString(send_bytes));

        return true;
    }

    /**
     * Hands each byte to SN_ReceiveLib.receiveParseByte one at a time, in order. A null buffer
     * throws at buffer.length.
     */
    public static void paserByteStream(byte[] buffer) {
        for (int i = 0; i < buffer.length; i++) {
            SN_ReceiveLib.receiveParseByte(buffer[i]);
        }
    }

    /**
     * The given SN frame becomes the data field of a RecvDataPush of type EDDT_manufatureSvr
     * before the header is added.
     */
    public static byte[] pushDataToMC(byte[] data) {
        byte[] protobufData = SNProtobuf.RecvDataPush.newBuilder()
                .setBasePush(com.dortano.protobuf.SNProtobuf.BasePush.newBuilder().build())
                .setData(ByteString.copyFrom(data))
                .setType(SNProtobuf.EmDeviceDataType.EDDT_manufatureSvr)
                .build().toByteArray();
        int iLen = protobufData.length + 8;
        byte[] send_bytes = new byte[iLen];
        send_bytes[0] = (byte) 0xfe;
        send_bytes[1] = 0x01;
        send_bytes[2] = (byte) ((iLen & 0xffff) >> 8);
        send_bytes[3] = (byte) (iLen & 0xff);

        // 0x7531 is 30001, the ECI_PUSH_DATA id, and the two stamp bytes are zero.
        send_bytes[4] = 0x75;
        send_bytes[5] = 0x31;

        send_bytes[6] = 0x00;
        send_bytes[7] = 0x00;

        System.arraycopy(protobufData, 0, send_bytes, 8, protobufData.length);

        LogUtil.log("SN_ReportProtoBufLib", SN_Math.byteArrayToHexString(send_bytes));
        return send_bytes;
    }

    public int getLibId() {
        return libId;
    }

}
