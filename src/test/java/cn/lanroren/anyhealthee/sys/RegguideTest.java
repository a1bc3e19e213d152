/*
 * Walks the two profile-guide screens that follow a login. Regguide2 takes a nickname and an
 * avatar through a picker-then-crop chain of activity results, and Regguide3 takes gender, a birth
 * date from three wheels, and height and weight from scrolling rulers. picture writes a small JPEG
 * wherever the flow expects an image file. ruler turns a value into a scroll offset and releases
 * the touch so the ruler settles on it. At the end the server profile from query 2121's sibling
 * 3021 and the saved preferences are compared with what was entered.
 */
package cn.lanroren.anyhealthee.sys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.base.util.SFMobileUtil;
import cn.lanroren.control.SFHorizontalScrollView;
import cn.lanroren.control.wheel.WheelView;

/** After registering: avatar and nickname (Regguide2), gender, birth date, height and weight (Regguide3). */
@RunWith(RobolectricTestRunner.class)
public class RegguideTest {

    /**
     * Creates the parent directories, then writes a 160x200 single-colour JPEG at quality 90. The
     * test uses it both for the picked image and for the crop output.
     */
    private static void picture(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /** Drags a ruler to the value (7 dp a unit from 25) and lifts the finger. */
    private static void ruler(Activity a, int id, int value) {
        SFHorizontalScrollView s = (SFHorizontalScrollView) a.findViewById(id);
        // Runs pending main-looper work first, so the ruler is laid out before it is scrolled.
        shadowOf(Looper.getMainLooper()).idle();
        // The offset is (value - 25) * 7 dp, converted to pixels. Height 162 gives 137 * 7 = 959
        // dp and weight 55 gives 30 * 7 = 210 dp.
        s.scrollTo((int) SFMobileUtil.dip2px(a, (value - 25) * 7), 0);
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at the scrolled position makes the ruler take its value. The following
        // one-second idle lets its delayed settle work run.
        s.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void fillProfileAfterRegistering() throws Exception {
        // Restarts the server and logs in. The guid is used at the end to fetch the saved profile.
        String guid = StandIn.restart() != null ? StandIn.login() : null;
        // Provides external storage under Constant.RootDir, where the image files below are
        // written.
        StandIn.externalStorageOf(Constant.RootDir);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.grantPermissions(android.Manifest.permission.CAMERA);

        Regguide2Activity r2 = Robolectric.buildActivity(Regguide2Activity.class,
                new Intent(RuntimeEnvironment.getApplication(), Regguide2Activity.class)).setup().get();
        ((EditText) r2.findViewById(R.id.edtKHNC)).setText("新用户");
        r2.findViewById(R.id.imgPhoto).performClick();
        // The avatar click opens a popup, and its pick-photo button starts a request for result.
        // The test checks that request's action next.
        app.getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(r2).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(Constant.RootDir + "Image/picked.jpg");
        picture(picked);
        // Returning the picked file's uri makes the screen start the crop request that is read
        // next.
        shadowOf(r2).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(r2).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // Nothing runs the crop request, so the test writes an image itself at the EXTRA_OUTPUT
        // path the app passed.
        picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));   // the crop app's output
        shadowOf(r2).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        final ShareUtil prefs = new ShareUtil(r2, "SFAnyhealthEE");
        // Waits until the screen has stored a photo value starting with "F" after the crop result.
        // That value is compared with the server profile at the end.
        StandIn.until(() -> prefs.getStringValue("photo", "").startsWith("F"));

        app.clearNextStartedActivities();   // the picker and crop requests
        r2.findViewById(R.id.imgRight).performClick();
        // The intent for Regguide3 carries the typed nickname as KHNC.
        Intent next = shadowOf(r2).getNextStartedActivity();
        assertEquals("新用户", next.getStringExtra("KHNC"));
        final Regguide3Activity r3 = Robolectric.buildActivity(Regguide3Activity.class, next).setup().get();
        ((Switch) r3.findViewById(R.id.swGender)).setChecked(false);
        r3.findViewById(R.id.lineBirth).performClick();
        ((WheelView) r3.findViewById(R.id.wheelDateYear)).setCurrentItem(1990 - 1900);
        ((WheelView) r3.findViewById(R.id.wheelDateMonth)).setCurrentItem(2);
        ((WheelView) r3.findViewById(R.id.wheelDateDay)).setCurrentItem(3);
        // Confirms the date sheet so the birth date is set before the rulers are used.
        r3.findViewById(R.id.btnOK).performClick();
        ruler(r3, R.id.height_scroll, 162);
        ruler(r3, R.id.weight_scroll, 55);
        // Only the height label is checked on screen; the weight is checked in the server profile.
        assertEquals("162", ((TextView) r3.findViewById(R.id.txtHeight)).getText().toString());
        r3.findViewById(R.id.imgRight).performClick();
        final Intent[] home = new Intent[1];
        // Saving goes through the server, so the test polls until MainActivity is started.
        StandIn.until(() -> (home[0] = shadowOf(r3).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());

        JSONObject me = StandIn.call("method=3021&guid=" + guid).json();
        assertEquals("新用户", me.getString("nickname"));
        assertEquals("女", me.getString("sex"));
        assertEquals("1990-03-04", me.getString("birthdate"));
        assertEquals(162, me.getInt("height"));
        assertEquals(55, me.getInt("weight"));
        // The server's photo must equal the value saved after cropping, and the birth date must
        // also be kept locally as birthDay.
        assertEquals(prefs.getStringValue("photo", ""), me.getString("photo"));
        assertEquals("1990-03-04", prefs.getStringValue("birthDay", ""));
    }
}
