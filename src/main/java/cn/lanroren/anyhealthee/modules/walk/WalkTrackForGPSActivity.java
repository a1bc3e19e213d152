/*
 * Records a walk from GPS fixes on a Baidu map, with spoken progress cues and a local and optional
 * remote save. The start button appears after the first fix. Start opens a four-second countdown
 * that creates the workout row and sets the state to recording. From then on, each fix draws a map
 * segment, adds to time, distance, pace, calories and ascent, stores a waypoint and appends to an
 * upload string. Spoken cues are played from asset clips held in a shared queue. Stop asks for
 * confirmation, then saves locally and can geocode an address and upload. The activity closes only
 * once the spoken stop clip has completed and saving is done, which recordState, saveState and
 * finishPending coordinate.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.net.SFAccessQueue;
import cn.lanroren.base.net.interfaces.ISFDataListener;
import cn.lanroren.base.util.SFDateUtil;
import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class WalkTrackForGPSActivity extends BaseActivity {
    private ImageView backImage;
    private TextView titleText;
    private MapView mapView;
    private BaiduMap baiduMap;
    private LinearLayout locationLayout;
    private LinearLayout runningLayout;
    private TextView gpsStateText;
    private TextView runDescText;
    private TextView distanceText;
    private TextView paceText;
    private TextView consumeText;
    private LocationManager locationManager;
    boolean firstFix = true;
    private Button cancelButton;
    private Button confirmButton;
    private Button pauseButton;
    private Button startButton;
    private Button stopButton;
    private Chronometer chronometer;
    /**
     * Holds -1 before the countdown ends and again after stop, 3 while recording and 1 while
     * paused. Fixes are only recorded while it is not -1.
     */
    private int recordState = -1;
    private final int recordingState = 3;
    private final int pausedState = 1;
    /**
     * The value 2 is also compared with saveState, where it means the save is complete.
     */
    private final int finishedState = 2;
    private final int unknownState = -1;
    /**
     * Average seconds per kilometre over the whole walk, recomputed in updateStats.
     */
    private int pacePerKm = 0;
    /**
     * Seconds taken for each completed kilometre; 0 in fastestSplit means no kilometre has been
     * completed yet.
     */
    private int fastestSplit = 0;
    private int slowestSplit = 0;
    /**
     * The state at the previous recorded fix. A segment counts toward time and distance only when
     * both of its ends were taken while recording. So the first segment after a resume, which
     * spans the pause, is never counted.
     */
    private int previousRecordState = -1;
    /**
     * Reused for every drawn segment, so it only ever holds the two ends of the latest segment.
     */
    private List<LatLng> trackPoints = new ArrayList<LatLng>();
    private HashMap<String, String> extraInfo = null;

    /**
     * Gets one "state,secondsSinceStart,lat,lng,altitude;" entry for each recorded fix and is sent
     * whole in uploadWorkout.
     */
    private String uploadData = "";// 上传数据

    /**
     * Epoch seconds, set when the countdown ends; endTime comes from the last fix's timestamp.
     */
    private long startTime;
    private long endTime;
    private int workoutId;
    /**
     * Summed from differences between GPS fix timestamps, not from the chronometer. splitSeconds
     * covers the current kilometre and lastSplitSeconds the one before it.
     */
    private int totalSeconds = 0;
    private int splitSeconds = 0;
    private int lastSplitSeconds = 0;
    private int totalDistance = 0;
    private double totalMetres = 0.0D;
    private double segmentDistance = 0.0D;
    /**
     * Count of whole kilometres already passed; it rises by one per fix at most.
     */
    private int kilometers = 0;
    /**
     * Both marathon thresholds are set to 0 once announced, so each cue plays only once.
     */
    private int halfMarathonDistance = 21097;// 半程马拉松距离（m）
    private int marathonDistance = 42195;// 马拉松距离（m）

    /**
     * Asset paths played one after another; audioIndex points at the clip now playing. Every
     * announcement replaces the list and resets the index to 0.
     */
    private List<String> audioQueue = null;
    private int audioIndex = 0;
    private MediaPlayer mediaPlayer;
    private CountDownTimer countdownTimer;

    private String address = "";// 地理位置
    private double calories;// 卡路里消耗
    /**
     * Milliseconds shown on the chronometer when it was paused, used to restore its base on
     * resume.
     */
    private long pausedElapsed = 0;
    private float height;// 身高（cm）
    private float weight;// 体重（kg）
    private int totalAscent = 0;
    private double totalClimb = 0.0D;
    private int saveState = 0;// 0--未保存；1--正在保存；2--保存完毕
    /**
     * Set when the last clip after stop completes before saving is done. The save paths then
     * finish the activity themselves.
     */
    private boolean finishPending = false;
    private View popupView;
    private TextView popupCountdownText;

    /**
     * Dispatches by view id. Back and Stop both go through confirmStop, so stopping always needs
     * confirmation while a record exists.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        public void onClick(View view) {
            if (view.getId() == R.id.imgBack) {
                WalkTrackForGPSActivity.this.confirmStop();
            } else if (view.getId() == R.id.btnRunCancle) {
                // 取消
                WalkTrackForGPSActivity.this.finish();
            } else if (view.getId() == R.id.btnRunOK) {
                // 开始运动
                WalkTrackForGPSActivity.this.locationLayout
                        .setVisibility(View.GONE);
                WalkTrackForGPSActivity.this.runningLayout
                        .setVisibility(View.VISIBLE);
                // The countdown popup is shown before the timer starts. StartCountdownTimer
                // removes it in onFinish and updates its text on each one-second tick.
                DialogUtil.showFragment(WalkTrackForGPSActivity.this.popupView);
                WalkTrackForGPSActivity.this.countdownTimer = new WalkTrackForGPSActivity.StartCountdownTimer(
                        4000L, 1000L);
                WalkTrackForGPSActivity.this.countdownTimer.start();
            } else if (view.getId() == R.id.btnPause) {
                // 暂停
                WalkTrackForGPSActivity.this.startButton
                        .setVisibility(View.VISIBLE);
                WalkTrackForGPSActivity.this.pauseButton
                        .setVisibility(View.GONE);
                // Pausing only stops the chronometer and changes recordState. GPS updates keep
                // arriving, and previousRecordState keeps the paused stretch out of the totals.
                WalkTrackForGPSActivity.this.onRecordPause();
                WalkTrackForGPSActivity.this.audioIndex = 0;
                WalkTrackForGPSActivity.this.audioQueue = new ArrayList<String>();
                WalkTrackForGPSActivity.this.audioQueue
                        .add("audiofemale/pause.mp3");
                WalkTrackForGPSActivity.this.playCurrentAudio();
            } else if (view.getId() == R.id.btnStart) {
                // 继续
                WalkTrackForGPSActivity.this.startButton
                        .setVisibility(View.GONE);
                WalkTrackForGPSActivity.this.pauseButton
                        .setVisibility(View.VISIBLE);
                // On resume the chronometer continues from pausedElapsed rather than from zero.
                WalkTrackForGPSActivity.this.onRecordStart();
                WalkTrackForGPSActivity.this.audioIndex = 0;
                WalkTrackForGPSActivity.this.audioQueue = new ArrayList<String>();
                WalkTrackForGPSActivity.this.audioQueue
                        .add("audiofemale/goon.mp3");
                WalkTrackForGPSActivity.this.playCurrentAudio();
            } else if (view.getId() == R.id.btnStop) {
                // 停止
                WalkTrackForGPSActivity.this.confirmStop();
            }
        }
    };

    GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
        public void onGpsStatusChanged(int event) {
            switch (event) {
                case GpsStatus.GPS_EVENT_STOPPED:
                    break;
                case GpsStatus.GPS_EVENT_STARTED:
                    break;
                case GpsStatus.GPS_EVENT_FIRST_FIX:
                    break;
                case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                    break;
            }
        }
    };

    /**
     * The previous fix taken while recordState was not -1, in raw GPS coordinates. It stays null
     * until the first such fix. saveWorkout relies on it for the end time and the address lookup.
     */
    private Location lastLocation;

    private LocationListener locationListener = new LocationListener() {
        public void onLocationChanged(Location gpsLocation) {
            // A null fix, or a map that is gone, only updates the status text and touches no
            // totals.
            if (gpsLocation == null || mapView == null)// 定位失败
            {
                WalkTrackForGPSActivity.this.gpsStateText.setText("定位失败");
            } else {
                // 设置地图位置
                LatLng location = WalkModule.GPStoBaidu(new LatLng(gpsLocation
                        .getLatitude(), gpsLocation.getLongitude()));
                // Accuracy is a fixed 50 rather than the fix's own accuracy; the bearing turns the
                // marker's direction arrow.
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(50)
                        .direction(gpsLocation.getBearing())
                        .latitude(location.latitude)
                        .longitude(location.longitude)
                        .build();
                baiduMap.setMyLocationData(locData);
                MapStatus.Builder builder = new MapStatus.Builder();
                builder.target(location).zoom(18);
                baiduMap.animateMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
                // The first fix only enables the start controls and is never recorded, even as
                // lastLocation.
                if (firstFix) {
                    firstFix = false;
                    gpsStateText.setText("定位成功");
                    runDescText.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.VISIBLE);
                    return;
                }
                // Before the countdown has finished, or after stop, fixes only move the map.
                if (recordState == unknownState) return;
                int segmentSeconds = 0;
                if (lastLocation != null) {
                    try {
                        // The cast applies to the millisecond difference before dividing, so 12500
                        // ms gives 12 seconds. Each segment drops its fraction of a second.
                        segmentSeconds = (int) (gpsLocation.getTime() - lastLocation.getTime()) / 1000;
                        // Segments are drawn whenever there is a previous fix, paused ones
                        // included. An exception while drawing skips the time bookkeeping for this
                        // fix but not the waypoint.
                        addCustomElements(gpsLocation);
                    } catch (Exception e) {
                        showAlert("画轨迹出现异常！");
                    }
                    // For example, a fix that arrives 8 seconds after the previous one adds 8 to
                    // totalSeconds and splitSeconds only if both fixes were taken while recording.
                    if ((recordState == recordingState)
                            && (previousRecordState == recordingState)) {
                        totalSeconds += segmentSeconds;
                        splitSeconds += segmentSeconds;
                        updateStats(gpsLocation);
                    }
                }
                // Stored for each fix while recording or paused. segmentDistance still holds the
                // last value computed in updateStats, because only counted segments recompute it.
                DataHelper.AddWayPoint(WalkTrackForGPSActivity.this, workoutId,
                        location.latitude, location.longitude,
                        gpsLocation.getTime() / 1000, segmentDistance,
                        (int) gpsLocation.getAltitude(), recordState);
                try {
                    // The time is stored relative to startTime. A fix at epoch second startTime +
                    // 95 is written as 95.
                    uploadData += recordState + ","
                            + (gpsLocation.getTime() / 1000 - startTime) + ","
                            + location.latitude + ","
                            + location.longitude + ","
                            + String.valueOf((int) gpsLocation.getAltitude()) + ";";
                } catch (Exception e) {
                    showAlert("构建上传服务器数据出现异常！");
                }
                // Both are updated after the stats, because updateStats and the next fix's checks
                // read the previous values.
                lastLocation = gpsLocation;
                previousRecordState = recordState;
            }
        }

        // Turning GPS off during the session brings up the prompt to enable it again.
        public void onProviderDisabled(String provider) {
            checkGpsEnabled();
        }

        public void onProviderEnabled(String provider) {
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    /**
     * Called only for counted segments, after lastLocation has been set and before this fix
     * replaces it.
     */
    private void updateStats(Location location) {
        segmentDistance = WalkModule.getDistance(lastLocation
                        .getLatitude(), lastLocation.getLongitude(),
                location.getLatitude(), location.getLongitude());
        // totalMetres keeps the fractions of every step; totalDistance is its whole metres. For
        // example, 10 m plus a 9.8 m segment gives 19.8 m, shown and saved as 19 m.
        totalMetres += segmentDistance;
        totalDistance = (int) totalMetres;
        // Whole metres are shown as kilometres with three decimals, so 19 m displays as 0.019.
        distanceText.setText(String.format("%.3f",
                totalDistance / 1000.0D));

        try {
            // Integer division finds kilometre crossings. Going from 998 m to 1005 m gives 1 > 0,
            // so kilometers becomes 1 and splitSeconds is closed as that kilometre's time.
            if (totalDistance / 1000 > kilometers) {
                kilometers += 1;
                if (kilometers < 100) {
                    // The split cue reads splitSeconds and lastSplitSeconds before the lines below
                    // roll them over. Reversing the order would announce the wrong split.
                    queueSplitAudio();
                    playCurrentAudio();
                }
                // For example, splits of 420 then 390 seconds leave fastestSplit at 390 and
                // slowestSplit at 420.
                if ((fastestSplit == 0) || (splitSeconds < fastestSplit))
                    fastestSplit = splitSeconds;
                if (splitSeconds > slowestSplit)
                    slowestSplit = splitSeconds;
                lastSplitSeconds = splitSeconds;
                splitSeconds = 0;
            } else if (totalDistance >= halfMarathonDistance && halfMarathonDistance != 0) {
                audioIndex = 0;
                audioQueue = new ArrayList<String>();
                audioQueue.add("audiofemale/halfmarathon.mp3");
                audioQueue.add("audiofemale/totalduration.mp3");
                queueDurationAudio(totalSeconds);
                playCurrentAudio();
                halfMarathonDistance = 0;
            } else if (totalDistance >= marathonDistance && marathonDistance != 0) {
                audioIndex = 0;
                audioQueue = new ArrayList<String>();
                audioQueue.add("audiofemale/marathon.mp3");
                audioQueue.add("audiofemale/totalduration.mp3");
                queueDurationAudio(totalSeconds);
                playCurrentAudio();
                marathonDistance = 0;
            }
        } catch (Exception e) {
            showAlert("组织语音播报出现异常！");
        }
        try {
            if (totalDistance > 0) {
                // 600 seconds over 2000 m gives 600 / 2.0 = 300 seconds per kilometre. The guard
                // keeps the division away from zero distance.
                pacePerKm = (int) (totalSeconds / (totalDistance / 1000.0D));
                double stepLength = WalkModule.computeStepLength(height);
                double caloriesPerStep = WalkModule.computeStepCalorie(height, weight);
                // Distance over step length estimates the number of steps, which is multiplied by
                // the per-step calories. Both factors come from the stored height and weight.
                calories = totalDistance / stepLength * caloriesPerStep;
                consumeText.setText(String.format("%.1f", calories));
            }
            // Before any distance is covered this shows the initial pace of 0.
            paceText.setText(SFDateUtil.formatMinAndSec(pacePerKm));
            // Only climbs are summed, in totalClimb with their fractions; totalAscent is its whole
            // metres. Descents never reduce them.
            if ((location.hasAltitude()) && (lastLocation.hasAltitude())) {
                if (lastLocation.getAltitude() < location.getAltitude()) {
                    totalClimb += location.getAltitude() - lastLocation.getAltitude();
                    totalAscent = (int) totalClimb;
                }
            }
        } catch (Exception e) {
            showAlert("更新UI数据出现异常！");
        }
    }

    /**
     * The my-location layer is enabled with direction shown, so the MyLocationData set in the
     * listener draws a heading marker. The countdown popup is inflated here once and reused for
     * each start.
     */
    private void initViews() {
        this.backImage = findViewById(R.id.imgBack);
        this.backImage.setOnClickListener(clickListener);
        this.titleText = findViewById(R.id.txtTitle);
        this.titleText.setText(R.string.Track);
        this.mapView = findViewById(R.id.bmapView);
        this.mapView.showZoomControls(false);
        this.baiduMap = this.mapView.getMap();
        this.baiduMap.setMyLocationEnabled(true);
        MyLocationConfiguration configeration = new MyLocationConfiguration(MyLocationConfiguration.LocationMode.NORMAL, true, null);
        this.baiduMap.setMyLocationConfigeration(configeration);

        this.locationLayout = findViewById(R.id.lLayoutLocation);
        this.runningLayout = findViewById(R.id.lLayoutRuning);
        this.gpsStateText = findViewById(R.id.txtGPSState);
        this.runDescText = findViewById(R.id.txtRunDes);
        this.distanceText = findViewById(R.id.txtDistance);
        this.paceText = findViewById(R.id.txtPace);
        this.consumeText = findViewById(R.id.txtConsume);
        this.cancelButton = findViewById(R.id.btnRunCancle);
        this.cancelButton.setOnClickListener(clickListener);
        this.confirmButton = findViewById(R.id.btnRunOK);
        this.confirmButton.setOnClickListener(clickListener);
        this.pauseButton = findViewById(R.id.btnPause);
        this.pauseButton.setOnClickListener(clickListener);
        this.startButton = findViewById(R.id.btnStart);
        this.startButton.setOnClickListener(clickListener);
        this.stopButton = findViewById(R.id.btnStop);
        this.stopButton.setOnClickListener(clickListener);
        this.chronometer = findViewById(R.id.chronometer);
        this.popupView = LayoutInflater.from(getBaseContext()).inflate(R.layout.popupwindow_reciprocal, null);
        this.popupCountdownText = popupView.findViewById(R.id.txtReciprocal);
    }

    /**
     * Before a start or after a stop, back closes the screen unless a save is running. While
     * recording or paused with nothing saved, it asks for confirmation. In any other case it does
     * nothing, which blocks leaving mid-save.
     */
    private void confirmStop() {
        if ((recordState == unknownState) && (saveState != 1)) {
            finish();
        } else if ((recordState != unknownState) && (saveState == 0))
            DialogUtil.showAlertDialog(WalkTrackForGPSActivity.this,
                    R.mipmap.ic_launcher, "提示", "确定结束本次运动？", false, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        public void onPositiveClick() {
                            // Stopping sets recordState to -1, so later fixes no longer change the
                            // totals or the waypoints.
                            WalkTrackForGPSActivity.this.onRecordStop();
                            // A null lastLocation means no fix was recorded after the start. The
                            // empty workout row is deleted and the screen closes without a save.
                            if (WalkTrackForGPSActivity.this.lastLocation != null) {
                                WalkTrackForGPSActivity.this.audioIndex = 0;
                                WalkTrackForGPSActivity.this.audioQueue = new ArrayList<String>();
                                // The stop clip and the save run together. Whichever ends second
                                // closes the activity, through saveState or finishPending.
                                WalkTrackForGPSActivity.this.audioQueue.add("audiofemale/stop.mp3");
                                WalkTrackForGPSActivity.this.playCurrentAudio();
                                WalkTrackForGPSActivity.this.saveWorkout();
                            } else {
                                DataHelper.deleteWorkout(WalkTrackForGPSActivity.this,
                                        WalkTrackForGPSActivity.this.workoutId);
                                WalkTrackForGPSActivity.this.finish();
                            }
                        }

                        public void onNegativeClick() {
                        }
                    });
    }

    /**
     * Values 1 are Criteria.ACCURACY_FINE and Criteria.POWER_LOW.
     */
    private Criteria createCriteria() {
        Criteria crit = new Criteria();
        crit.setAccuracy(1);
        crit.setSpeedRequired(true);
        crit.setCostAllowed(false);
        crit.setBearingRequired(true);
        crit.setAltitudeRequired(true);
        crit.setPowerRequirement(1);
        return crit;
    }

    private void startLocationUpdates() {
        this.locationManager.addGpsStatusListener(gpsStatusListener);
        // No minimum time and a 10 m minimum distance, so a fix normally comes only after about 10
        // m of movement and segments are at least that long.
        this.locationManager.requestLocationUpdates(
                "gps", 0L, 10.0F, locationListener);
    }

    private void stopLocationUpdates() {
        this.locationManager.removeUpdates(locationListener);
        this.locationManager
                .removeGpsStatusListener(gpsStatusListener);
    }

    /**
     * The Baidu SDK is initialised before setContentView because the layout holds a MapView.
     * Height and weight fall back to 170 cm and 65 kg when no value is stored.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtil.onActivityCreateSetTheme(this);
        SDKInitializer.initialize(getApplicationContext());
        setContentView(R.layout.activity_walktrackforgps);
        setImmerseLayout(findViewById(R.id.relTitleLay));
        ShareUtil setting = new ShareUtil(this, "SFAnyhealthEE");
        this.height = setting.getFloatValue("height", 170F);
        this.weight = setting.getFloatValue("weight", 65F);

        initViews();

        locationManager = (LocationManager) this.getSystemService(LOCATION_SERVICE);
        // The provider this returns is not used; startLocationUpdates always asks the gps
        // provider.
        locationManager.getBestProvider(createCriteria(), true);
        startLocationUpdates();
    }

    /**
     * Location updates, the start countdown and the player are stopped here so none calls back into
     * a destroyed activity.
     */
    protected void onDestroy() {
        this.mapView.onDestroy();
        super.onDestroy();
        stopLocationUpdates();
        if (countdownTimer != null)
            countdownTimer.cancel();
        releasePlayer();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and routed through confirmStop. A repeat count of 0 keeps a held key
        // from raising the dialog again and again.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
            confirmStop();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * If the chronometer reads 90 seconds at pause, pausedElapsed becomes 90000.
     */
    public void onRecordPause() {
        chronometer.stop();
        pausedElapsed = (SystemClock.elapsedRealtime() - chronometer.getBase());
        recordState = pausedState;
    }

    public void onRecordStart() {
        // This sets the base to now minus pausedElapsed, so a resume after 90000 ms shows 1:30 and
        // keeps counting. The first start, with 0, begins at 0:00.
        chronometer.setBase(SystemClock.elapsedRealtime() - pausedElapsed);
        chronometer.start();
        recordState = recordingState;
    }

    /**
     * Resets the display to zero and sets recordState to -1, which the location listener and the
     * audio completion handler both check.
     */
    public void onRecordStop() {
        pausedElapsed = 0L;
        chronometer.setBase(SystemClock.elapsedRealtime());
        chronometer.stop();
        recordState = unknownState;
    }

    protected void onResume() {
        super.onResume();
        this.mapView.onResume();
        // This runs on every resume, including the return from the location settings screen opened
        // by the prompt.
        this.checkGpsEnabled();
    }

    protected void onPause() {
        super.onPause();
        this.mapView.onPause();
    }

    private void showAlert(String mes) {
        DialogUtil.showAlertDialog(WalkTrackForGPSActivity.this,
                R.mipmap.ic_launcher, "提示", mes, false, true,
                false, new AlertDialogFragment.DialogOnClickListener() {
            public void onPositiveClick() {
            }

            public void onNegativeClick() {
            }
        });
    }

    /**
     * At 5 and 10 km a fixed phrase is spoken around the total time. Any other kilometre gives the
     * distance and total time. From the second kilometre on it also gives the last split and one
     * of two remarks: the first when this split was slower than the one before, for example 400
     * seconds after 380, and the other otherwise.
     */
    private void queueSplitAudio() {
        audioIndex = 0;
        audioQueue = new ArrayList<String>();
        if (kilometers == 5) {
            audioQueue.add("audiofemale/five0.mp3");
            queueDurationAudio(totalSeconds);
            audioQueue.add("audiofemale/five1.mp3");
        } else if (kilometers == 10) {
            audioQueue.add("audiofemale/ten0.mp3");
            queueDurationAudio(totalSeconds);
            audioQueue.add("audiofemale/ten1.mp3");
        } else {
            audioQueue.add("audiofemale/distance.mp3");
            queueNumberAudio(kilometers);
            audioQueue.add("audiofemale/kilometre.mp3");
            audioQueue.add("audiofemale/duration.mp3");
            queueDurationAudio(totalSeconds);
            if (kilometers > 1) {
                audioQueue.add("audiofemale/lastkilometre.mp3");
                queueDurationAudio(splitSeconds);
                if (lastSplitSeconds < splitSeconds)
                    audioQueue.add("audiofemale/refuel.mp3");
                else
                    audioQueue.add("audiofemale/keepup.mp3");
            }
        }
    }

    /**
     * Above 60 seconds this speaks minutes then the remainder, and above 3600 hours first. For
     * example, 125 gives "2 minute 5 second" and 3725 gives "1 hour 2 minute 5 second". At 60 or
     * below only seconds are spoken, so 60 gives "60 second".
     */
    private void queueDurationAudio(int seconds) {
        if (seconds > 60) {
            int minutes;
            if (seconds <= 3600) {
                minutes = seconds / 60;
            } else if (seconds > 3600) {
                queueNumberAudio(seconds / 3600);
                audioQueue.add("audiofemale/hour.mp3");
                minutes = seconds % 3600 / 60;
            } else {
                return;
            }
            queueNumberAudio(minutes);
            audioQueue.add("audiofemale/minute.mp3");
            seconds %= 60;
        }
        queueNumberAudio(seconds);
        audioQueue.add("audiofemale/second.mp3");
    }

    /**
     * Values below 10 use one clip. Larger values are spoken as tens digit, the "10" clip, then
     * the units digit unless it is zero. So 35 gives 3, 10, 5, and 20 gives 2, 10.
     */
    private void queueNumberAudio(int value) {
        if (value < 10) {
            audioQueue.add("audiofemale/" + String.valueOf(value) + ".mp3");
            return;
        }
        audioQueue.add("audiofemale/" + String.valueOf(value / 10) + ".mp3");
        audioQueue.add("audiofemale/10.mp3");
        value %= 10;
        if (value == 0)
            return;
        audioQueue.add("audiofemale/" + String.valueOf(value) + ".mp3");
    }

    /**
     * Each call plays audioQueue[audioIndex] through a new player and releases any previous one. A
     * new announcement therefore cuts off one still playing.
     */
    private void playCurrentAudio() {
        releasePlayer();
        mediaPlayer = new MediaPlayer();
        try {
            AssetFileDescriptor fd = getAssets().openFd(
                    audioQueue.get(audioIndex));
            mediaPlayer.setDataSource(fd.getFileDescriptor(),
                    fd.getStartOffset(), fd.getLength());
            // Preparation is asynchronous; playback starts from the prepared listener.
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer
                .setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        mediaPlayer.start();
                    }
                });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mediaPlayer) {
                // Chaining happens on completion, which plays the queue one clip at a time in
                // order.
                if (audioQueue.size() - 1 > audioIndex) {
                    audioIndex += 1;
                    playCurrentAudio();
                }
                // After stop, this runs on each completed clip. It closes the screen once the save
                // is complete, and otherwise leaves the close to the save path.
                if (WalkTrackForGPSActivity.this.recordState == unknownState)
                    if (WalkTrackForGPSActivity.this.saveState == finishedState)
                        finish();
                    else
                        WalkTrackForGPSActivity.this.finishPending = true;
            }
        });
        // Returning true marks the error as handled, so the completion listener is not called and
        // the rest of the queue does not play.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
                return true;
            }
        });
    }

    private void releasePlayer() {
        if (mediaPlayer != null)
            try {
                mediaPlayer.release();
                mediaPlayer = null;
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
    }

    /**
     * The positive button opens the system location settings; returning from there runs
     * checkGpsEnabled again through onResume.
     */
    private void checkGpsEnabled() {
        boolean enable = this.locationManager
                .isProviderEnabled("gps");
        if (!enable)
            DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher,
                    "提示", "此功能需要开启GPS并在户外使用！", true, true, true, new AlertDialogFragment.DialogOnClickListener() {
                        public void onPositiveClick() {
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            WalkTrackForGPSActivity.this.startActivityForResult(intent, 0);
                        }

                        public void onNegativeClick() {
                        }
                    });
    }

    /**
     * saveState 1 blocks confirmStop while the dialogs are up. After a local success, syncing goes
     * through the address lookup and upload; declining marks the save done. After a local failure,
     * confirming deletes the workout and its waypoints and closes the screen.
     */
    private void saveWorkout() {
        saveState = 1;
        String tishi = "";
        boolean show = false;
        AlertDialogFragment.DialogOnClickListener onClickListener;
        if (saveLocally()) {
            tishi = "本地数据保存成功！是否同步云端？";
            show = true;
            onClickListener = new AlertDialogFragment.DialogOnClickListener() {
                public void onPositiveClick() {
                    DialogUtil.showProgressDialog(WalkTrackForGPSActivity.this, R.anim.progress_circular, "正在同步中...");
                    WalkTrackForGPSActivity.this.updateWorkoutAddress(WalkTrackForGPSActivity.this.lastLocation);
                }

                public void onNegativeClick() {
                    WalkTrackForGPSActivity.this.saveState = finishedState;
                    if (WalkTrackForGPSActivity.this.finishPending)
                        WalkTrackForGPSActivity.this.finish();
                }
            };
        } else {
            tishi = "本次运动保存失败!";
            onClickListener = new AlertDialogFragment.DialogOnClickListener() {
                public void onPositiveClick() {
                    DataHelper.deleteWorkout(WalkTrackForGPSActivity.this, WalkTrackForGPSActivity.this.workoutId);
                    DataHelper.deleteWayPoint(WalkTrackForGPSActivity.this, WalkTrackForGPSActivity.this.workoutId);
                    WalkTrackForGPSActivity.this.finish();
                }

                public void onNegativeClick() {
                }
            };
        }
        DialogUtil.showAlertDialog(this, R.mipmap.ic_launcher, "提示", tishi, false, true, show, onClickListener);
    }

    private boolean saveLocally() {
        // The end time is the last recorded fix in epoch seconds, not the moment stop was pressed.
        endTime = lastLocation.getTime() / 1000;
        // The totals overwrite the zero-filled row created when the countdown ended.
        return DataHelper.UpdateWorkout(this, workoutId, startTime, endTime,
                totalSeconds, totalDistance, fastestSplit, slowestSplit, totalAscent, calories, address);
    }

    /**
     * The address is looked up on a background thread; no result or an IOException leaves it
     * empty. The local update and upload then run on the UI thread either way.
     */
    private void updateWorkoutAddress(final Location location) {
        new Thread(new Runnable() {
            public void run() {
                try {
                    Geocoder gc = new Geocoder(WalkTrackForGPSActivity.this, Locale.getDefault());
                    List<Address> locationList = gc.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                    if (locationList != null && !locationList.isEmpty()) {
                        Address address = locationList.get(0);
                        // Only the first address line of the first result is kept.
                        WalkTrackForGPSActivity.this.address = address.getAddressLine(0);
                    } else {
                        WalkTrackForGPSActivity.this.address = "";
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    WalkTrackForGPSActivity.this.address = "";
                }
                runOnUiThread(new Runnable() {
                    public void run() {
                        DataHelper.UpdateWorkoutAddress(WalkTrackForGPSActivity.this, workoutId, address);
                        uploadWorkout();
                    }
                });
            }
        }).start();
    }

    private void uploadWorkout() {
        // Both times are epoch seconds, formatted as date-time strings for the request.
        String startDate = SFDateUtil.SecondsToTime((int) startTime,
                "yyyy-MM-dd HH:mm:ss");
        String endDate = SFDateUtil.SecondsToTime((int) endTime,
                "yyyy-MM-dd HH:mm:ss");

        // All totals and the accumulated uploadData are sent as query parameters in one request.
        SFAccessQueue.getInstance().setOnJsonCall(this,
                "method=" + "3072"
                        + "&iSBLX=" + "50"
                        + "&dtCLSJ=" + startDate
                        + "&dtJSSJ=" + endDate
                        + "&sYDDZ=" + address
                        + "&iYDSJ=" + totalSeconds
                        + "&iYDJL=" + totalDistance
                        + "&iLJPS=" + totalAscent
                        + "&dblRLXH=" + calories
                        + "&iZKPS=" + fastestSplit
                        + "&iZMPS=" + slowestSplit
                        + "&asDATA=" + uploadData
                        + "&guid=" + getGUID()

                , "", true, true, new ISFDataListener() {
            public void handleResponse(JSONObject res) {
                try {
                    toast("上传成功！");
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    DialogUtil.removeDialog(WalkTrackForGPSActivity.this);
                    // Success and failure both mark the save complete. The screen closes here only
                    // if the stop clip has already completed.
                    saveState = 2;
                    if (finishPending)
                        finish();
                }
            }

            @Override
            public void onFailure(int statusCode, String errorMsg) {
                DialogUtil.removeDialog(WalkTrackForGPSActivity.this);
                toast(errorMsg);
                saveState = 2;
                if (finishPending)
                    finish();
            }

            @Override
            public void onSuccess(Object data) {
                // A successful result is handled through handleResponse, so both reach the same
                // dialog removal and finish logic.
                handleResponse((JSONObject) data);
            }
        });
    }

    /**
     * Each call adds a separate two-point polyline from the previous fix to this one, both
     * converted to map coordinates. The overlays pile up on the map to form the whole track.
     */
    public void addCustomElements(Location location) {
        trackPoints.clear();
        trackPoints.add(WalkModule.GPStoBaidu(new LatLng(
                lastLocation.getLatitude(), lastLocation.getLongitude())));
        trackPoints.add(WalkModule.GPStoBaidu(new LatLng(
                location.getLatitude(), location.getLongitude())));
        PolylineOptions op = new PolylineOptions().width(10).color(0xFF0793F5).points(trackPoints);
        baiduMap.addOverlay(op);
    }

    /**
     * Counts down 4000 ms in 1000 ms ticks, during which the popup shows the remaining whole
     * seconds.
     */
    class StartCountdownTimer extends CountDownTimer {
        public StartCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onFinish() {
            DialogUtil.removeDialog(popupView);
            // The row is created with zero totals so waypoints have a workout id from the first
            // recorded fix.
            startTime = (System.currentTimeMillis() / 1000);
            workoutId = ((int) DataHelper.AddWorkout(
                    WalkTrackForGPSActivity.this,
                    startTime, 0L, 0L, 0, 0, 0, 0, 0.0D, ""));
            // If the insert fails, recording never starts and recordState stays -1, so fixes only
            // move the map.
            if (WalkTrackForGPSActivity.this.workoutId > 0) {
                WalkTrackForGPSActivity.this.onRecordStart();
                WalkTrackForGPSActivity.this.audioIndex = 0;
                WalkTrackForGPSActivity.this.audioQueue = new ArrayList<String>();
                WalkTrackForGPSActivity.this.audioQueue.add("audiofemale/start.mp3");
                WalkTrackForGPSActivity.this.playCurrentAudio();
            }

            List<HashMap<String, String>> workouts = DataHelper.getAllWorkouts(WalkTrackForGPSActivity.this);
            assert workouts != null;
            int count = workouts.size();
            // With more than 100 workouts stored, one workout and its waypoints are removed: the
            // last entry of the list DataHelper returns. Only one is removed per start.
            if (count > 100) {// 超过一百条记录后删除多余的记录
                DataHelper.deleteWorkout(WalkTrackForGPSActivity.this,
                        Integer.parseInt(workouts.get(count - 1).get("id")));
                DataHelper.deleteWayPoint(WalkTrackForGPSActivity.this,
                        Integer.parseInt(workouts.get(count - 1).get("id")));
            }
        }

        public void onTick(long millisUntilFinished) {
            popupCountdownText.setText(String.valueOf(millisUntilFinished / 1000));
        }
    }
}
