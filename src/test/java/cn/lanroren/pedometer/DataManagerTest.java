/*
 * Robolectric tests of DataManager's SQLite step records. The first test checks that a day's total
 * is kept only when the new count is higher. The second shows that rows saved under one user ID
 * are dropped, and their date broadcast, once PreferenceService holds another. The third shows
 * that a database built by hand in an older layout is upgraded to a single row for the day. Each
 * test works through DataManager on the Robolectric application.
 */
package cn.lanroren.pedometer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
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
        // Only steps varies; distance and calories are derived at 0.7 and 0.04 per step (5000
        // steps give 3500 and 200). The other arguments are fixed.
        return dm.addTodaySpecificData(date, steps, steps * 0.7f, steps * 0.04f, 1500f, 600, 0, 300, 0, 600, 300, 20f, 0f);
    }

    /** A day's summary is replaced only by a higher step count. */
    @Test
    public void dayTotalOnlyGrows() {
        DataManager dm = new DataManager(app);
        assertTrue(save(dm, "2026-12-01", 5000));
        // 3000 is below the stored 5000, so the save reports false and the total stays at 5000.
        assertFalse(save(dm, "2026-12-01", 3000));
        assertEquals(5000f, dm.getHistoryData("2026-12-01")[0], 0f);
        assertTrue(save(dm, "2026-12-01", 6000));
        assertEquals(6000f, dm.getHistoryData("2026-12-01")[0], 0f);
    }

    /** Rows signed for another user fail the check when read: they are dropped and the date is broadcast. */
    @Test
    public void rowsSignedForAnotherUserAreDropped() {
        DataManager dm = new DataManager(app);
        // The app name set here is the action of the broadcast checked below.
        new PreferenceService(app).setAppName("cn.lanroren.anyhealthee");
        save(dm, "2026-12-02", 4000);
        assertEquals(1, dm.getHistoryData().size());

        // Changing the user ID after saving makes the stored row fail its check on the next read.
        new PreferenceService(app).setUserID("99");
        List<SportData> history = dm.getHistoryData();
        assertEquals(0, history.size());
        Intent sent = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("cn.lanroren.anyhealthee", sent.getAction());
        assertEquals("2026-12-02", sent.getStringExtra("ClearDate"));
    }

    /** A database from before the signature column keeps each day's row when the column is added. */
    @Test
    public void upgradeKeepsRowsOfTheSameDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The name must be the one DataManager opens, so that it finds this old database.
        SQLiteDatabase old = app.openOrCreateDatabase("pedometer", 0, null);
        old.execSQL("create table SportData (uid TEXT not null,date TEXT not null,total_step INTEGER not null,total_distance REAL not null,total_calories REAL not null,metabolic REAL not null,total_sport_time INTEGER not null,total_free_time INTEGER not null,longest_sport_time INTEGER not null,longest_free_time INTEGER not null,total_effect_time INTEGER not null,longest_effect_time INTEGER not null,sport_calories REAL not null,free_calories REAL not null)");
        old.execSQL("create table SpecificData (uid TEXT not null,date TEXT not null,sport_state INTEGER not null,start_time INTEGER not null,end_time INTEGER not null,step_number INTEGER not null,distance REAL not null,calories REAL not null)");
        // Two rows for today under different uids, 1001 with 5000 steps and 1002 with 3000.
        old.execSQL("insert into SportData values ('1001',?,5000,3500,200,1500,600,0,300,0,600,300,20,0)", new Object[]{today});
        old.execSQL("insert into SportData values ('1002',?,3000,2100,120,1500,400,0,200,0,400,200,10,0)", new Object[]{today});
        // Marks the database as version 9, the old layout DataManager must upgrade from.
        old.setVersion(9);
        old.close();

        List<SportData> history = new DataManager(app).getHistoryData();
        assertEquals(1, history.size());
        // The surviving row is the 5000-step one of the two.
        assertEquals(5000, history.get(0).getTotal_step());
    }
}
