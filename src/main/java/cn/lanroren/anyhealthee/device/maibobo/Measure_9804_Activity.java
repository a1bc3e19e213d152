/*
 * Drives one blood pressure reading from a Bluetooth device and returns it to the launching
 * activity. onStart, or onActivityResult once the user enables Bluetooth, creates a
 * BluetoothClient bound to messageHandler and starts discovery. When messageHandler gets
 * STATE_CONNECTED, it takes the client's socket and starts a BpMeasureThread that reports to the
 * same handler. Status codes from the thread update infoView, and message 40 carries the result
 * frame, from which systolic, diastolic and pulse rate are read and sent by saveMeasurement. After
 * a save, a caller that set FHPInputActivity gets the values at once, while any other caller gets
 * the score from fetchPgScore.
 */
package cn.lanroren.anyhealthee.device.maibobo;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.bluetooth.BluetoothClient;
import cn.lanroren.bluetooth.BluetoothServer;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Measure_9804_Activity extends BaseActivity {

    // UI相关.
    private TextView infoView;

    // 共享.
    private ShareUtil shareUtil;
    /**
     * Read only in onCreate, for the FHPInputActivity flag.
     */
    private Intent intent;

    // 蓝牙客户端相关.
    private BluetoothAdapter bluetoothAdapter = null;
    private BluetoothSocket bluetoothSocket = null;
    private BluetoothClient bluetoothClient = null;
    /**
     * Declared final with a constant initializer, so it can serve as a case label in
     * onActivityResult.
     */
    private final int enableBluetoothRequestCode = 1;
    private BpMeasureThread readThread = null;

    // 测量相关.
    private int systolic = 0;
    /**
     * All three readings stay 0 until a result frame arrives; finishWithResult and both requests
     * send whatever they hold at the time.
     */
    private int diastolic = 0;
    private int pulseRate = 0;

    // 状态相关.
    private boolean fromInputActivity = false;
    /**
     * Set true only after a save succeeds, and reset to false on the back path.
     */
    private boolean isRefresh = false;

    /**
     * 界面相关.
     */
    // 初始化界面组件.
    private void initViews() {
        ((TextView) findViewById(R.id.txtTitle)).setText(R.string.RBP9804_Measure);
        infoView = (TextView) findViewById(R.id.txtInfo);
        ((ImageView) findViewById(R.id.imgBack)).setOnClickListener(backClickListener);
    }


    // 返回时结束本Activity.
    private void finishWithResult() {
        // Reuses the launching Intent as the result; RESULT_OK is set on both the save path and
        // the back path, so IsRefresh is what tells the caller whether a save happened.
        Intent intent = getIntent();
        intent.putExtra("IsRefresh", isRefresh);
        intent.putExtra("SYS", systolic);
        intent.putExtra("DIA", diastolic);
        intent.putExtra("PR", pulseRate);
        setResult(RESULT_OK, intent);
        finish();
    }

    // 保存测量数据.
    private void saveMeasurement() {
        // 拼接URI.
        String uri = "method=2011&iSJLX=2&iSBLX=78&iXM=1&guid=" + getGUID()
                + "&SYS=" + systolic
                + "&DIA=" + diastolic
                + "&PR=" + pulseRate;

        // The query string is built from the readings at the moment of the call; onSuccess casts
        // the response to JSONObject and hands it to handleJson.
        SFAccessQueue.getInstance().setOnJsonCall(Measure_9804_Activity.this,
                uri, "", true, true,
                new ISFDataListener() {
                    public void handleJson(JSONObject json) {
                        isRefresh = true;

                        // An input caller gets the readings back directly, while other callers go
                        // on to the score request, which finishes the activity itself.
                        if (fromInputActivity) {
                            finishWithResult();
                        } else {
                            toast(R.string.Save_Success);
                            fetchPgScore();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // The activity stays open after a failed save, so the user can still go
                        // back.
                        toast(message);
                    }

                    @Override
                    public void onSuccess(Object json) {
                        handleJson((JSONObject) json);
                    }
                });
    }

    // 拉取测评值.
    private void fetchPgScore() {
        // 拼接URI.
        String uri = "method=3315&iPGLB=4&guid=" + getGUID()
                + "&AGE=" + SFDateUtil.getAge(shareUtil.getStringValue("birthDay", ""))
                + "&KHXB=" + shareUtil.getIntValue("khxb", 0)
                + "&CSRQ=" + shareUtil.getStringValue("birthDay", "")
                + "&SYS=" + systolic
                + "&DIA=" + diastolic
                + "&PR=" + pulseRate;

        // AGE is computed from the stored birthDay, which is also sent as-is in CSRQ; a missing
        // khxb value is sent as 0.
        SFAccessQueue.getInstance().setOnJsonCall(Measure_9804_Activity.this,
                uri, "", true, true,
                new ISFDataListener() {
                    public void handleJson(JSONObject json) {
                        try {
                            Intent intent = getIntent();
                            // If Value is missing or not an int, JSONException is printed and the
                            // activity does not finish.
                            intent.putExtra("PG4", json.getInt("Value"));
                            setResult(RESULT_OK, intent);
                            finish();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String message) {
                        // A failed score request still finishes with RESULT_OK, just without PG4.
                        Intent intent = getIntent();
                        setResult(RESULT_OK, intent);
                        finish();
                    }

                    @Override
                    public void onSuccess(Object json) {
                        handleJson((JSONObject) json);
                    }
                });
    }

    /**
     * 事件.
     */
    // 返回事件.
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only an input caller gets result extras on back, with IsRefresh false and the
            // readings as they stand.
            if (v.getId() == R.id.imgBack) {
                if (fromInputActivity) {
                    isRefresh = false;
                    finishWithResult();
                } else {
                    finish();
                }
            }
        }
    };

    // 接收消息.
    Handler messageHandler = new Handler() {
        // Created during construction on the main thread with the no-argument constructor, so it
        // runs on the main looper and can update infoView for messages posted from
        // BpMeasureThread.
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 21:   // 发现蓝牙设备.
                    infoView.setText(R.string.Discover_Begin);
                    break;

                case 22:    // 发现设备完成.
                    infoView.setText(R.string.Discover_End);
                    break;

                case BluetoothServer.STATE_CONNECTING:  // 正在连接.
                    infoView.setText(R.string.Connecting);
                    break;

                case BluetoothServer.STATE_CONNECTED: // 设备已经连接.
                    infoView.setText(R.string.Connected);
                    // A new BpMeasureThread is started on each STATE_CONNECTED message, using the
                    // client's current socket.
                    bluetoothSocket = bluetoothClient.getBluetoothSocket();
                    readThread = new BpMeasureThread(bluetoothSocket, messageHandler);
                    readThread.start();
                    break;

                case 9805:    // 连接成功.
                    infoView.setText(R.string.RBP9804_Connect_Reply_Success);
                    break;

                case 9806:   // 连接失败.
                    infoView.setText(R.string.RBP9804_Connect_Reply_Fail);
                    // Each failure code from the thread drops the connection; the thread itself
                    // also closes its streams and socket when it ends.
                    bluetoothClient.disconnection();
                    break;

                case 9807:  // 开始测量.
                    infoView.setText(R.string.RBP9804_Start_Reply_Success);
                    break;

                case 9808: // 开始测量失败.
                    infoView.setText(R.string.RBP9804_Start_Reply_Fail);
                    bluetoothClient.disconnection();
                    break;

                case 40:    // 测量结束.
                    infoView.setText("测量结束");
                    // The list is the 20-byte frame trimmed by BpMeasureThread, which no longer
                    // changes it after posting.
                    List<Byte> data = (List<Byte>) message.obj;
                    // Each value comes from a pair of frame bytes: + binds before &, so the two
                    // signed bytes are added and the sum is masked to 0–255, meaning bytes 0x00
                    // and 0x78 give 120.
                    systolic = data.get(13) + data.get(14) & 0xFF;
                    diastolic = data.get(15) + data.get(16) & 0xFF;
                    pulseRate = data.get(17) + data.get(18) & 0xFF;
                    saveMeasurement();
                    break;

                case 9809: // 测量失败.
                    infoView.setText(R.string.RBP9804_Measure_Fail);
                    bluetoothClient.disconnection();
                    break;

                // A failed connection and the thread's code 30 both show the same not-connected
                // text.
                case BluetoothServer.STATE_CONNECTFAILED:
                case 30:  // 设备未连接.
                    infoView.setText(R.string.Not_Connected);
                    break;
            }
        }
    };

    /**
     * 界面相关.
     */
    // 产生界面.
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 设置主题.
        ThemeUtil.onActivityCreateSetTheme(this);

        // 初始化界面.
        setContentView(R.layout.activity_measure_9804);
        setImmerseLayout(findViewById(R.id.relTitleLay));

        // 初始化共享.
        shareUtil = new ShareUtil(this, "SFAnyhealthEE");

        // 初始化Intent.
        intent = getIntent();
        // This flag picks the result path in saveMeasurement and in the back click listener.
        fromInputActivity = intent.getBooleanExtra("FHPInputActivity", false);

        // 初始化蓝牙.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without an adapter the activity shows a message and finishes, since every later step
        // needs it.
        if (bluetoothAdapter == null) {
            toast(R.string.Unsupport_Bluetooth);
            finish();
        }

        // 初始化界面.
        initViews();
    }

    // 释放蓝牙客户端资源.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The client exists only after Bluetooth was found enabled, so it may still be null here.
        if (bluetoothClient != null) {
            bluetoothClient.onDestoryBTClient();
        }
    }

    // 恢复Activity.
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 开启蓝牙.
     */
    // Activity开始.
    @Override
    public void onStart() {
        super.onStart();

        // onStart runs each time the activity becomes visible, so discovery restarts each time,
        // while an existing client object is kept.
        if (!bluetoothAdapter.isEnabled()) {    // 判断蓝牙是否开启.
            Intent bluetoothIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(bluetoothIntent, enableBluetoothRequestCode);
        } else {
            if (bluetoothClient == null) {
                bluetoothClient = new BluetoothClient(Measure_9804_Activity.this, messageHandler,
                        "00001101-0000-1000-8000-00805F9B34FB", "BP06D2", "Insecure");
            }
            bluetoothClient.startDiscoveryBluetoothDevice("");
        }
    }

    // 启动蓝牙回调.
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable request is handled: on RESULT_OK it repeats the client setup and
        // discovery from onStart, and on refusal the activity ends.
        switch (requestCode) {
            case enableBluetoothRequestCode:     // 启动蓝牙回调.
                if (resultCode == RESULT_OK) {  // 蓝牙启动成功.
                    if (bluetoothClient == null) {
                        bluetoothClient = new BluetoothClient(Measure_9804_Activity.this, messageHandler,
                                "00001101-0000-1000-8000-00805F9B34FB", "BP06D2", "Insecure");
                    }
                    bluetoothClient.startDiscoveryBluetoothDevice("");
                } else {    // 蓝牙启动失败, 结束Activity.
                    finish();
                }
                break;
        }
    }
}
