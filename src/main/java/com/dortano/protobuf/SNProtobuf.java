// Hand-written in the style of protoc's proto2 Java output for protobuf-java 2.6.1 (protoc has no
// Arm build, so it is not generated in the build). Only the messages and fields that
// SN_ReportProtoBufLib and SN_ReceiveProtobufLib use are here. Field numbers are those of the
// meter's WeChat AirSync protocol (WL_WEIXIN), so a real meter's frames parse:
//
//   message BaseResponse    { required int32 ErrCode = 1; }
//   message BasePush        { }
//   message AuthResponse    { required BaseResponse BaseResponse = 1; required bytes AesSessionKey = 2; }
//   message InitRequest     { optional bytes Challenge = 3; }
//   message InitResponse    { required BaseResponse BaseResponse = 1; required uint32 UserIdHigh = 2;
//                             required uint32 UserIdLow = 3; optional uint32 ChalleangeAnswer = 4; }
//   message SendDataRequest { required bytes Data = 2; }
//   message RecvDataPush    { required BasePush BasePush = 1; required bytes Data = 2;
//                             optional EmDeviceDataType Type = 3; }
//   enum EmDeviceDataType   { EDDT_manufatureSvr = 0; }
//
// Fields a meter sends that are not listed (the requests' BaseRequest = 1, RespFieldFilter = 2,
// Type = 3) are skipped when parsing.

package com.dortano.protobuf;

import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.UninitializedMessageException;
import com.google.protobuf.WireFormat;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the message types as immutable values made through builders that check required fields.
 * Outgoing types have writers and incoming ones have parseFrom. Each outgoing type sizes itself
 * with getSerializedSize and then writes into an array of exactly that size, so its size and write
 * code must cover the same fields in the same way.
 */
public final class SNProtobuf {
  private SNProtobuf() {}

  /**
   * Protobuf enum {@code EmDeviceDataType}
   */
  public enum EmDeviceDataType {
    /**
     * The only value, number 0; RecvDataPush.getType also returns it when no type was set.
     */
    EDDT_manufatureSvr(0);

    private final int value;

    private EmDeviceDataType(int value) {
      this.value = value;
    }

    public final int getNumber() {
      return value;
    }
  }

  // Size of a length-delimited field holding an embedded message of the given size.
  private static int computeMessageFieldSize(int fieldNumber, int messageSize) {
    // A length-delimited field costs its tag, a varint of the body length and the body itself;
    // e.g. a 2-byte body in field 1 takes 1 + 1 + 2 = 4 bytes.
    return CodedOutputStream.computeTagSize(fieldNumber)
        + CodedOutputStream.computeRawVarint32Size(messageSize) + messageSize;
  }

  private static void writeMessageFieldHeader(CodedOutputStream output, int fieldNumber, int messageSize)
      throws IOException {
    // Writes only the tag and length. The caller must write the embedded message next, and that
    // message must write exactly messageSize bytes.
    output.writeTag(fieldNumber, WireFormat.WIRETYPE_LENGTH_DELIMITED);
    output.writeRawVarint32(messageSize);
  }

  private static byte[] serialize(int size, Writer writer) {
    try {
      // The array is sized from the caller's precomputed size. Writing past it throws an
      // out-of-space IOException, which becomes the RuntimeException below.
      byte[] result = new byte[size];
      CodedOutputStream output = CodedOutputStream.newInstance(result);
      writer.writeTo(output);
      // Throws if the writer wrote fewer bytes than size, so a size that is too large also fails.
      output.checkNoSpaceLeft();
      return result;
    } catch (IOException e) {
      throw new RuntimeException("Serializing to a byte array threw an IOException (should never happen).", e);
    }
  }

  private static void checkInitialized(List<String> missing) {
    // All missing names are collected first, so one exception lists them all, e.g. both
    // BaseResponse and AesSessionKey.
    if (!missing.isEmpty()) {
      throw new UninitializedMessageException(missing);
    }
  }

  /**
   * Lets serialize drive any message's writeTo without knowing its type.
   */
  private interface Writer {
    void writeTo(CodedOutputStream output) throws IOException;
  }

  /**
   * Protobuf type {@code BaseResponse}
   */
  public static final class BaseResponse implements Writer {
    private final boolean hasErrCode;
    private final int errCode;

    private BaseResponse(Builder builder) {
      hasErrCode = builder.hasErrCode;
      errCode = builder.errCode;
    }

    public boolean hasErrCode() {
      return hasErrCode;
    }

    public int getErrCode() {
      return errCode;
    }

    public int getSerializedSize() {
      // An int32 is sign-extended to 64 bits on the wire, so an ErrCode of 0 takes 2 bytes but -1
      // takes 11.
      return hasErrCode ? CodedOutputStream.computeInt32Size(1, errCode) : 0;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      if (hasErrCode) {
        output.writeInt32(1, errCode);
      }
    }

    public byte[] toByteArray() {
      return serialize(getSerializedSize(), this);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private boolean hasErrCode;
      private int errCode;

      private Builder() {}

      public Builder setErrCode(int value) {
        hasErrCode = true;
        errCode = value;
        return this;
      }

      public BaseResponse build() {
        List<String> missing = new ArrayList<String>();
        // ErrCode counts as set only after setErrCode is called, even if the value is zero.
        if (!hasErrCode) missing.add("ErrCode");
        checkInitialized(missing);
        return new BaseResponse(this);
      }
    }
  }

  /**
   * Protobuf type {@code BasePush}
   */
  public static final class BasePush implements Writer {
    private BasePush() {}

    /**
     * Empty, so as field 1 of RecvDataPush it costs only its tag and a zero length: 2 bytes.
     */
    public int getSerializedSize() {
      return 0;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
    }

    public byte[] toByteArray() {
      return serialize(getSerializedSize(), this);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private Builder() {}

      public BasePush build() {
        return new BasePush();
      }
    }
  }

  /**
   * Protobuf type {@code AuthResponse}
   */
  public static final class AuthResponse implements Writer {
    private final BaseResponse baseResponse;
    private final ByteString aesSessionKey;

    private AuthResponse(Builder builder) {
      baseResponse = builder.baseResponse;
      aesSessionKey = builder.aesSessionKey;
    }

    public BaseResponse getBaseResponse() {
      return baseResponse;
    }

    public ByteString getAesSessionKey() {
      return aesSessionKey;
    }

    public int getSerializedSize() {
      // Must mirror writeTo: BaseResponse as an embedded message, then the key bytes with their
      // own length prefix.
      return computeMessageFieldSize(1, baseResponse.getSerializedSize())
          + CodedOutputStream.computeBytesSize(2, aesSessionKey);
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      // The embedded size is computed again here. It matches what baseResponse.writeTo then emits
      // because that message's fields are final.
      writeMessageFieldHeader(output, 1, baseResponse.getSerializedSize());
      baseResponse.writeTo(output);
      output.writeBytes(2, aesSessionKey);
    }

    public byte[] toByteArray() {
      return serialize(getSerializedSize(), this);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private BaseResponse baseResponse;
      private ByteString aesSessionKey;

      private Builder() {}

      public Builder setBaseResponse(BaseResponse value) {
        // Nulls are refused at once, so build only has to check for fields that were never set.
        if (value == null) throw new NullPointerException();
        baseResponse = value;
        return this;
      }

      public Builder setAesSessionKey(ByteString value) {
        if (value == null) throw new NullPointerException();
        aesSessionKey = value;
        return this;
      }

      public AuthResponse build() {
        List<String> missing = new ArrayList<String>();
        if (baseResponse == null) missing.add("BaseResponse");
        if (aesSessionKey == null) missing.add("AesSessionKey");
        checkInitialized(missing);
        return new AuthResponse(this);
      }
    }
  }

  /**
   * Protobuf type {@code InitRequest}
   */
  public static final class InitRequest {
    /**
     * Defaults to empty, so getChallenge never returns null; hasChallenge tells an empty Challenge
     * apart from an absent one.
     */
    private ByteString challenge = ByteString.EMPTY;
    private boolean hasChallenge;

    private InitRequest() {}

    public boolean hasChallenge() {
      return hasChallenge;
    }

    public ByteString getChallenge() {
      return challenge;
    }

    public static InitRequest parseFrom(byte[] data) throws InvalidProtocolBufferException {
      InitRequest message = new InitRequest();
      CodedInputStream input = CodedInputStream.newInstance(data);
      try {
        while (true) {
          // readTag returns 0 at the end of input, which ends the loop.
          int tag = input.readTag();
          if (tag == 0) {
            break;
          } else if (tag == 26) {
            // Tag 26 is field 3 with wire type 2, length-delimited: 3 << 3 | 2 = 26. A repeated
            // Challenge replaces the earlier one.
            message.challenge = input.readBytes();
            message.hasChallenge = true;
          } else if (!input.skipField(tag)) {
            // Reached only for an end-group tag, the one case where skipField returns false. Other
            // fields, such as BaseRequest with tag 10, are skipped and parsing goes on.
            break;
          }
        }
      } catch (InvalidProtocolBufferException e) {
        // Rethrown unchanged. This clause comes first because the exception is itself an
        // IOException, and the next clause would rewrap it.
        throw e;
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e.getMessage());
      }
      return message;
    }
  }

  /**
   * Protobuf type {@code InitResponse}
   */
  public static final class InitResponse implements Writer {
    private final BaseResponse baseResponse;
    private final int userIdHigh;
    private final int userIdLow;
    private final boolean hasChalleangeAnswer;
    private final int challeangeAnswer;

    private InitResponse(Builder builder) {
      baseResponse = builder.baseResponse;
      userIdHigh = builder.userIdHigh;
      userIdLow = builder.userIdLow;
      hasChalleangeAnswer = builder.hasChalleangeAnswer;
      challeangeAnswer = builder.challeangeAnswer;
    }

    public BaseResponse getBaseResponse() {
      return baseResponse;
    }

    public int getUserIdHigh() {
      return userIdHigh;
    }

    public int getUserIdLow() {
      return userIdLow;
    }

    public boolean hasChalleangeAnswer() {
      return hasChalleangeAnswer;
    }

    public int getChalleangeAnswer() {
      return challeangeAnswer;
    }

    public int getSerializedSize() {
      // uint32 values are held in Java ints, and computeUInt32Size treats them as unsigned. So
      // 0xFFFFFFFF, which getUserIdHigh returns as -1, takes 5 bytes rather than the 10 an int32
      // would.
      int size = computeMessageFieldSize(1, baseResponse.getSerializedSize())
          + CodedOutputStream.computeUInt32Size(2, userIdHigh)
          + CodedOutputStream.computeUInt32Size(3, userIdLow);
      // ChalleangeAnswer is written only when set; a zero that was set explicitly is still
      // written.
      if (hasChalleangeAnswer) {
        size += CodedOutputStream.computeUInt32Size(4, challeangeAnswer);
      }
      return size;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      writeMessageFieldHeader(output, 1, baseResponse.getSerializedSize());
      baseResponse.writeTo(output);
      output.writeUInt32(2, userIdHigh);
      output.writeUInt32(3, userIdLow);
      if (hasChalleangeAnswer) {
        output.writeUInt32(4, challeangeAnswer);
      }
    }

    public byte[] toByteArray() {
      return serialize(getSerializedSize(), this);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private BaseResponse baseResponse;
      private boolean hasUserIdHigh;
      private int userIdHigh;
      private boolean hasUserIdLow;
      private int userIdLow;
      private boolean hasChalleangeAnswer;
      private int challeangeAnswer;

      private Builder() {}

      /**
       * Takes a builder and builds it here, so a BaseResponse without ErrCode throws from this
       * call, not from InitResponse.build.
       */
      public Builder setBaseResponse(BaseResponse.Builder builderForValue) {
        baseResponse = builderForValue.build();
        return this;
      }

      public Builder setUserIdHigh(int value) {
        hasUserIdHigh = true;
        userIdHigh = value;
        return this;
      }

      public Builder setUserIdLow(int value) {
        hasUserIdLow = true;
        userIdLow = value;
        return this;
      }

      public Builder setChalleangeAnswer(int value) {
        hasChalleangeAnswer = true;
        challeangeAnswer = value;
        return this;
      }

      /**
       * ChalleangeAnswer is optional and is not checked.
       */
      public InitResponse build() {
        List<String> missing = new ArrayList<String>();
        if (baseResponse == null) missing.add("BaseResponse");
        if (!hasUserIdHigh) missing.add("UserIdHigh");
        if (!hasUserIdLow) missing.add("UserIdLow");
        checkInitialized(missing);
        return new InitResponse(this);
      }
    }
  }

  /**
   * Protobuf type {@code SendDataRequest}
   */
  public static final class SendDataRequest {
    private ByteString data = ByteString.EMPTY;

    private SendDataRequest() {}

    public ByteString getData() {
      return data;
    }

    public static SendDataRequest parseFrom(byte[] bytes) throws InvalidProtocolBufferException {
      SendDataRequest message = new SendDataRequest();
      boolean hasData = false;
      CodedInputStream input = CodedInputStream.newInstance(bytes);
      try {
        while (true) {
          int tag = input.readTag();
          if (tag == 0) {
            break;
          } else if (tag == 18) {
            // Tag 18 is field 2, length-delimited: 2 << 3 | 2 = 18.
            message.data = input.readBytes();
            hasData = true;
          } else if (!input.skipField(tag)) {
            break;
          }
        }
      } catch (InvalidProtocolBufferException e) {
        throw e;
      } catch (IOException e) {
        throw new InvalidProtocolBufferException(e.getMessage());
      }
      // Data is required. An empty Data field counts as present, while a missing one fails the
      // parse even if other fields were read.
      if (!hasData) {
        throw new InvalidProtocolBufferException("Message missing required fields: Data");
      }
      return message;
    }
  }

  /**
   * Protobuf type {@code RecvDataPush}
   */
  public static final class RecvDataPush implements Writer {
    private final BasePush basePush;
    private final ByteString data;
    private final EmDeviceDataType type;

    private RecvDataPush(Builder builder) {
      basePush = builder.basePush;
      data = builder.data;
      type = builder.type;
    }

    public BasePush getBasePush() {
      return basePush;
    }

    public ByteString getData() {
      return data;
    }

    /**
     * Presence of the type is kept as a null check, not as a separate flag.
     */
    public boolean hasType() {
      return type != null;
    }

    public EmDeviceDataType getType() {
      // When absent, the type reads as the enum's only value, which is also the proto2 default for
      // an optional enum: its first value.
      return type == null ? EmDeviceDataType.EDDT_manufatureSvr : type;
    }

    public int getSerializedSize() {
      int size = computeMessageFieldSize(1, basePush.getSerializedSize())
          + CodedOutputStream.computeBytesSize(2, data);
      if (type != null) {
        // An enum is written as the varint of its number, so number 0 in field 3 takes 2 bytes.
        size += CodedOutputStream.computeEnumSize(3, type.getNumber());
      }
      return size;
    }

    public void writeTo(CodedOutputStream output) throws IOException {
      writeMessageFieldHeader(output, 1, basePush.getSerializedSize());
      basePush.writeTo(output);
      output.writeBytes(2, data);
      if (type != null) {
        output.writeEnum(3, type.getNumber());
      }
    }

    public byte[] toByteArray() {
      return serialize(getSerializedSize(), this);
    }

    public static Builder newBuilder() {
      return new Builder();
    }

    public static final class Builder {
      private BasePush basePush;
      private ByteString data;
      private EmDeviceDataType type;

      private Builder() {}

      public Builder setBasePush(BasePush value) {
        if (value == null) throw new NullPointerException();
        basePush = value;
        return this;
      }

      public Builder setData(ByteString value) {
        if (value == null) throw new NullPointerException();
        data = value;
        return this;
      }

      public Builder setType(EmDeviceDataType value) {
        if (value == null) throw new NullPointerException();
        type = value;
        return this;
      }

      /**
       * Type is optional and is not checked.
       */
      public RecvDataPush build() {
        List<String> missing = new ArrayList<String>();
        if (basePush == null) missing.add("BasePush");
        if (data == null) missing.add("Data");
        checkInitialized(missing);
        return new RecvDataPush(this);
      }
    }
  }
}
