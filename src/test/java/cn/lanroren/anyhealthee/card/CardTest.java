/*
 * Takes one health card through adding and removing. The offer screen lists the card,
 * ViewCardActivity adds it, and its result is passed back by hand. ManageCardActivity then removes
 * it with a touch on the row's remove control and is closed. DataHelper.queryModule is checked
 * after each half, and a fresh offer screen at the end lists the card again.
 */
package cn.lanroren.anyhealthee.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.data.DataHelper;
import cn.lanroren.anyhealthee.testing.StandIn;

/** Add a health card from the organisation's offer, then remove it again in the card manager. */
@RunWith(RobolectricTestRunner.class)
public class CardTest {

    /**
     * Waits only for a non-empty list; the test itself asserts the count of one.
     */
    private static AddCardActivity offer() throws Exception {
        final AddCardActivity add = Robolectric.buildActivity(AddCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), AddCardActivity.class)).setup().get();
        final ListView list = (ListView) add.findViewById(R.id.lvCard);
        StandIn.until(() -> list.getAdapter().getCount() > 0);
        return add;
    }

    /**
     * The event goes through the list, not through the control, so the list's own touch handling
     * decides the outcome.
     */
    private static void touch(View target, ListView list, int action) {
        Rect r = new Rect(0, 0, target.getWidth(), target.getHeight());
        // Shifts the rect by the control's position within the list: a 40x40 control at 200,10 in
        // a row at the list's top gives a centre of 220,30.
        list.offsetDescendantRectToMyCoords(target, r);
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, action, r.centerX(), r.centerY(), 0));
    }

    @Test
    public void addAndRemoveCard() throws Exception {
        StandIn.restart();
        StandIn.login();
        AddCardActivity add = offer();
        ListView list = (ListView) add.findViewById(R.id.lvCard);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getChildAt(0), 0, 0);
        ShadowActivity.IntentForResult view = shadowOf(add).getNextStartedActivityForResult();
        final ViewCardActivity card = Robolectric.buildActivity(ViewCardActivity.class, view.intent).setup().get();
        assertEquals("健康卡片", ((TextView) card.findViewById(R.id.txtTitle)).getText().toString());
        card.findViewById(R.id.txtAdd).performClick();
        StandIn.until(() -> card.isFinishing());
        // The two activities were built apart, so the card screen's result code and intent are
        // delivered to the offer screen here. The offer list is empty only after this.
        shadowOf(add).receiveResult(view.intent, shadowOf(card).getResultCode(), shadowOf(card).getResultIntent());
        assertEquals(0, list.getAdapter().getCount());
        assertEquals("健康卡片", DataHelper.queryModule(add, true).get(0).get("GNMC"));

        final ManageCardActivity manage = Robolectric.buildActivity(ManageCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageCardActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView cards = (ListView) manage.findViewById(android.R.id.list);
        assertEquals(1, cards.getChildCount());
        View remove = cards.getChildAt(0).findViewById(R.id.click_remove);
        touch(remove, cards, MotionEvent.ACTION_DOWN);
        touch(remove, cards, MotionEvent.ACTION_UP);
        // The row must leave the adapter right after the up event, with no wait.
        assertEquals(0, cards.getAdapter().getCount());
        manage.findViewById(R.id.imgOpe).performClick();
        StandIn.until(() -> manage.isFinishing());
        // The stored list is checked only after imgOpe has closed the manager.
        assertTrue(DataHelper.queryModule(manage, true).isEmpty());
        assertEquals(1, ((ListView) offer().findViewById(R.id.lvCard)).getAdapter().getCount());
    }
}
