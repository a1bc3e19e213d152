/*
 * Drives the home page's first-use info dialog and its QR scanner against the server returned by
 * restart. completePersonalInfo switches collection on and registers a fresh account through
 * server calls. It stores that account's guid with ShareUtil, fills the dialog, and checks the
 * toast for each refused save, then reads the saved profile through call 3021. The scan tests
 * either feed a real camera frame into CaptureActivity or hand MainActivity a prepared result
 * intent, then check which screen or action each code opens.
 */
package cn.lanroren.anyhealthee.conver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.MainActivity;
import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;
import cn.lanroren.control.qrcode.activity.CaptureActivity;
import cn.lanroren.control.qrcode.encoding.EncodingHandler;
import cn.lanroren.control.wheel.WheelView;
import standin.server.StandInServer;

/** Complete the personal info when the home page asks; scan a QR code. */
@RunWith(RobolectricTestRunner.class)
public class FirstFragmentTest {
    /**
     * Returned by restart; used to switch the collection control and to read the SMS code in the
     * registration test.
     */
    private StandInServer server;
    private String guid;

    @Before
    public void start() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    private static MainActivity home() {
        return Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
    }

    private static void idle() {
        // Runs posted main-looper work, so a dialog opened by a click exists before ShadowDialog
        // is asked for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a wheel sheet from the row, picks the item and confirms. */
    private static void wheel(View popup, int row, int item) {
        popup.findViewById(row).performClick();
        idle();
        // After the row click, the latest dialog is the wheel sheet, not the info dialog that
        // holds popup.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((WheelView) sheet.findViewById(R.id.wheelString)).setCurrentItem(item);
        sheet.findViewById(R.id.btnOK).performClick();
        idle();
    }

    /** With first-use collection on, a new account without height or weight is asked; nickname and a valid mobile are required. */
    @Test
    public void completePersonalInfo() throws Exception {
        // Switched on before MainActivity is built, so the dialog can appear as the page opens.
        server.setControl(1, "首次采集信息", 1);
        // a newly registered account (no height or weight yet), its session kept as registration keeps it
        String loginId = StandIn.call("method=1000&sOrgSN=" + Authorize.FWSN).json().getString("loginid");
        StandIn.call("method=1105&sLoginID=" + loginId + "&sMobileNo=13700000001");
        JSONObject reg = StandIn.call("method=1106&sLoginID=" + loginId + "&sMobileNo=13700000001&sCheckCode="
                + server.lastSmsCode("13700000001") + "&sPassword=123456").json();
        guid = reg.getString("guid");
        // The new guid replaces the one login stored, so the home page opens for the new account,
        // which has no height or weight.
        new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE").setStringValue("guid", guid);
        final MainActivity main = home();
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        final Dialog dialog = ShadowDialog.getLatestDialog();
        View popup = dialog.getWindow().getDecorView();
        popup.findViewById(R.id.btnOK).performClick();
        assertEquals(main.getString(R.string.HW_Require), ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.etKHNC)).setText("小李");
        ((EditText) popup.findViewById(R.id.etMobile)).setText("1391111");
        // A seven-digit mobile is refused with Mobile_Normal even when a nickname is given.
        popup.findViewById(R.id.btnOK).performClick();
        assertEquals(main.getString(R.string.Mobile_Normal), ShadowToast.getTextOfLatestToast());

        ((EditText) popup.findViewById(R.id.etMobile)).setText("13911112222");
        wheel(popup, R.id.relKHXB, 1);                   // 女
        // Index 0 of the height wheel is 40, so index 165 - 40 = 125 picks 165, as checked below.
        wheel(popup, R.id.relHeight, 165 - 40);
        popup.findViewById(R.id.btnOK).performClick();
        // The dialog closes after the save, so the toast and the profile are read only once it is
        // gone.
        StandIn.until(() -> !dialog.isShowing());
        assertEquals(main.getString(R.string.Save_Success), ShadowToast.getTextOfLatestToast());
        JSONObject me = StandIn.call("method=3021&guid=" + guid).json();
        assertEquals("小李", me.getString("nickname"));
        assertEquals("女", me.getString("sex"));
        assertEquals(165, me.getInt("height"));
        // No weight is picked, so 60 is what the dialog saves when its weight is left as shown.
        assertEquals(60, me.getInt("weight"));
        assertEquals("13911112222", me.getString("contact"));
    }

    private static Intent scanned(String text) {
        return new Intent().putExtra("result", text);
    }

    /** A friend's QR code seen by the camera opens the friend's page. */
    @Test
    public void scanFriendCode() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = home();
        main.findViewById(R.id.imgHome).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        String code = Constant.WebRoot + "QR/" + Constant.IFID + "?act=HYGZ&UID=u7";
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The capture screen's private camera is read by reflection, both for its preview size and
        // to feed it a frame.
        java.lang.reflect.Field f = CaptureActivity.class.getDeclaredField("camera");
        f.setAccessible(true);
        Camera.Size size = ((Camera) f.get(capture)).getParameters().getPreviewSize();
        Bitmap qr = EncodingHandler.createQRCode(code, 300);
        // A frame holds width*height luma bytes plus half as many chroma bytes: a 640x480 preview
        // gives 307200 + 153600 = 460800.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        java.util.Arrays.fill(frame, (byte) 255);
        // Centres the 300-pixel code: a 640x480 preview gives offsets 170 and 90. The preview must
        // be at least 300 pixels each way.
        int ox = (size.width - 300) / 2, oy = (size.height - 300) / 2;
        for (int y = 0; y < 300; y++)
            for (int x = 0; x < 300; x++)
                frame[(y + oy) * size.width + x + ox] = (byte) ((qr.getPixel(x, y) & 0xFF) == 0 ? 0 : 255);
        shadowOf((Camera) f.get(capture)).invokePreviewCallback(frame);
        // Decoding the frame finishes the capture screen inside the callback, before its result is
        // passed on by hand below.
        assertTrue(capture.isFinishing());
        shadowOf(main).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        Intent friend = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.lanroren.anyhealthee.me.relation.FriendInfoActivity", friend.getComponent().getClassName());
        assertEquals("u7", friend.getStringExtra("UID"));
    }

    /** What other codes open: games, run groups, links, downloads, other addresses; a foreign app id is refused. */
    @Test
    public void scanResults() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        MainActivity main = home();
        String qr = Constant.WebRoot + "QR/" + Constant.IFID;
        // Each row pairs a scanned text with the class it starts, or with the action when the
        // started intent names no component.
        String[][] cases = {
                {qr + "?act=BSXQ&bsid=12&gpbz=true", "cn.lanroren.anyhealthee.modules.game.GamePalyActivity"},
                {qr + "?act=PTXQ&ptid=5", "cn.lanroren.anyhealthee.modules.game.RGameHomePageActivity"},
                {Constant.WebRoot + "news.html", "cn.lanroren.anyhealthee.web.WebViewActivity"},
                {Constant.WebRoot + "down/app.apk", Intent.ACTION_VIEW},
                {"www.example.org/a", Intent.ACTION_VIEW},
        };
        for (String[] c : cases) {
            main.findViewById(R.id.imgHome).performClick();
            // The capture intent is answered at once with RESULT_OK, so the camera plays no part
            // here.
            shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, scanned(c[0]));
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(c[0], c[1], opened.getComponent() != null ? opened.getComponent().getClassName() : opened.getAction());
        }
        main.findViewById(R.id.imgHome).performClick();
        // The same friend code under QR/other instead of the app's IFID path is refused: nothing
        // starts, a toast shows, and the home page stays open.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, scanned(Constant.WebRoot + "QR/other?act=HYGZ&UID=u7"));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.Ivalid_QR), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
    }
}
