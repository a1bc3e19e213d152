/*
 * Covers asking an expert through the ask screen, including the refused cases. Each test uses a
 * fresh server and login. The ask helper opens the screen with or without the expert extras, types
 * the text and presses send. myQuestions counts the user's questions on the server, which confirms
 * that refused questions never reached it. Granting the doctor service is what separates the
 * accepted case from the refused one.
 */
package cn.lanroren.anyhealthee.doctor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;
import standin.server.StandInServer;

/** A consultation asked of an expert is answered and listed under my questions. */
@RunWith(RobolectricTestRunner.class)
public class HQASTest {
    /**
     * Kept so that a test can grant services on this run's server.
     */
    private StandInServer server;
    private String guid;

    @Before
    public void setUp() throws Exception {
        server = StandIn.restart();
        guid = StandIn.login();
    }

    /** The ask screen as an expert's consult button opens it (DID, PDID), with the text typed and sent. */
    private MyQuizActivity ask(String did, int pdid, String text) {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), MyQuizActivity.class);
        if (did != null) open.putExtra("DID", did).putExtra("PDID", pdid);
        MyQuizActivity quiz = Robolectric.buildActivity(MyQuizActivity.class, open).setup().get();
        ((EditText) quiz.findViewById(R.id.etAskContent)).setText(text);
        quiz.findViewById(R.id.btnQuiz).performClick();
        return quiz;
    }

    private int myQuestions() throws Exception {
        // Uses method 2021 with the parameters as they stand and returns the size of its Value
        // array.
        return StandIn.call("method=2021&guid=" + guid + "&iVer=2&iWTZT=0").json().getJSONArray("Value").length();
    }

    @Test
    public void askAnExpertAndSeeTheAnswer() throws Exception {
        server.grantService(StandIn.MOBILE, "FWXM11", -1);
        final MyQuizActivity quiz = ask("201", 1, "最近血压偏高，早上经常头晕");
        StandIn.until(() -> quiz.isFinishing());
        assertTrue(shadowOf(quiz).getResultIntent().getBooleanExtra("result", false));

        final HQASActivity consult = Robolectric.buildActivity(HQASActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), HQASActivity.class)).setup().get();
        final ViewPager pager = (ViewPager) consult.findViewById(R.id.vPager);
        // Lays the screen out on each poll, because the RecyclerView only creates row views during
        // layout. The row checked is child 1, so at least two children are needed.
        StandIn.until(() -> {
            Screens.layout(consult);
            RecyclerView mine = (RecyclerView) consult.findViewById(R.id.lvRFMy);
            return pager.getAdapter() != null && mine != null && mine.getChildCount() > 1;
        });
        View row = ((RecyclerView) consult.findViewById(R.id.lvRFMy)).getChildAt(1);
        assertEquals("最近血压偏高，早上经常头晕", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(consult).getNextStartedActivity();
        assertEquals(HQASQuizActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("WTZT", 0));   // answered
    }

    @Test
    public void questionWithoutTypeOrTooShortIsNotSent() throws Exception {
        server.grantService(StandIn.MOBILE, "FWXM11", -1);
        // Without DID the describe toast shows at once. The second ask has the expert but text
        // that is too short.
        MyQuizActivity quiz = ask(null, 0, "最近血压偏高，早上经常头晕");
        assertEquals(quiz.getString(R.string.HQAS_My_ask_describe), ShadowToast.getTextOfLatestToast());
        quiz = ask("201", 1, "头晕abc");
        assertEquals(quiz.getString(R.string.HQAS_My_ask_describecont), ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.isFinishing());
        // A count of zero shows that neither refused question was sent to the server.
        assertEquals(0, myQuestions());
    }

    @Test
    public void consultationWithoutTheDoctorServiceIsRefused() throws Exception {
        final MyQuizActivity quiz = ask("201", 1, "最近血压偏高，早上经常头晕");
        // The refusal appears only once a reply has been handled, so the test waits for the toast
        // instead of checking it straight away.
        StandIn.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("尚未开通医生服务，无法向医生咨询", ShadowToast.getTextOfLatestToast());
        assertFalse(quiz.isFinishing());
        assertEquals(0, myQuestions());
    }
}
