/*
 * Runs the album's photo flow: the camera request, a fake shot written to disk, the upload screen
 * and the listed entry. The test marks external storage as mounted and writes a real JPEG at the
 * path built from HealthGalleryActivity.currentPhotoName, because the camera result carries no
 * data. The gallery then starts UploadIMGActivity with a picName. After the upload screen
 * finishes, a pause/resume cycle of the gallery is expected to bring the new entry into its list.
 */
package cn.lanroren.anyhealthee.me.healthdata.gallery;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;

/** A checkup photo is taken, named, uploaded and listed in the album with the day it was taken. */
@RunWith(RobolectricTestRunner.class)
public class HealthGalleryTest {

    @Test
    public void takeNameUploadAndList() throws Exception {
        StandIn.restart();
        StandIn.login();
        // Storage must read as mounted before the gallery is built, since its setup and the photo
        // path depend on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);   // a phone with its storage
        StandIn.externalStorageOf(Constant.RootDir);

        ActivityController<HealthGalleryActivity> controller = Robolectric.buildActivity(HealthGalleryActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HealthGalleryActivity.class)).setup();
        final HealthGalleryActivity gallery = controller.get();
        final ListView photos = (ListView) gallery.findViewById(R.id.lvPiclst);

        gallery.findViewById(R.id.imgOpe).performClick();
        // The camera is started for a result, and the same intent is returned to receiveResult
        // below.
        Intent camera = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Removing this duplicate entry makes the wait below return the upload screen's intent
        // instead of the camera one.
        shadowOf(gallery).getNextStartedActivity();   // the same camera intent
        File shot = new File(Constant.HealthPIC + HealthGalleryActivity.currentPhotoName + ".jpg");   // what the camera writes
        // Writes a 300x200 RGB JPEG where the gallery expects the photo, since the null result
        // data below leaves the file as the only source.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(300, 200, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", shot);
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        final Intent[] upload = new Intent[1];
        // A one-element array lets the lambda store the intent it polled, which a captured local
        // cannot do.
        StandIn.until(() -> (upload[0] = shadowOf(gallery).getNextStartedActivity()) != null);
        String taken = upload[0].getStringExtra("picName");

        final UploadIMGActivity screen = Robolectric.buildActivity(UploadIMGActivity.class, upload[0]).setup().get();
        ((EditText) screen.findViewById(R.id.edtPicName)).setText("血常规报告");
        // Tapping txtContent submits the named photo; the screen finishing marks the upload as
        // done.
        screen.findViewById(R.id.txtContent).performClick();
        StandIn.until(() -> screen.isFinishing());

        // The list is read only after this pause and resume, when the gallery is expected to
        // reload it.
        controller.pause().resume();
        StandIn.until(() -> photos.getAdapter().getCount() == 1);
        View row = photos.getAdapter().getView(0, null, photos);
        assertEquals("血常规报告", ((TextView) row.findViewById(R.id.txtPICMC)).getText().toString());
        // The first eight characters of picName read as yyyyMMdd, so a name starting 20240301 must
        // show as 2024-03-01.
        assertEquals(taken.substring(0, 4) + "-" + taken.substring(4, 6) + "-" + taken.substring(6, 8),
                ((TextView) row.findViewById(R.id.txtSJ)).getText().toString());
    }
}
