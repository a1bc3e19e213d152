/*
 * Static helpers for the walking feature, plus the module entry point. Location helpers convert
 * GPS coordinates to Baidu's coordinate system, measure distances and resolve an address with a
 * blocking HTTP call to Baidu's geocoder. Number helpers compute pace, step length, a per-step
 * calorie value and the grade triple shown as an honor level. Open sends a logged-in user to the
 * movement screen and anyone else to login.
 */
package cn.lanroren.anyhealthee.modules.walk;

import android.content.Context;
import android.location.Location;

import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.base.HealthApp;
import cn.lanroren.anyhealthee.modules.Imodule;
import cn.lanroren.anyhealthee.sys.LoginActivity;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.json.JSONObject;

public class WalkModule implements Imodule {

    BaseActivity activity;
    private HealthApp app;

    public WalkModule(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * GPS经纬度转百度百度地图经纬度
     */
    public static LatLng GPStoBaidu(LatLng sourceLatLng) {
        // The source type is set to GPS before the point is given; convert then returns the point
        // in Baidu's coordinate system.
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(sourceLatLng);
        return converter.convert();
    }

    /**
     * JsonUrlLoader must be a Callable<JSONObject> to fit this FutureTask. It runs on a new
     * thread, but get() waits for it, so the calling thread blocks until the load ends. The result
     * is null when the wait is interrupted or the loader throws.
     */
    public static JSONObject HTTPGetString(String url) {
        JsonUrlLoader loader = new JsonUrlLoader(url);
        FutureTask<JSONObject> task = new FutureTask<>(loader);
        Thread thread = new Thread(task);
        thread.start();
        JSONObject result = null;
        try {
            result = task.get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 封装系统距离计算
     */
    public static double getDistance(double LatA, double LngA, double LatB, double LngB) {
        float[] results = new float[1];
        // Location.distanceBetween writes the distance in metres into results[0]; the float is
        // then widened to double.
        Location.distanceBetween(LatA, LngA, LatB, LngB, results);
        float distance = results[0];
        return distance;
    }

    /**
     * 计算速度
     */
    public static int getAvgPace(int seconds, double kilometre) {
        // Seconds per kilometre. It is 0 when no distance was covered, so there is no division by
        // zero.
        if (kilometre != 0) {
            // E.g. 630 seconds over 2.0 km gives 315; the int cast drops any fraction.
            return (int) (seconds / kilometre);
        } else {
            return 0;
        }
    }

    /**
     * 计算热量
     */

    public static double computeStepCalorie(float height, float weight) {
        // The result is the height-band step length times fixed factors and the weight, so it
        // grows linearly with weight: doubling the weight doubles the result.
        return 0.75f * computeStepLength(height) * 0.0006213712f
                * weight * 2.2046225f;
    }

    /**
     * @param height 身高
     * @return
     */

    public static float computeStepLength(float height) {
        float stepLength = 0.0f;
        // Upper bounds are exclusive: 165 and 170 both give 0.71, and 195 gives 0.83. The final
        // else is reached only for NaN, because every comparison with NaN is false.
        if (height < 150) {
            stepLength = 0.59f;
        } else if (height < 165) {
            stepLength = 0.64f;
        } else if (height < 180) {
            stepLength = 0.71f;
        } else if (height < 195) {
            stepLength = 0.77f;
        } else if (height >= 195) {
            stepLength = 0.83f;
        } else {
            stepLength = 0.7f;
        }
        return stepLength;
    }

    /**
     * 通过gps经纬度获取中文地址
     * <br>
     * 通过二次封装gps经纬度为百度经纬度，然后在访问 百度接口获取中文地址
     *
     * @param mContext : 上下文环境
     * @param location : 经纬度实体类，通过LocationManager获取
     * @return 中文地址
     */
    public static String getAddressForBaidu2(Context mContext, Location location) {
        // Returned unchanged when the request yields null or the reply has no result object, so
        // callers get a string, never null.
        String address = "";
        // 将GPS设备采集的原始GPS坐标转换成百度经纬度坐标
        LatLng sourceLatLng = WalkModule.GPStoBaidu(new LatLng(location.getLatitude(), location.getLongitude()));
        // Goes through HTTPGetString, so this method blocks its caller too; location must be
        // non-null.
        JSONObject jsLatlong = WalkModule.HTTPGetString("http://api.map.baidu.com/geocoder?output=json&location="
                + sourceLatLng.latitude + "," + sourceLatLng.longitude + "&key=YOUR_BAIDU_MAP_KEY");
        if (jsLatlong!=null){
            JSONObject jsResult = jsLatlong.optJSONObject("result");
            if (jsResult != null) {
                address = jsResult.optString("formatted_address");
            }
        }

        return address;
    }

    /**
     * Returns {title, level, remaining}. Every branch overwrites all three entries, and the
     * remaining entry becomes a bare step count to the next level. The titles are the ones
     * WalkHonerFragment maps to medal images.
     */
    public static String[] getGrade(int stepCount) {
        String[] gradeValue = {"健走之星", "新手", "您还需要走0公里"};

        // Below 1000, each level spans 100 steps: 250 gives "2 级" with 300 − 250 = 50 left, and 50
        // gives "新手" with 50 left. Negative counts also land here, with grade 0.
        if (stepCount < 1000) {
            gradeValue[0] = "健走之星";
            int grade = 0;
            if (stepCount < 100) {
                gradeValue[1] = "新手";
            } else {
                grade = stepCount / 100;
                gradeValue[1] = grade + " 级";
            }
            int left = (grade + 1) * 100 - stepCount;
            gradeValue[2] = String.valueOf(left);
        } else if (stepCount < 10000) {
            gradeValue[0] = "健走达人";
            // Levels of 1000 steps: 3500 gives "3 级" with 4000 − 3500 = 500 left.
            int grade = stepCount / 1000;
            int left;
            gradeValue[1] = grade + " 级";
            left = (grade + 1) * 1000 - stepCount;
            gradeValue[2] = String.valueOf(left);
        } else {
            gradeValue[0] = "神行太保";
            // No upper limit: 25000 gives "2 级" with 30000 − 25000 = 5000 left.
            int grade = stepCount / 10000;
            int left;
            gradeValue[1] = grade + " 级";
            left = (grade + 1) * 10000 - stepCount;
            gradeValue[2] = String.valueOf(left);
        }
        return gradeValue;
    }

    @Override
    public void Open(String param, int appid) {
        // param and appid are not read; only the login state picks the target screen.
        if (activity.isLogin()) {
            activity.gotoActivity(TodayMovementActivity.class);
        } else {
            activity.gotoActivity(LoginActivity.class);
        }
    }

    @Override
    public void init() {
        // The application object is cast to HealthApp, so the app must run with that Application
        // class.
        app = (HealthApp) activity.getApplication();
    }

    @Override
    public void unInit() {




    }
}
