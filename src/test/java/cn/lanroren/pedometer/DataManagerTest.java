package cn.lanroren.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DataManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static boolean save(DataManager dm, String date, int steps) {
        return dm.addTodaySpecificData(date, steps, steps * 0.7f, steps * 0.04f, 1500f, 600, 0, 300, 0, 600, 300, 20f, 0f);
    }

    /** A day's summary is replaced only by a higher step count. */
    @Test
    public void dayTotalOnlyGrows() {
        DataManager dm = new DataManager(app);
        assertTrue(save(dm, "2026-12-01", 5000));
        assertFalse(save(dm, "2026-12-01", 3000));
        assertEquals(5000f, dm.getHistoryData("2026-12-01")[0], 0f);
        assertTrue(save(dm, "2026-12-01", 6000));
        assertEquals(6000f, dm.getHistoryData("2026-12-01")[0], 0f);
    }

    /** Rows signed for another user fail the check when read: they are dropped and the date is broadcast. */
    @Test
    public void rowsSignedForAnotherUserAreDropped() {
        DataManager dm = new DataManager(app);
        new PreferenceService(app).setAppName("cn.lanroren.anyhealthee");
        save(dm, "2026-12-02", 4000);
        assertEquals(1, dm.getHistoryData().size());

        new PreferenceService(app).setUserID("99");
        List<SportData> history = dm.getHistoryData();
        assertEquals(0, history.size());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("cn.lanroren.anyhealthee", sent.getAction());
        assertEquals("2026-12-02", sent.getStringExtra("ClearDate"));
    }
}
