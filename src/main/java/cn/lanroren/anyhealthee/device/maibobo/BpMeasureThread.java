/*
 * Runs one blood pressure measurement over an already connected Bluetooth socket on its own
 * thread, exchanging fixed-size frames and reporting to a Handler. run sends the connect command
 * and waits for an 8-byte reply with 0x01 at index 5. It then sends the start command and waits
 * for a reply with 0x02 at index 5; when a reply's checksum matches, its index 6 becomes a status
 * code. Last, it waits for a 20-byte result frame with 0x06 at index 5, posted as message 40, or
 * an 8-byte failure frame with 0x07, posted as 9809. All incoming bytes pass through
 * receiveBuffer, and the finally block in run always calls closeAll.
 */
package cn.lanroren.anyhealthee.device.maibobo;

import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 血压测量线程.
 */
class BpMeasureThread extends Thread {
    // 全局.
    private BluetoothSocket socket;
    /**
     * Receives the numeric status codes and the result frame; messages are posted from this worker
     * thread.
     */
    private Handler handler;
    private InputStream inputStream = null;
    private OutputStream outputStream = null;
    // 测量指令.
    private byte[] connectCommand =
            {(byte) 0xCC, (byte) 0x80, (byte) 0x02, (byte) 0x03, (byte) 0x01, (byte) 0x01, (byte) 0x00, (byte) 0x01};    // 连接命令.
    /**
     * Both commands are written unchanged on every run.
     */
    private byte[] startCommand =
            {(byte) 0xCC, (byte) 0x80, (byte) 0x02, (byte) 0x03, (byte) 0x01, (byte) 0x02, (byte) 0x00, (byte) 0x02};    // 开始命令.
    // 数据接收缓冲区.
    private List<Byte> receiveBuffer = new ArrayList<>();

    /**
     * 构造函数.
     *
     * @param _socket  Socket对象.
     * @param _handler 外部Handler对象.
     */
    BpMeasureThread(BluetoothSocket _socket, Handler _handler) {
        socket = _socket;
        handler = _handler;
    }

    /**
     * 异或校验.
     *
     * @param bytes       要校验的数据.
     * @param startOffset 起始偏移.
     * @param endOffset   结束偏移.
     * @return 校验值.
     */
    private byte xorChecksum(List<Byte> bytes, int startOffset, int endOffset) {
        // Returns the XOR of the bytes from startOffset to endOffset inclusive; assigning the
        // first byte instead of XORing it gives the same result as starting from 0. For bytes
        // 0x02, 0x03, 0x01 the result is 0x00; if endOffset is below startOffset, 0 is returned.
        byte result = 0;
        for (int i = startOffset; i <= endOffset; i++) {
            if (i == startOffset) result = bytes.get(i);
            else result ^= bytes.get(i);
        }
        return result;
    }

    /**
     * 读数据.
     */
    private void readAvailable() throws IOException {
        // Does not block: when nothing is pending it returns at once, so callers poll in loops.
        if (inputStream.available() > 0) {
            byte[] buffer = new byte[inputStream.available()];
            // Bytes are appended in arrival order, so frames are always parsed from index 0 of
            // receiveBuffer.
            inputStream.read(buffer);
            for (byte receiveByte : buffer) {
                receiveBuffer.add(receiveByte);
            }
        }
    }

    /**
     * 发送消息.
     */
    private void sendStatus(int message) {
        // Only what is set, so the activity tells outcomes apart by the code alone.
        Message _message = handler.obtainMessage();
        _message.what = message;
        handler.sendMessage(_message);
    }

    /**
     * 关闭所有.
     */
    private void closeAll() {
        // Closes input, output and socket in that order; each failure is only printed, and nulling
        // each field makes a repeated call skip it.
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                inputStream = null;
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                outputStream = null;
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                socket = null;
            }
        }
        // closeAll is called from run on this same thread, so this sets the thread's own interrupt
        // flag.
        this.interrupt();
    }

    /**
     * 线程核心运行函数.
     */
    @Override
    public void run() {
        super.run();
        try {
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();

            if (socket != null && inputStream != null && outputStream != null) {
                /**
                 * 发送连接测量指令.
                 */
                outputStream.write(connectCommand);
                // Eight bytes without 0x01 at byte 5 are dropped. It exits once at least 8 bytes
                // are held and byte 5 is 0x01.
                do {
                    // readAvailable returns at once, so this loop keeps polling with no delay
                    // until a matching reply arrives.
                    readAvailable();
                    if (receiveBuffer.size() >= 8 && receiveBuffer.get(5) != (byte) 0x01) {
                        receiveBuffer.subList(0, 8).clear();
                    }
                } while (receiveBuffer.size() < 8 || receiveBuffer.get(5) != (byte) 0x01);

                // 校验.
                if (receiveBuffer.get(7) == xorChecksum(receiveBuffer, 2, 6)) {
                    // A reply value of 0x00 sends 9805 and 0x01 sends 9806; any other value, or a
                    // checksum mismatch, sends nothing and the run still goes on to the start
                    // command.
                    byte param = receiveBuffer.get(6);
                    if (param == (byte) 0x00) {
                        sendStatus(9805);
                    } else if (param == (byte) 0x01) {
                        sendStatus(9806);
                    }
                }
                // 清空.
                receiveBuffer.clear();

                /**
                 * 发送开始测量指令.
                 */
                outputStream.write(startCommand);
                // Exits once at least 8 bytes are held and byte 5 is 0x02.
                do {
                    readAvailable();
                    if (receiveBuffer.size() >= 8 && receiveBuffer.get(5) != (byte) 0x02) {
                        receiveBuffer.subList(0, 8).clear();
                    }
                } while (receiveBuffer.size() < 8 || receiveBuffer.get(5) != (byte) 0x02);

                // 校验.
                if (receiveBuffer.get(7) == xorChecksum(receiveBuffer, 2, 6)) {
                    byte param = receiveBuffer.get(6);
                    if (param == (byte) 0x00) {
                        sendStatus(9807);
                    } else if (param == (byte) 0x01) {
                        sendStatus(9808);
                    }
                }
                // Only the 8 reply bytes are dropped, so result bytes that arrived in the same
                // read stay at the front.
                receiveBuffer.subList(0, 8).clear();

                /**
                 * 接收返回的最终测量数据.
                 */
                do {
                    // Bytes are kept across passes until a whole frame is held. The 50 ms sleep
                    // comes after each read.
                    readAvailable();
                    Log.e("A", String.valueOf(receiveBuffer.size()));
                    // An interrupt during sleep throws InterruptedException, which ends run
                    // through the catch and closeAll.
                    sleep(50);
                    // 接收.
                    if (receiveBuffer.size() >= 20 && receiveBuffer.get(5) == (byte) 0x06) {
                        // Bytes after the 20-byte frame are cut so that the list handed out is
                        // exactly the frame; byte 19 must equal the XOR of bytes 2 to 18.
                        receiveBuffer.subList(20, receiveBuffer.size()).clear();
                        // 校验.
                        if (receiveBuffer.get(19) == xorChecksum(receiveBuffer, 2, 18)) {
                            Message _msg = handler.obtainMessage();
                            _msg.what = 40;
                            // The buffer list itself is sent as obj; the thread returns right
                            // after and closeAll does not touch it, so the list is no longer
                            // changed here.
                            _msg.obj = receiveBuffer;
                            handler.sendMessage(_msg);
                        }

                        // Returns whether or not the checksum matched, so a result frame with a
                        // bad checksum ends the measurement with no message.
                        return;
                    } else if (receiveBuffer.size() >= 8 && receiveBuffer.get(5) == (byte) 0x07) {   // 测量返回失败.
                        // 校验.
                        if (receiveBuffer.get(7) == xorChecksum(receiveBuffer, 2, 6)) {
                            sendStatus(9809);
                        }
                        return;
                    } else if (receiveBuffer.size() >= 8 && receiveBuffer.get(5) != (byte) 0x06) {
                        // Frames with 0x06 at index 5 but fewer than 20 bytes are kept and wait
                        // for more input.
                        receiveBuffer.subList(0, 8).clear();
                    }
                } while (true);
            } else {
                // Code 30 makes the activity show its not-connected text.
                sendStatus(30);
            }
        } catch (IOException | InterruptedException e) {
            // Errors are only printed and no status is sent, so the screen keeps its last text.
            e.printStackTrace();
        } finally {
            closeAll();
        }
    }
}
