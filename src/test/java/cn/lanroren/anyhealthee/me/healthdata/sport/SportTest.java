/*
 * Checks SportActivity's walking views against two walks stored through method 2011, one two days
 * ago and one today. The screen should open on today's 8000 steps. It then switches to the history
 * list and opens the older day from it. Stepping back past that oldest record gives the
 * end-of-data toast.
 */
package cn.lanroren.anyhealthee.me.healthdata.sport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The latest day of walking, the history list, an older day picked from it and the end of the records. */
@RunWith(RobolectricTestRunner.class)
public class SportTest {

    @Test
    public void latestDayHistoryAndOlderDay() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        // before is 2 × 86,400,000 ms earlier, two calendar days back, so the history holds two
        // separate days.
        final String today = day.format(new Date()), before = day.format(new Date(System.currentTimeMillis() - 2 * 86400000L));
        // the days' walks as the step counter's upload stores them
        StandIn.call("method=2011&guid=" + guid + "&iSJLX=9&iXM=1&dtTime=" + before + " 20:00:00&SJBS=4000&BXJL=2800&HDSJ=1800");
        // 8000 steps shown as 80.0% means completion is measured here against 10000 steps.
        StandIn.call("method=2011&guid=" + guid + "&iSJLX=9&iXM=1&dtTime=" + today + " 20:00:00&SJBS=8000&BXJL=5600&HDSJ=3725");

        final SportActivity sport = Robolectric.buildActivity(SportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SportActivity.class)).setup().get();
        final TextView steps = (TextView) sport.findViewById(R.id.hf_sport_rc_txt_YDBS);
        StandIn.until(() -> steps.getText().toString().equals("8000"));
        assertEquals(today, ((TextView) sport.findViewById(R.id.txt_hf_rc_time)).getText().toString());
        assertEquals("80.0%", ((TextView) sport.findViewById(R.id.hf_sport_rc_txt_WCMB)).getText().toString());

        sport.findViewById(R.id.rb_hf_sport_hs).performClick();
        // The history view may not exist until the tab has switched, so the null check guards the
        // cast.
        StandIn.until(() -> sport.findViewById(R.id.hf_sport_hs_lv) != null
                && ((ListView) sport.findViewById(R.id.hf_sport_hs_lv)).getAdapter().getCount() >= 2);
        ListView history = (ListView) sport.findViewById(R.id.hf_sport_hs_lv);
        // Skipping the header views, position 1 is the second day in the list, which the 4000 wait
        // shows to be the older walk.
        int older = history.getHeaderViewsCount() + 1;
        history.performItemClick(history.getAdapter().getView(older, null, history), older, 0);
        // The detail view is found again because switching back may replace the view held in
        // steps.
        StandIn.until(() -> sport.findViewById(R.id.hf_sport_rc_txt_YDBS) != null
                && ((TextView) sport.findViewById(R.id.hf_sport_rc_txt_YDBS)).getText().toString().equals("4000"));

        // The older day is the first record stored, so stepping back from it has no more data.
        sport.findViewById(R.id.hf_rc_prew).performClick();
        StandIn.until(() -> "已经是最后一条数据！".equals(ShadowToast.getTextOfLatestToast()));
    }
}
