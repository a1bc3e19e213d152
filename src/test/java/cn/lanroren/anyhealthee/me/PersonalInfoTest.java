package cn.lanroren.anyhealthee.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.control.wheel.WheelView;

/** The profile is loaded, the nickname and area are changed and saved. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoTest {
    private PersonalInfoActivity screen;

    @Before
    public void open() throws Exception {
        StandIn.restart();
        StandIn.login();
        screen = Robolectric.buildActivity(PersonalInfoActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PersonalInfoActivity.class)).setup().get();
        StandIn.until(() -> text(R.id.txtKHXM).equals("张三"));
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Idles the main looper so that the dialog is shown. If the click opened no dialog, this
     * returns whatever dialog was shown last, or null.
     */
    private Dialog click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void changeNicknameAndAreaAndSave() throws Exception {
        assertEquals("小张", text(R.id.txtKHNC));
        Dialog input = click(R.id.relKHNC);
        ((EditText) input.findViewById(R.id.edtString)).setText("阿张");
        input.findViewById(R.id.btnOK).performClick();

        Dialog area = click(R.id.relQY);
        ((WheelView) area.findViewById(R.id.wheelQY1)).setCurrentItem(2);
        area.findViewById(R.id.btnOK).performClick();
        assertEquals("广东", text(R.id.txtQY1));
        assertEquals("广州", text(R.id.txtQY2));

        screen.findViewById(R.id.btnSave).performClick();
        StandIn.until(() -> screen.isFinishing());
        // The server's own record confirms what was saved, independently of the screen.
        JSONObject stored = StandIn.call("method=3021&guid=" + screen.getGUID()).json();
        assertEquals("阿张", stored.getString("nickname"));
        assertEquals("广东", stored.getString("area1"));
        assertEquals("广州", stored.getString("area2"));
    }

    @Test
    public void nicknameWithAmpersandIsSavedWhole() throws Exception {
        // An ampersand would split a query or form value if it were not encoded. The stored
        // nickname must come back as the whole string.
        Dialog input = click(R.id.relKHNC);
        ((EditText) input.findViewById(R.id.edtString)).setText("Tom&Jerry");
        input.findViewById(R.id.btnOK).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        StandIn.until(() -> screen.isFinishing());
        assertEquals("Tom&Jerry", StandIn.call("method=3021&guid=" + screen.getGUID()).json().getString("nickname"));
    }

    @Test
    public void emptyNameIsNotSaved() throws Exception {
        Dialog input = click(R.id.relKHXM);
        ((EditText) input.findViewById(R.id.edtString)).setText("");
        input.findViewById(R.id.btnOK).performClick();
        screen.findViewById(R.id.btnSave).performClick();
        // The empty name is caught on the phone: a toast appears, the screen stays open, and the
        // server still holds the old name.
        assertEquals(screen.getString(R.string.HW_Require), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("张三", StandIn.call("method=3021&guid=" + screen.getGUID()).json().getString("name"));
    }
}
