/*
 * Tests the photo check-in. setUp grants the camera permission, opens the overview, waits for it
 * to load and starts the photo screen that its photo row launches. pickPicture writes a small JPEG
 * into the cache and returns it as the gallery result, so the screen gets a real file without any
 * gallery app. The first test saves a photo and text, then follows through to the info page and
 * the share page. The second checks that each missing part is refused and that nothing reaches the
 * server.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** A meal photo with a text as the day's check-in, its page with the points, and its share page. */
@RunWith(RobolectricTestRunner.class)
public class PhotoPunchCardActivityTest {
    private PhotoPunchCardActivity photo;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        StandIn.login();
        // Granted up front so the picture flow does not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        final PunchCardActivity overview = Screens.start(PunchCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) overview.findViewById(R.id.txtSSRL)).getText().length() > 0; }
        });
        overview.findViewById(R.id.rel_foodrecord_photo).performClick();
        photo = Screens.start(PhotoPunchCardActivity.class, shadowOf(overview).getNextStartedActivity());
    }

    /** Adds a picture from the gallery as the user does: the add cell, "pick photo", a chosen file. */
    private void pickPicture() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "meal.jpg");
        FileOutputStream out = new FileOutputStream(file);
        // A 64×64 bitmap compressed as JPEG at quality 90 gives a real image file for the screen
        // to load.
        Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        ((GridView) photo.findViewById(R.id.gvAddTZPIC)).performItemClick(null, 0, 0);
        // The choice of source appears in a popup window, fetched here through the application
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.btn_pick_photo).performClick();
        Intent pick = shadowOf(photo).getNextStartedActivityForResult().intent;
        shadowOf(photo).getNextStartedActivity();   // the same start, off the plain list too
        // The pick must be a GET_CONTENT request, as for a gallery chooser.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Returns the file URI the way a chooser would.
        shadowOf(photo).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void photoAndTextCheckInThenShare() throws Exception {
        pickPicture();
        ((EditText) photo.findViewById(R.id.edText)).setText("午餐清淡");
        photo.findViewById(R.id.txtContent).performClick();
        // Saving ends by starting the info page, so a queued start marks the arrival of the save's
        // reply.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return shadowOf(photo).peekNextStartedActivity() != null; }
        });
        // Once the info page is started, the photo screen finishes itself.
        assertTrue(photo.isFinishing());
        final PhotoPunchCardInfoActivity info = Screens.start(PhotoPunchCardInfoActivity.class, shadowOf(photo).getNextStartedActivity());
        StandIn.until(new Callable<Boolean>() {
            // The points dialog appears once the info page has loaded.
            public Boolean call() { return Screens.inDialog(info, R.id.tvContent) != null; }
        });
        assertEquals("完成打卡\n本次奖励积分: 10积分", ((TextView) Screens.inDialog(info, R.id.tvContent)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.txtTitle)).getText().toString().matches("今天 \\d\\d:\\d\\d 拍照打卡"));
        // The info page shows the text after four leading tabs, while the share page below shows
        // it plain.
        assertEquals("\t\t\t\t午餐清淡", ((TextView) info.findViewById(R.id.txt_WBNR)).getText().toString());
        // The grid holds one picture: the one that was picked.
        assertEquals(1, ((GridView) info.findViewById(R.id.gvTP)).getAdapter().getCount());

        info.findViewById(R.id.txtContent).performClick();   // "分享"
        SharePhotoPunchCardInfoActivity share = Screens.start(SharePhotoPunchCardInfoActivity.class, shadowOf(info).getNextStartedActivity());
        assertEquals("午餐清淡", ((TextView) share.findViewById(R.id.txt_WBNR)).getText().toString());
        assertEquals(1, ((GridView) share.findViewById(R.id.gvTP)).getAdapter().getCount());
    }

    @Test
    public void textAndPhotoAreBothNeeded() throws Exception {
        // The first click has neither text nor photo.
        photo.findViewById(R.id.txtContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请完善照片及膳食情况", ShadowToast.getTextOfLatestToast());
        ((EditText) photo.findViewById(R.id.edText)).setText("午餐清淡");
        // With text but no photo, the screen shows a different toast.
        photo.findViewById(R.id.txtContent).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请上传照片", ShadowToast.getTextOfLatestToast());
        // Neither refused save reached the server, so its Value array is empty.
        assertEquals(0, StandIn.call("method=3255&guid=" + photo.getGUID() + "&startRowIndex=0").json().getJSONArray("Value").length());
    }
}
