/*
 * Tests the check-in history. setUp seeds a food yesterday and an exercise today, opens the
 * history from the overview and waits for both rows to load. The adapter holds a header at
 * position 0 and a footer after the rows, so row(i) reads position 1 + i and footerText reads
 * position 3. One test checks that the newest row comes first and opens the past diet check-in.
 * The other scrolls past the end and expects the footer's no-more text, with no row added.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** The check-in history opened from the punch-card screen, a past diet check-in, and its end. */
@RunWith(RobolectricTestRunner.class)
public class PunchCardHistoryActivityTest {
    /**
     * Seeding records on two different days gives two history rows with distinct dates.
     */
    private final LocalDate yesterday = LocalDate.now().minusDays(1);
    private PunchCardHistoryActivity history;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        String guid = StandIn.login();
        StandIn.call("method=2093&guid=" + guid + "&iVer=2&dtSSRQ=" + yesterday + "&iSSCB=1&iCPID=1&iSSSL=100&dblSSRL=116");
        StandIn.call("method=2103&guid=" + guid + "&iVer=2&dtYDRQ=" + LocalDate.now() + "&iYDID=2&iYDSL=30");
        final PunchCardActivity overview = Screens.start(PunchCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        // This view opens the history.
        overview.findViewById(R.id.txtContent).performClick();
        history = Screens.start(PunchCardHistoryActivity.class, shadowOf(overview).getNextStartedActivity());
        list = (RecyclerView) history.findViewById(R.id.xRecyclerView);
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return list.getAdapter().getItemCount() == 4; }   // header + 2 rows + footer
        });
        // Layout creates the view holders that findViewHolderForAdapterPosition returns.
        Screens.layout(history);
    }

    private View row(int i) {
        // Position 0 is the header, so rows start at 1.
        return list.findViewHolderForAdapterPosition(1 + i).itemView;
    }

    @Test
    public void historyNewestFirstAndAPastDietCheckIn() throws Exception {
        // Newest first: today's exercise row comes before yesterday's food row.
        assertEquals("今天", ((TextView) row(0).findViewById(R.id.txt_YDRQ)).getText().toString());
        assertEquals("慢跑", ((TextView) row(0).findViewById(R.id.txt_YDMC1)).getText().toString());
        View diet = row(1);
        assertEquals("米饭", ((TextView) diet.findViewById(R.id.txt_CPMC1)).getText().toString());
        assertEquals("116kcal", ((TextView) diet.findViewById(R.id.txt_SSRL)).getText().toString());

        diet.findViewById(R.id.linearL_SSDK).performClick();
        DietWordInfoActivity info = Screens.start(DietWordInfoActivity.class, shadowOf(history).getNextStartedActivity());
        // The title gives month and day, each zero-padded to two digits.
        String label = String.format("%02d月%02d", yesterday.getMonthValue(), yesterday.getDayOfMonth());
        assertEquals(label + " 膳食打卡", ((TextView) info.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("116", ((TextView) info.findViewById(R.id.txt_SSRL)).getText().toString());
        ListView foods = (ListView) info.findViewById(R.id.lstSS);
        View food = foods.getAdapter().getView(0, null, foods);
        // The food shows its seeded amount of 100 g.
        assertEquals("100g", ((TextView) food.findViewById(R.id.txt_SSSL)).getText().toString());
    }

    @Test
    public void scrollingPastTheLastPageSaysNoMore() throws Exception {
        // Reports an idle scroll state directly, as when a drag ends at the list's end, so the
        // list tries to load the next page.
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);   // the finger left the list at its end
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return "没有更多了".equals(footerText()); }
        });
        // The extra page added no rows, so the list still holds the header, two rows and the
        // footer.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    private String footerText() {
        Screens.layout(history);
        // Position 3 is the footer; it is null while the footer is not laid out.
        RecyclerView.ViewHolder footer = list.findViewHolderForAdapterPosition(3);
        if (footer == null) return null;
        TextView text = null;
        // The loop keeps the last TextView child, which is taken as the footer's text.
        for (int i = 0; i < ((android.view.ViewGroup) footer.itemView).getChildCount(); i++) {
            View v = ((android.view.ViewGroup) footer.itemView).getChildAt(i);
            if (v instanceof TextView) text = (TextView) v;
        }
        return text == null ? null : text.getText().toString();
    }
}
