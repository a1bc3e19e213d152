/*
 * Robolectric tests for control widgets. A QR code made by EncodingHandler is painted into a
 * camera preview frame and must be decoded by CaptureActivity. The date wheels are dragged to move
 * from January to February, which must shrink the day wheel and write the clamped date into a
 * TextView. The image viewer's page label must follow its ViewPager. Each test drives the widgets
 * with shadow or real Android calls and idles the main looper where work is posted.
 */
package cn.lanroren.control;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.lanroren.control.fragment.AlertDialogFragment;
import cn.lanroren.control.fragment.DialogUtil;
import cn.lanroren.control.gallery.ViewIMGAty;
import cn.lanroren.control.qrcode.activity.CaptureActivity;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;
import cn.lanroren.control.wheel.WheelUtil;
import cn.lanroren.control.wheel.WheelView;

@RunWith(RobolectricTestRunner.class)
public class ControlTest {

    /** A QR code made by EncodingHandler and seen in a preview frame comes back as CaptureActivity's result. */
    @Test
    public void qrRoundTrip() throws Exception {
        String text = "http://127.0.0.1:8090/web/QR/1?act=PTXQ&ptid=5 中文";
        Bitmap qr = EncodingHandler.createQRCode(text, 350);
        ActivityController<CaptureActivity> c = Robolectric.buildActivity(CaptureActivity.class).setup();
        CaptureActivity act = c.get();
        // The camera field is private, so reflection is the way to reach the Camera whose preview
        // callback the shadow can fire.
        java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera cam = (Camera) f.get(act);
        assertNotNull(cam);
        Camera.Size size = cam.getParameters().getPreviewSize();
        int w = size.width, h = size.height;
        // NV21 holds a w*h luma plane followed by w*h/2 bytes of interleaved chroma, hence 3/2
        // bytes per pixel.
        byte[] nv21 = new byte[w * h * 3 / 2];
        // All 255 makes the frame white around the code.
        java.util.Arrays.fill(nv21, (byte) 255);
        // Centres the 350-pixel code. With a 640x480 preview, for example, ox=145 and oy=65.
        int ox = (w - qr.getWidth()) / 2, oy = (h - qr.getHeight()) / 2;
        // Only the luma plane is written, black where the bitmap's low byte is 0 and white
        // elsewhere. The bounds test clips the code if it is larger than the preview.
        for (int y = 0; y < qr.getHeight(); y++)
            for (int x = 0; x < qr.getWidth(); x++)
                if (y + oy >= 0 && y + oy < h && x + ox >= 0 && x + ox < w)
                    nv21[(y + oy) * w + x + ox] = (byte) ((qr.getPixel(x, y) & 0xFF) == 0 ? 0 : 255);
        // blank frame first: nothing happens
        byte[] blank = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(blank, (byte) 128);
        // A uniform grey frame holds no code, so the activity must stay open.
        shadowOf(cam).invokePreviewCallback(blank);
        assertFalse(act.isFinishing());
        shadowOf(cam).invokePreviewCallback(nv21);
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        // The decoded text, including its non-ASCII part, must equal what was encoded.
        assertEquals(text, shadowOf(act).getResultIntent().getExtras().getString("result"));
    }

    /** The date wheels write the chosen date, and February of a leap year offers 29 days. */
    @Test
    public void datePickerWritesChoice() {
        FragmentActivity first = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DialogUtil.removeDialog(first); // registers the callbacks
        FragmentActivity act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        LinearLayout root = new LinearLayout(act.getBaseContext());
        WheelView y = new WheelView(act.getBaseContext()), m = new WheelView(act.getBaseContext()), d = new WheelView(act.getBaseContext());
        Button ok = new Button(act.getBaseContext()), cancel = new Button(act.getBaseContext());
        root.addView(y); root.addView(m); root.addView(d); root.addView(ok); root.addView(cancel);
        TextView target = new TextView(act);
        // The picker starts at 1992-01-31, which is why the day wheel first offers 31 items.
        WheelUtil.initWheelDatePicker(act, target, 18, 0, y, m, d, ok, cancel, 1992, 1, 31, 1900, 124, false);
        DialogUtil.showFragment(root);
        // Lets the posted fragment transaction run so the dialog is actually showing.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(31, d.getAdapter().getItemsCount());
        // drag the month wheel up by one item -> February: days shrink to 29 (1992 leap), day clamps
        int ih = m.getHeight() / 5;
        long t = SystemClock.uptimeMillis();
        float cx = m.getWidth() / 2f, cy = m.getHeight() / 2f;
        m.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy, 0));
        // Ten moves, each a tenth of an item further up and 50 ms apart, drag the wheel by exactly
        // one item.
        for (int i = 1; i <= 10; i++)
            m.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, cx, cy - ih * i / 10f, 0));
        m.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, cx, cy - ih, 0));
        assertEquals(1, m.getCurrentItem());
        // 1992 is divisible by 4, so February has 29 days. The chosen 31 is then clamped to 29,
        // which gives 1992-02-29 below.
        assertEquals(29, d.getAdapter().getItemsCount());
        // Confirming writes the date and dismisses the dialog.
        ok.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1992-02-29", target.getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** The image viewer shows which of the images is on screen as the pages turn. */
    @Test
    public void galleryPages() {
        Intent i = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), ViewIMGAty.class);
        i.putExtra("UrlPath", new String[]{"http://127.0.0.1:9/a.jpg", "http://127.0.0.1:9/b.jpg", "http://127.0.0.1:9/c.pdf"});
        i.putExtra("MediaID", new String[]{"1", "2", "3"});
        i.putExtra("ImageIndex", 1);
        ViewIMGAty act = Robolectric.buildActivity(ViewIMGAty.class, i).setup().get();
        TextView page = (TextView) act.findViewById(cn.lanroren.control.R.id.page_text);
        // The label is index+1 over the number of paths, so index 1 of three reads 2/3. The .pdf
        // entry still counts as a page.
        assertEquals("2/3", page.getText().toString());
        ViewPager vp = (ViewPager) act.findViewById(cn.lanroren.control.R.id.view_pager);
        vp.setCurrentItem(2);
        // The page change is handled on the main looper, so it must run before the label is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3/3", page.getText().toString());
    }
}
