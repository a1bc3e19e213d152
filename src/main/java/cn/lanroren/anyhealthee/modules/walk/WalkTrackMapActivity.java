/*
 * Shows one stored workout on a Baidu map. onCreate reads the workoutid extra, draws the track
 * from DataHelper.getWayPoints with start and stop markers, and fills the title, distance, time
 * and pace from DataHelper.getWorkout. While drawing, the track's bounding box is kept in the min
 * and max fields, and zoomToFitTrack uses them once the map reports it has loaded, through the
 * callback set in onResume. The share path snapshots the map, stacks it under a bitmap of the map
 * container and opens a share panel. On Android M and later a permission request with code 8 comes
 * first.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.util.PermissionsUtil;
import cn.lanroren.anyhealthee.util.ThemeUtil;
import cn.lanroren.base.util.SFBitMapUtil;
import cn.lanroren.base.util.SFDateUtil;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.DotOptions;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WalkTrackMapActivity extends BaseActivity {

	private Intent intent;
	private int workoutId;

	private TextView paceText;
	private TextView distanceText;
	private TextView timeText;
	private FrameLayout mapContainer;
	MapView mapView;
	BaiduMap baiduMap;
	private ImageView backButton;
	private ImageView shareButton;
	private TextView titleText;

	// 轨迹数据数组
	private List<HashMap<String, String>> waypoints = new ArrayList<>();

	/**
	 * Bounding box of the track, filled by addCustomElements and read by zoomToFitTrack.
	 */
	private double maxLat;
	private double minLat;
	private double maxLng;
	private double minLng;

	// 当前轨迹点坐标
	private double currentLat;
	private double currentLng;

	// 运动数据
	private HashMap<String, String> workoutInfo = null;

	// 路径
	private List<LatLng> points = new ArrayList<>();

	/**
	 * 合并两张图片
	 *
	 * @param bottom
	 *            底部图片
	 * @param top
	 *            顶部图片
	 * @param background
	 *            背景颜色
	 */
	private Bitmap mergeBitmaps(Bitmap bottom, Bitmap top, Activity activity,
								int background) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		Bitmap bmp = null;
		// Returns null when either bitmap is null. The result is as wide as bottom and as tall as
		// top; bottom is drawn against the lower edge, then top is drawn over it from the origin.
		// Example: a 1080x1500 snapshot and a 1080x1800 container bitmap give a 1080x1800 image
		// with the snapshot starting at y=300.
		if (bottom != null && top != null) {

			int btWidth = bottom.getWidth();
			int btHeight = bottom.getHeight();
			int tpWidt = top.getWidth();
			int tpHeight = top.getHeight();

			bmp = Bitmap.createBitmap(btWidth, tpHeight, Bitmap.Config.ARGB_8888);

			Canvas canvas = new Canvas(bmp);
			// The background colour shows wherever neither bitmap is drawn.
			canvas.drawColor(background);
			canvas.drawBitmap(bottom, 0, tpHeight - btHeight, null);
			canvas.drawBitmap(top, 0, 0, null);

			canvas.save(Canvas.ALL_SAVE_FLAG);
			canvas.restore();
		}
		return bmp;
	}

	private HashMap<String, String> workout = new HashMap<>();

	private void loadWorkoutInfo() {
		// A null result leaves the title and figures unset.
		workout = DataHelper.getWorkout(workoutId,
				WalkTrackMapActivity.this);
		if (workout != null) {
			titleText.setText(SFDateUtil.SecondsToTime(
					Integer.parseInt(workout.get("startTime")), "yyyy-MM-dd HH:mm"));
			// Distance is divided by 1000 and formatted to two decimals, so "5234" shows as
			// "5.23". The pace is computed from the duration and the same divided value.
			distanceText.setText(String.format("%.2f",
					Double.parseDouble(workout.get("distance")) / 1000));
			timeText.setText(
					SFDateUtil.secToTime(Integer.parseInt(workout.get("duration")))
			);
			paceText.setText(SFDateUtil.formatMinAndSec(WalkModule.getAvgPace(Integer.parseInt(workout.get("duration")),
					Double.parseDouble(workout.get("distance")) / 1000)));
		}
	}

	private void initViews() {
		backButton = (ImageView) findViewById(R.id.imgBack);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		mapContainer = (FrameLayout) findViewById(R.id.flGPSTrackMap);
		paceText = (TextView) findViewById(R.id.txtPace);
		distanceText = (TextView) findViewById(R.id.txtDistance);
		timeText = (TextView) findViewById(R.id.txtTime);
		shareButton = (ImageView) findViewById(R.id.imgOpe);

		shareButton.setBackgroundResource(R.drawable.button_selector_share);
		shareButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// On Android M and later, the share runs at once when requestActivityPermission
				// returns true. Otherwise onRequestPermissionsResult shares once
				// PermissionsUtil.requestPermissionsResult returns true.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
					if (PermissionsUtil.requestActivityPermission(
							WalkTrackMapActivity.this, 8)) {

						shareMap();
					}
				} else {

					shareMap();
				}

			}
		});
		shareButton.setVisibility(View.GONE);

		titleText = (TextView) findViewById(R.id.txtTitle);

		mapView = (MapView) findViewById(R.id.bmapView);

		// Every drawing and map-status call uses baiduMap, so initViews must run before
		// addCustomElements.
		baiduMap = mapView.getMap();
	}

	private void shareMap() {

		// The snapshot arrives in a callback, and the container bitmap is captured at that moment.
		baiduMap.snapshot(new BaiduMap.SnapshotReadyCallback() {

			@Override
			public void onSnapshotReady(Bitmap bitMap) {
				Bitmap bottomImage = SFBitMapUtil.createViewBitmap(mapContainer);
				// The map snapshot is the lower image and the container bitmap the upper one, on a
				// 0xffe9e9e9 background.
				Bitmap shareImage = mergeBitmaps(bitMap, bottomImage,
						WalkTrackMapActivity.this, 0xffe9e9e9);

				new ShareAction(WalkTrackMapActivity.this)
						.setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.WEIXIN,
								SHARE_MEDIA.WEIXIN_CIRCLE)
						.withMedia(
								new UMImage(WalkTrackMapActivity.this,
										shareImage)).setCallback(shareListener)
						.open();
			}
		});
	}

	/**
	 * umeng 分享
	 */
	private UMShareListener shareListener = new UMShareListener() {
		// Reports the share outcome as a toast naming the platform; onError also logs the
		// throwable's message.
		@Override
		public void onStart(SHARE_MEDIA share_media) {

		}

		@Override
		public void onResult(SHARE_MEDIA platform) {

			Toast.makeText(WalkTrackMapActivity.this, platform + " 分享成功",
					Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			Toast.makeText(WalkTrackMapActivity.this, platform + " 分享失败",
					Toast.LENGTH_SHORT).show();
			if (t != null) {
				Log.d("throw", "throw:" + t.getMessage());
			}
		}

		@Override
		public void onCancel(SHARE_MEDIA platform) {
			Toast.makeText(WalkTrackMapActivity.this, platform + " 分享取消了",
					Toast.LENGTH_SHORT).show();
		}
	};

	// 缩放到可见范围
	private void zoomToFitTrack() {
		// Skips zooming when addCustomElements got no waypoints. Otherwise the bounds built from
		// the two opposite corners fit the whole track.
		if (waypoints != null) {
			LatLng SW = new LatLng(minLat, minLng);
			LatLng NE = new LatLng(maxLat, maxLng);

			LatLngBounds.Builder latLngBounds = new LatLngBounds.Builder();
			latLngBounds.include(SW).include(NE);

			MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory
					.newLatLngBounds(latLngBounds.build());
			baiduMap.setMapStatus(mapStatusUpdate);
		}
	}

	/**
	 * Places the start marker at the first waypoint, adds every waypoint to points while widening
	 * the bounding box, draws a line or a dot, then places the stop marker at the last waypoint.
	 */
	public void addCustomElements() {

		// 轨迹数据
		waypoints = DataHelper.getWayPoints(workoutId, WalkTrackMapActivity.this);

		if (waypoints != null) {
			// Icon Start
			initOverLay(Double.parseDouble(waypoints.get(0).get("latitude")),
					Double.parseDouble(waypoints.get(0).get("longitude")),
					R.mipmap.position_start);

			// 地图最小范围 起始位置
			minLat = Double.parseDouble(waypoints.get(0).get("latitude"));
			maxLat = minLat;
			// The minimums and maximums start from the first point, so the loop below only widens the range.
			minLng = Double.parseDouble(waypoints.get(0).get("longitude"));
			maxLng = minLng;

			// 画路线
			for (HashMap<String, String> waypoint : waypoints) {
				currentLat = Double.parseDouble(waypoint.get("latitude"));
				currentLng = Double.parseDouble(waypoint.get("longitude"));
				LatLng latLng = new LatLng(currentLat, currentLng);
				points.add(latLng);
				// 地图范围
				maxLat = (currentLat > maxLat) ? currentLat : maxLat;
				minLat = (currentLat < minLat) ? currentLat : minLat;
				maxLng = (currentLng > maxLng) ? currentLng : maxLng;
				minLng = (currentLng < minLng) ? currentLng : minLng;
			}

			// A polyline needs at least two points, so a single point is drawn as a radius-10 blue
			// dot instead.
			if (points.size() > 1) {
				// 画线
				OverlayOptions polylineOption = new PolylineOptions().width(10)
						.color(0xFF0793F5).points(points);

				baiduMap.addOverlay(polylineOption);
			} else if (points.size() == 1) {
				// 画点
				DotOptions dot = new DotOptions().center(points.get(0))
						.radius(10).color(Color.BLUE);
				baiduMap.addOverlay(dot);
			}

			// Icon Stop
			initOverLay(
					Double.parseDouble(waypoints.get(waypoints.size() - 1).get(
							"latitude")),
					Double.parseDouble(waypoints.get(waypoints.size() - 1).get(
							"longitude")), R.mipmap.position_stop);
		}
	}

	/**
	 * 设置marker属性
	 *
	 * @param latitude
	 * @param longitude
	 * @param imgId
	 *            marker的标识
	 */
	public void initOverLay(double latitude, double longitude, int imgId) {
		// 定义Maker坐标点
		LatLng point = new LatLng(latitude, longitude);
		// 构建Marker图标
		BitmapDescriptor bitMap = BitmapDescriptorFactory.fromResource(imgId);
		// 构建MarkerOption，用于在地图上添加Marker
		OverlayOptions overlayOption = new MarkerOptions().position(point)
				.icon(bitMap);
		// 在地图上添加Marker，并显示
		baiduMap.addOverlay(overlayOption);

		// Each marker recentres the map, so the stop marker, added last, sets the centre until
		// zoomToFitTrack runs.
		// 定义地图状态
		MapStatusUpdate mMapStatusUpdate = MapStatusUpdateFactory
				.newLatLng(point);
		// 移动到中心点
		baiduMap.setMapStatus(mMapStatusUpdate);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtil.onActivityCreateSetTheme(this);
		// The Baidu SDK is initialised before setContentView inflates the MapView.
		SDKInitializer.initialize(getApplicationContext());
		setContentView(R.layout.activity_walktrackmap);
		setImmerseLayout(findViewById(R.id.relTitleLay));
		intent = getIntent();
		workoutId = intent.getIntExtra("workoutid", 0);
		// initViews sets baiduMap and the text views, addCustomElements draws the track and sets
		// the bounds, and loadWorkoutInfo fills the text, in that order.
		initViews();
		addCustomElements();
		loadWorkoutInfo();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   @NonNull String[] permissions, @NonNull int[] grantResults) {

		if (PermissionsUtil.requestPermissionsResult(this, requestCode,
				permissions, grantResults, "")) {

			shareMap();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The MapView is forwarded each lifecycle change. The load callback set next zooms to the
		// track once the map has loaded, by which time onCreate has set the bounds.
		mapView.onResume();

		// 缩放到可见范围
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {

			@Override
			public void onMapLoaded() {
				zoomToFitTrack();
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown.
		mapView.onDestroy();
		super.onDestroy();
	}

}
