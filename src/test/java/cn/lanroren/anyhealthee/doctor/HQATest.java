/*
 * Covers the Q&A board: asking a question through its popup, and filtering the user's questions by
 * whether they are answered. The board and its list are built fresh for each test after a new
 * login. popup() returns whichever popup the board opened most recently, which is either the ask
 * form or the filter menu. row() lays the board out again before reading a child, because the list
 * reuses row views.
 */
package cn.lanroren.anyhealthee.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;

/** A question is asked on the Q&A board, answered by staff and filtered by its answer state. */
@RunWith(RobolectricTestRunner.class)
public class HQATest {
    private HQAActivity board;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        StandIn.login();
        board = Robolectric.buildActivity(HQAActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HQAActivity.class)).setup().get();
        list = (ListView) board.findViewById(R.id.lvHqa);
    }

    /**
     * Both the ask form and the filter menu are popups, so whichever one the last click opened is
     * found here.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Row i as the board shows it: the list is laid out again and reuses its row views. */
    private View row(int i) {
        Screens.layout(board);
        return list.getChildAt(i);
    }

    @Test
    public void askAndReadTheAnswer() throws Exception {
        board.findViewById(R.id.imgOpe).performClick();
        View ask = popup().getContentView();
        ((EditText) ask.findViewById(R.id.etAskNR)).setText("最近血压有点高，经常头晕");
        ask.findViewById(R.id.btnask).performClick();
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("最近血压有点高，经常头晕", ((TextView) row(0).findViewById(R.id.txtTWNR)).getText().toString());
        assertTrue(((TextView) row(0).findViewById(R.id.txtHDNR)).getText().toString().startsWith("血压偏高时"));
    }

    @Test
    public void filterMyQuestionsByAnswerState() throws Exception {
        String guid = board.getGUID();
        // Posts two questions straight to the server with method 2022, bypassing the popup. The
        // filters below expect only the second one to be answered.
        StandIn.call("method=2022&guid=" + guid + "&sTWNR=想问问减肥的事");   // no keyword of the board (channel 1): waits
        StandIn.call("method=2022&guid=" + guid + "&sTWNR=最近血糖偏高怎么办");
        board.findViewById(R.id.rlmyhqasel).performClick();
        // txtWHD is the unanswered filter. Only the first question should remain.
        popup().getContentView().findViewById(R.id.txtWHD).performClick();
        StandIn.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("想问问减肥的事", ((TextView) row(0).findViewById(R.id.txtTWNR)).getText().toString());
        assertFalse(row(0).findViewById(R.id.txtHDNR).isShown());   // no answer shows under an open question

        board.findViewById(R.id.rlmyhqasel).performClick();
        popup().getContentView().findViewById(R.id.txtYHD).performClick();
        // The count alone would already be 1 from the previous filter, so the wait also checks the
        // text to be sure the list has refreshed.
        StandIn.until(() -> list.getAdapter().getCount() == 1
                && ((TextView) row(0).findViewById(R.id.txtTWNR)).getText().toString().equals("最近血糖偏高怎么办"));
        assertTrue(row(0).findViewById(R.id.txtHDNR).isShown());
    }
}
