/*
 * Tests logging exercise through the exercise page of the punch-card overview. setUp stores a 65
 * kg body weight and waits for the overview's burnt-calorie total. It then switches to the
 * exercise tab and captures the intent that starts the exercise page for a result. search() opens
 * the exercise search from that page and waits for its list. The tests start each screen
 * themselves, so results are carried back by hand with receiveResult: from the search to the
 * exercise page, then to the overview.
 */
package cn.lanroren.anyhealthee.modules.punchcard;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.me.diet_exercise.ExerciseSearchActivity;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.anyhealthee.util.ShareUtil;

/** Exercise logged from the punch-card screen's exercise page (with the exercise search). */
@RunWith(RobolectricTestRunner.class)
public class ExerciseWordActivityTest {
    private PunchCardActivity overview;
    /**
     * Both intents are kept so that each screen's result can be delivered to the screen that
     * started it.
     */
    private Intent wordIntent, searchIntent;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        StandIn.login();
        // the body weight the profile screens keep for the calorie sums
        new ShareUtil(RuntimeEnvironment.getApplication(), "SFAnyhealthEE").setFloatValue("weight", 65f);
        overview = Screens.start(PunchCardActivity.class, new Intent(RuntimeEnvironment.getApplication(), PunchCardActivity.class));
        // Any burnt-calorie text shows that the overview's first load is done.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) overview.findViewById(R.id.txtYDRL)).getText().length() > 0; }
        });
        overview.findViewById(R.id.llSport).performClick();
        // Layout after the tab switch puts the exercise page's views in place before its row is
        // clicked.
        Screens.layout(overview);
        overview.findViewById(R.id.rel_exerciserecord_word).performClick();
        wordIntent = shadowOf(overview).getNextStartedActivityForResult().intent;
    }

    private ExerciseSearchActivity search(ExerciseWordActivity word) throws Exception {
        word.findViewById(R.id.imgBtn).performClick();
        // Kept for delivering the result the search returns later.
        searchIntent = shadowOf(word).getNextStartedActivityForResult().intent;
        final ExerciseSearchActivity search = Screens.start(ExerciseSearchActivity.class, searchIntent);
        // The search list starts out filled, so a non-empty count marks its first load.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return ((ListView) search.findViewById(R.id.lvRFExercise)).getCount() > 0; }
        });
        return search;
    }

    @Test
    public void searchAnExerciseLogItAndEarnPoints() throws Exception {
        final ExerciseWordActivity word = Screens.start(ExerciseWordActivity.class, wordIntent);
        final ExerciseSearchActivity search = search(word);
        // Opens the search entry before the term is typed.
        search.findViewById(R.id.rlSearch1).performClick();
        ((EditText) search.findViewById(R.id.etSearch)).setText("慢跑");
        search.findViewById(R.id.txtBtn).performClick();
        final ListView found = (ListView) search.findViewById(R.id.lvRFExercise);
        StandIn.until(new Callable<Boolean>() {
            // The term is expected to match exactly one exercise.
            public Boolean call() { return found.getCount() == 1; }
        });
        found.performItemClick(null, 0, 0);
        // Idles so the amount popup opened by the item click is shown.
        shadowOf(Looper.getMainLooper()).idle();
        Screens.scrollRuler(Screens.inDialog(search, R.id.diet_scroll), 150);   // 5 dp a minute: 30 min
        // 7 MET / 60 × 65 kg × 30 min = 227.5, which the popup shows as 228.
        assertEquals("228", ((TextView) Screens.inDialog(search, R.id.tvSSRL)).getText().toString());
        Screens.inDialog(search, R.id.tvSave).performClick();
        StandIn.until(new Callable<Boolean>() {
            // This toast confirms the save while the search stays open for more entries.
            public Boolean call() { return "添加成功，您可以继续添加记录".equals(ShadowToast.getTextOfLatestToast()); }
        });
        search.findViewById(R.id.imgBack).performClick();
        // Delivers the search's result to the exercise page, whose total then reloads to the
        // logged 228.
        shadowOf(word).receiveResult(searchIntent, Activity.RESULT_OK, shadowOf(search).getResultIntent());
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return ((TextView) word.findViewById(R.id.txtYDRLXH)).getText().toString().equals("228"); }
        });

        word.findViewById(R.id.imgBack).performClick();
        // Returns to the overview with the exercise page's result, after which the points dialog
        // appears.
        shadowOf(overview).receiveResult(wordIntent, Activity.RESULT_OK, shadowOf(word).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("完成打卡\n本次奖励积分: 10积分",
                ((TextView) Screens.inDialog(overview, R.id.tvContent)).getText().toString());
    }

    @Test
    public void noStepDataOtherCategoryAndNoAmount() throws Exception {
        ExerciseWordActivity word = Screens.start(ExerciseWordActivity.class, wordIntent);
        // With no step data uploaded, the page shows this toast as soon as it opens.
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return "您还未上传计步数据".equals(ShadowToast.getTextOfLatestToast()); }
        });
        final ExerciseSearchActivity search = search(word);
        final ListView list = (ListView) search.findViewById(R.id.lvRFExercise);
        ((RadioButton) search.findViewById(R.id.rb_LS)).setChecked(true);
        StandIn.until(new Callable<Boolean>() {
            public Boolean call() { return list.getCount() == 3; }   // 瑜伽, 拉伸操, 太极拳
        });
        list.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Saves without moving the ruler, so no amount is set and the screen refuses with a toast
        // instead of saving.
        Screens.inDialog(search, R.id.tvSave).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请输入参数", ShadowToast.getTextOfLatestToast());
    }
}
