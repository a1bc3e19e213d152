/*
 * Checks that two rows of the settings screen start the feedback and colour-theme screens, and
 * that each started screen opens with its own title. It also checks that the feedback screen's
 * send button starts disabled. A fresh server and a logged-in session are set up first. The
 * settings screen's clicks are then read back through Robolectric's record of started activities.
 */
package cn.lanroren.anyhealthee.sys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;

/** Feedback and colour theme are opened from the settings screen's new rows. */
@RunWith(RobolectricTestRunner.class)
public class SysSetEntriesTest {

    @Test
    public void settingsRowsOpenFeedbackAndTheme() throws Exception {
        // Restarting gives the server its seed state, so the login below finds the seeded account.
        StandIn.restart();
        StandIn.login();
        SysSetActivity settings = Robolectric.buildActivity(SysSetActivity.class).setup().get();

        // getNextStartedActivity hands over and drops the oldest recorded intent, so the theme
        // check further down sees only the intent from its own click.
        settings.findViewById(R.id.relFeedBack).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(FeedBackActivity.class.getName(), intent.getComponent().getClassName());
        // Building from the captured intent starts the feedback screen with whatever extras the
        // settings screen put in it.
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class, intent).setup().get();
        assertEquals(feedback.getString(R.string.Feedback), ((TextView) feedback.findViewById(R.id.txtTitle)).getText().toString());
        // With nothing typed yet, the send button is expected to be disabled.
        assertFalse(feedback.findViewById(R.id.btnSend).isEnabled());

        settings.findViewById(R.id.relTheme).performClick();
        intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ThemeActivity.class.getName(), intent.getComponent().getClassName());
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
        assertEquals(theme.getString(R.string.Theme_Color), ((TextView) theme.findViewById(R.id.txtTitle)).getText().toString());
    }
}
