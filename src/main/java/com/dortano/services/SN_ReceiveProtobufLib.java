/*
 * Decodes a second framed protocol one byte at a time: 0xFE, 0x01, a two-byte big-endian total
 * length, a two-byte command id, a two-byte sequence, then length minus 8 body bytes. The length
 * includes those 8 header bytes. The command id picks currentLib, and once the body is complete
 * handleMessage acts on it. Auth requests call AuthenticateUtils with the sequence number, and
 * send-data and init requests are parsed as SNProtobuf messages and passed to
 * SN_ReportProtoBufLib. Every other id is ignored. All state is static and shared across calls.
 */
package com.dortano.services;

import com.google.protobuf.InvalidProtocolBufferException;
import com.dortano.Dao.AuthenticateUtils;
import com.dortano.protobuf.SNProtobuf;
import com.dortano.utils.LogUtil;
import com.dortano.utils.SN_Math;

/**
 * Ids are compared with the two-byte command id, and any unknown id maps to VALID_COMMAND.
 */
public enum SN_ReceiveProtobufLib {

    REQ_AUTH(10001),
    REQ_SENDDATA(10002),
    REQ_INIT(10003),
    RESQ_AUTH(20001),
    RESQ_SENDDATA(20002),
    RESQ_INIT(20003),
    ECI_PUSH_DATA(30001),
    VALID_COMMAND(65535);

    private static ProtobufParseState parseState = ProtobufParseState.SYN_FE;

    /**
     * Reused for every frame. The length check in LEN keeps each body within these 200 bytes.
     */
    private static byte[] bodyBuffer = new byte[200];
    private static SN_ReceiveProtobufLib currentLib = SN_ReceiveProtobufLib.VALID_COMMAND;
    private int libId;

    /**
     * The bytes are copied to a length-sized array before parsing, because bodyBuffer is larger
     * and can hold older data past length. REQ_AUTH logs the whole 200-byte buffer.
     */
    private static void handleMessage(byte[] buffer,int length) {

        switch (currentLib) {
            case REQ_AUTH:
                LogUtil.log("SN_ReceiveProtobufLib",SN_Math.byteArrayToHexString(buffer));
                // At this point currentPrivateValue holds the frame's sequence number.
                AuthenticateUtils.authHttpRequest(currentPrivateValue);
                break;
            case REQ_SENDDATA:
                try {
                    byte[] value = new byte[length];
                    System.arraycopy(buffer, 0, value, 0, value.length);
                    SNProtobuf.SendDataRequest req = SNProtobuf.SendDataRequest.parseFrom(value);
                    SN_ReportProtoBufLib.paserByteStream(req.getData().toByteArray());
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            case REQ_INIT:
                try {
                    byte[] value = new byte[length];
                    System.arraycopy(buffer, 0, value, 0, value.length);
                    SNProtobuf.InitRequest req = SNProtobuf.InitRequest.parseFrom(value);
                    byte [] challenge = req.getChallenge().toByteArray();
                    SN_ReportProtoBufLib.InitResponse(challenge, currentPrivateValue);
                } catch (InvalidProtocolBufferException e) {
                    e.printStackTrace();
                }
                break;
            case RESQ_AUTH:

                break;
            case RESQ_SENDDATA:

                break;
            case RESQ_INIT:

                break;
            case ECI_PUSH_DATA:

                break;
            case VALID_COMMAND:

                break;
        }
    }

    private enum ProtobufParseState {
        SYN_FE, SYN_VR, LEN, CMDID, NSEQ, PBODY, CHKSUM;
    }

    private SN_ReceiveProtobufLib(int libId) {
        this.libId = libId;
    }

    public int getLibId() {
        return libId;
    }

    /**
     * counter counts bytes within a two-byte field or the body. currentPrivateValue first holds
     * the high byte of the command id, then the sequence number.
     */
    private static int length = 0;
    private static int counter = 0;
    private static int currentPrivateValue = 0;

    public static void parserReceivedBytes(byte cur_byte) {
        switch (parseState) {
            case SYN_FE:
                if (cur_byte == (byte) 0xfe) {
                    parseState = ProtobufParseState.SYN_VR;
                }
                break;
            case SYN_VR:
                if (cur_byte == 1) {
                    parseState = ProtobufParseState.LEN;
                } else {
                    parseState = ProtobufParseState.SYN_FE;
                }
                break;
            case LEN:
                counter++;
                if (counter == 1) {
                    length = (cur_byte & 0xff);
                } else if (counter == 2) {
                    counter = 0;
                    length = ((length&0xff)<<8) + (cur_byte & 0xff);
                    // For example, 0x00 0x10 gives 16, which means an 8-byte body. Totals below 8,
                    // or bodies over 200 bytes, restart the sync search.
                    if (length < 8 || length - 8 > bodyBuffer.length) {
                        parseState = ProtobufParseState.SYN_FE;
                    } else {
                        parseState = ProtobufParseState.CMDID;
                    }
                }
                break;
            case CMDID:
                counter++;
                if (counter == 1) {
                    currentPrivateValue = (cur_byte & 0xff);
                } else if (counter == 2) {
                    counter = 0;
                    final int currentId = ((currentPrivateValue&0xff)<<8) + (cur_byte & 0xff);
                    // Cleared so the field can be reused for the sequence number.
                    currentPrivateValue = 0;
                    currentLib = fromId(currentId);
                    parseState = ProtobufParseState.NSEQ;
                }
                break;
            case NSEQ:
                counter++;
                if (counter == 1) {
                    currentPrivateValue = (cur_byte & 0xff);
                } else if (counter == 2) {
                    counter = 0;
                    currentPrivateValue = ((currentPrivateValue&0xff)<<8) + (cur_byte & 0xff);
                    counter = 0;
                    // A total of 8 means a header-only frame. It is handled at once with length 0,
                    // so send-data and init parse an empty message.
                    if (length == 8) {
                        parseState = ProtobufParseState.SYN_FE;
                        handleMessage(bodyBuffer, 0);
                    } else {
                        parseState = ProtobufParseState.PBODY;
                    }
                }
                break;
            case PBODY:
                bodyBuffer[counter++] = cur_byte;
                // The body is complete once length - 8 bytes are stored, and counter is reset for
                // the next frame.
                if (counter == (length - 8)) {
                    parseState = ProtobufParseState.SYN_FE;
                    handleMessage(bodyBuffer,counter);
                    counter = 0;
                }
                break;
            default:
                break;
        }
    }

    /**
     * Linear search over the constants that returns the first id match, or VALID_COMMAND when
     * there is none.
     */
    private static SN_ReceiveProtobufLib fromId(int id) {
        SN_ReceiveProtobufLib tryLib = VALID_COMMAND;
        for (SN_ReceiveProtobufLib ad : SN_ReceiveProtobufLib.values()) {
            if (id == ad.getLibId()) {
                tryLib = ad;
                break;
            }
        }
        return tryLib;
    }

}
