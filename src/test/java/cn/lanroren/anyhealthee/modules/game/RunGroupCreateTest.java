/*
 * Walks run-group creation across its two screens. The first screen sends a gallery pick and then
 * a crop request. The test answers both by hand with JPEG files written under Constant.RootDir,
 * and next is pressed until it starts the second screen. The second screen takes the name, intro
 * and size limit through dialogs and creates the group. The group is then read back with a StandIn
 * call, and its name, description, limit and icon are checked.
 */
package cn.lanroren.anyhealthee.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.control.wheel.WheelView;

/** Creating a run group from my run groups, with its avatar picked from the gallery and cropped. */
@RunWith(RobolectricTestRunner.class)
public class RunGroupCreateTest {

    /**
     * Writes a solid-colour 160 by 200 JPEG at quality 90 to f, creating its folders first, so the
     * pick and crop results point at a real image file.
     */
    private static void picture(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(160, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xFF3366CC);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
    }

    /**
     * Fills one text row of the second screen: it clicks the row and idles the looper so the
     * dialog shows, then types and confirms. It idles again so the dialog closes before the next
     * row.
     */
    private static void input(RGameCreateTwoActivity two, int row, String text) {
        two.findViewById(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) Screens.inDialog(two, R.id.edtString)).setText(text);
        Screens.inDialog(two, R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void createARunGroup() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        // External storage for Constant.RootDir and the camera permission are set up before the
        // first screen starts, so the picked file and the crop output can be written under
        // RootDir.
        StandIn.externalStorageOf(Constant.RootDir);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);

        RGameCreateOneActivity one = Screens.start(RGameCreateOneActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RGameCreateOneActivity.class));
        one.findViewById(R.id.btnPickPhoto).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(one).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File picked = new File(Constant.RootDir + "Image/picked.jpg");
        picture(picked);
        // Answering the pick with RESULT_OK and the file's Uri makes the screen start the crop
        // request checked next.
        shadowOf(one).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        ShadowActivity.IntentForResult crop = shadowOf(one).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // A picture is written where the crop request's EXTRA_OUTPUT points, so the empty crop
        // result has an image waiting at that path.
        picture(new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));   // the crop app's output
        shadowOf(one).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        StandIn.until(() -> {   // next is refused until the avatar is uploaded
            one.findViewById(R.id.btnNext).performClick();
            // peekNextStartedActivity leaves the started intent queued, so getNextStartedActivity
            // below still receives it.
            return shadowOf(one).peekNextStartedActivity() != null;
        });

        RGameCreateTwoActivity two = Screens.start(RGameCreateTwoActivity.class, shadowOf(one).getNextStartedActivity());
        input(two, R.id.relRunName, "夜跑团");
        input(two, R.id.relIntro, "每晚八点江边跑");
        two.findViewById(R.id.llUserLimits).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelView) Screens.inDialog(two, R.id.wheelString)).setCurrentItem(3);
        Screens.inDialog(two, R.id.btnOK).performClick();
        two.findViewById(R.id.btnNext).performClick();
        StandIn.until(() -> "创建成功，快邀请成员加入吧".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(two.isFinishing());

        JSONObject group = StandIn.call("method=3211&guid=" + guid + "&sQuery=").json().getJSONArray("Value").getJSONObject(0);
        assertEquals("夜跑团", group.getString("GNAME"));
        assertEquals("每晚八点江边跑", group.getString("GDESC"));
        assertEquals(30, group.getInt("SLXZ"));
        assertTrue(group.getString("ICON").length() > 0);
    }
}
