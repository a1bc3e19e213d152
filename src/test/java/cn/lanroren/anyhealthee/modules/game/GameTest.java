/*
 * Exercises the games page under Robolectric against StandIn, which setUp resets and logs into
 * before every test. games() opens GameCompanyActivity through GameModule from a bare
 * BaseActivity. joinFromList and creator drive the join and create screens that several tests
 * share, and sessionOf logs in other seeded walkers so they can create games or earn points. Each
 * test acts through views, waits on a toast or a view state with StandIn.until, and then checks
 * the outcome with a StandIn call.
 */
package cn.lanroren.anyhealthee.modules.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.lanroren.anyhealthee.R;
import cn.lanroren.anyhealthee.base.Authorize;
import cn.lanroren.anyhealthee.base.BaseActivity;
import cn.lanroren.anyhealthee.testing.Screens;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.base.util.SFEncryptionUtil;
import cn.lanroren.control.wheel.WheelView;

/** The games page and its 多人跑 tab, joining an open game, creating one, the points and invitation rules, past games. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Session of the logged-in walker, set again by setUp before each test and sent as guid in the
     * checks.
     */
    private String guid;

    @Before
    public void setUp() throws Exception {
        StandIn.restart();
        guid = StandIn.login();
    }

    private GameCompanyActivity games() {
        // The set-up BaseActivity only hosts GameModule; the games page is the activity it starts
        // next, with Open given an empty string and 0.
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new GameModule(host).Open("", 0);
        return Screens.start(GameCompanyActivity.class, shadowOf(host).getNextStartedActivity());
    }

    /** A session of another seeded walker (password 123456), as LoginActivity gets one. */
    static String sessionOf(String mobile) throws Exception {
        // The Value of this first call is a code that goes into the password key, so the two calls
        // must run in this order.
        String code = StandIn.call("method=11000&sSBXH=robolectric&sSBTZ=test&sUserName=" + mobile).json().getString("Value");
        // The key is the SHA of Authorize.YZSN, the mobile, the code and the SHA of 123456
        // stripped of dashes, with dashes removed again; the second call's reply carries the
        // session in guid.
        String key = SFEncryptionUtil.SHA(Authorize.YZSN + mobile + code + SFEncryptionUtil.SHA("123456").replace("-", "")).replace("-", "");
        return StandIn.call("method=11001&sCode=" + code + "&sPassword=" + key).json().getString("guid");
    }

    /** Searches the join list, while it shows the open games, for the game named name, opens it and presses join. */
    private GamePalyActivity joinFromList(GameCompanyActivity games, String name) throws Exception {
        games.findViewById(R.id.btnMyJionGame).performClick();
        GameJoinActivity join = Screens.start(GameJoinActivity.class, shadowOf(games).getNextStartedActivity());
        // Waits until a view tagged 1 exists, so the list holds at least two games and the check
        // on tag 1 after the search shows the search narrowed it.
        StandIn.until(() -> { Screens.layout(join); return join.getWindow().getDecorView().findViewWithTag(1) != null; });
        ((EditText) join.findViewById(R.id.edtID)).setText(name);
        Screens.layout(join);   // the games and the list's footer show
        join.findViewById(R.id.imgSearch).performClick();
        join.findViewById(R.id.recyclerview).requestLayout();   // and the list lays out again before the search's reply,
        Screens.layout(join);                                  // as when a row's picture arrives
        // A one-slot array lets the lambda record the found row, because a lambda cannot assign a
        // local variable.
        final View[] row = new View[1];
        // The name is looked for both in the view tagged 0 and in its parent, so the row matches
        // wherever the text sits relative to the tag.
        StandIn.until(() -> {   // the one game found
            Screens.layout(join);
            View r = join.getWindow().getDecorView().findViewWithTag(0);
            if (r != null && (cn.lanroren.anyhealthee.modules.walk.WalkTest.hasText((View) r.getParent(), name)
                    || cn.lanroren.anyhealthee.modules.walk.WalkTest.hasText(r, name))) row[0] = r;
            return row[0] != null;
        });
        // No view tagged 1 remains, so the search left a single game.
        assertEquals(null, join.getWindow().getDecorView().findViewWithTag(1));
        row[0].performClick();
        GamePalyActivity play = Screens.start(GamePalyActivity.class, shadowOf(join).getNextStartedActivity());
        // The title equal to name shows the page has loaded the game before its buttons are
        // checked.
        StandIn.until(() -> ((TextView) play.findViewById(R.id.txtTitle)).getText().toString().equals(name));
        assertEquals(View.GONE, play.findViewById(R.id.btnExit).getVisibility());   // not in it yet: join is offered, not exit
        assertEquals(View.VISIBLE, play.findViewById(R.id.btnJoinGame).getVisibility());
        play.findViewById(R.id.btnJoinGame).performClick();
        return play;
    }

    @Test
    public void joinAnOpenGameFromTheGamesPage() throws Exception {
        // A second walker's open game gives the join list more than one row, which the wait on tag
        // 1 in joinFromList needs.
        StandIn.call("method=3106&guid=" + sessionOf("13900000101") + "&bGPBZ=false&sBSMC=晨间健走&iBSLX=1&iBSJF=0&iCJJF=0&dtKSRQ="
                + java.time.LocalDate.now() + "&dtJSRQ=" + java.time.LocalDate.now().plusDays(3) + "&iBSXM=1");   // a second open game
        GameCompanyActivity games = games();
        // 七日健走挑战 is not created in this test, so it must already be in StandIn's data after
        // restart.
        GamePalyActivity play = joinFromList(games, "七日健走挑战");
        StandIn.until(() -> "参赛成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(play.isFinishing());

        // The walker's games are read back: entry 0 must be the game just joined, and its CJRS
        // must be 4 after the join.
        JSONArray mine = StandIn.call("method=3101&guid=" + guid + "&bOrgFlag=true&bGPBZ=false").json().getJSONArray("Value");
        assertEquals("七日健走挑战", mine.getJSONObject(0).getString("BSMC"));
        assertEquals(4, mine.getJSONObject(0).getInt("CJRS"));
    }

    /**
     * Opens the create screen from the games page and names the game through the text dialog that
     * relBSMC opens. The looper is idled after each click so the dialog shows, and then closes,
     * before the caller goes on.
     */
    private GameCreatActivity creator(GameCompanyActivity games, String name) throws Exception {
        games.findViewById(R.id.btnMyCreatGame).performClick();
        GameCreatActivity create = Screens.start(GameCreatActivity.class, shadowOf(games).getNextStartedActivity());
        create.findViewById(R.id.relBSMC).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) Screens.inDialog(create, R.id.edtString)).setText(name);
        Screens.inDialog(create, R.id.btnOK).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return create;
    }

    @Test
    public void createAGame() throws Exception {
        GameCompanyActivity games = games();
        GameCreatActivity create = creator(games, "午间健走");
        create.findViewById(R.id.btnCreatGame).performClick();
        // The create button only asks for confirmation, and the positive button is what sends the
        // create request.
        cn.lanroren.anyhealthee.modules.walk.WalkRunTest.alertButton(create, DialogInterface.BUTTON_POSITIVE);   // 创建比赛需支出0积分
        StandIn.until(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject game = StandIn.call("method=3101&guid=" + guid + "&bOrgFlag=true&bGPBZ=false").json()
                .getJSONArray("Value").getJSONObject(0);
        assertEquals("午间健走", game.getString("BSMC"));
        assertEquals(1, game.getInt("BSZT"));   // starts tomorrow
        assertTrue(game.getBoolean("SELF"));
    }

    /** A limit of 200 people is shown again when the wheel reopens, and the game is created with it. */
    @Test
    public void createAGameForTwoHundredPeople() throws Exception {
        GameCompanyActivity games = games();
        GameCreatActivity create = creator(games, "二百人健走");
        for (int i = 0; i < 2; i++) {   // picks 200, then reopens the wheel and confirms what it shows
            create.findViewById(R.id.llUserLimit).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            WheelView wheel = Screens.inDialog(create, R.id.wheelString);
            // Item 11 is picked only on the first pass and must read 200, as asserted. On the
            // second pass the wheel is confirmed untouched, so it must reopen on 200.
            if (i == 0) wheel.setCurrentItem(11);
            Screens.inDialog(create, R.id.btnOK).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("200", ((TextView) create.findViewById(R.id.txtUserLimit)).getText().toString());
        }
        create.findViewById(R.id.btnCreatGame).performClick();
        cn.lanroren.anyhealthee.modules.walk.WalkRunTest.alertButton(create, DialogInterface.BUTTON_POSITIVE);
        StandIn.until(() -> "创建成功".equals(ShadowToast.getTextOfLatestToast()));

        JSONObject game = StandIn.call("method=3101&guid=" + guid + "&bOrgFlag=true&bGPBZ=false").json()
                .getJSONArray("Value").getJSONObject(0);
        // RSXZ in the read-back game carries the limit chosen on the wheel.
        assertEquals(200, game.getInt("RSXZ"));
    }

    @Test
    public void stakesNeedThePoints() throws Exception {
        GameCompanyActivity games = games();
        GameCreatActivity create = creator(games, "押分赛");
        // Wheel item 1 sets the creator's stake, and its label is read back so the expected toast
        // uses whatever amount that item shows.
        create.findViewById(R.id.relOriginatorCollateral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((WheelView) Screens.inDialog(create, R.id.wheelString)).setCurrentItem(1);
        Screens.inDialog(create, R.id.btnOK).performClick();
        String stake = ((TextView) create.findViewById(R.id.txtOriginatorCollateral)).getText().toString();
        create.findViewById(R.id.btnCreatGame).performClick();
        cn.lanroren.anyhealthee.modules.walk.WalkRunTest.alertButton(create, DialogInterface.BUTTON_POSITIVE);
        // With 0 points the create is refused by a toast naming the stake, and the create screen
        // must stay open.
        StandIn.until(() -> ("积分不足：需要" + stake + "积分，当前0积分").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!create.isFinishing());

        // another walker earns 30 points by invitations and stakes 20 as the entry of an open game
        String other = sessionOf("13900000101");
        for (int i = 0; i < 3; i++) StandIn.call("method=3171&guid=" + other + "&sYQLX=QQ");
        // iCJJF=20 sets the entry points that the join below requires.
        StandIn.call("method=3106&guid=" + other + "&bGPBZ=false&sBSMC=入场积分赛&iBSLX=1&iBSJF=0&iCJJF=20&dtKSRQ="
                + java.time.LocalDate.now() + "&dtJSRQ=" + java.time.LocalDate.now().plusDays(3) + "&iBSXM=1");
        GamePalyActivity play = joinFromList(games, "入场积分赛");
        // The test walker has no points, so joining is refused by a toast, and the points read
        // with guid are still 0 afterwards.
        StandIn.until(() -> "积分不足：需要20积分，当前0积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, StandIn.call("method=3162&guid=" + guid).json().getInt("Value"));
    }

    @Test
    public void anInvitationGameRefusesThoseNotInvited() throws Exception {
        String other = sessionOf("13900000101");
        int id = StandIn.call("method=3106&guid=" + other + "&bGPBZ=false&sBSMC=好友邀请赛&iBSLX=2&dtKSRQ="
                + java.time.LocalDate.now() + "&dtJSRQ=" + java.time.LocalDate.now().plusDays(3) + "&iBSXM=1").json().getInt("Value");
        // The game is opened directly by intent, using the id from the create reply, and without
        // iBSZT.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), GamePalyActivity.class)
                .putExtra("iBSID", id).putExtra("isMyGame", true);
        GamePalyActivity play = Screens.start(GamePalyActivity.class, open);
        StandIn.until(() -> ((TextView) play.findViewById(R.id.txtTitle)).getText().toString().equals("好友邀请赛"));
        play.findViewById(R.id.btnJoinGame).performClick();
        StandIn.until(() -> "该比赛仅限受邀请的用户参加".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the test walker's game list read back is empty.
        assertEquals(0, StandIn.call("method=3101&guid=" + guid + "&bOrgFlag=true&bGPBZ=false").json().getJSONArray("Value").length());
    }

    @Test
    public void pastGamesListsOnlyTheEndedOnesIPlayed() throws Exception {
        GameCompanyActivity games = games();
        // The history screen is reached through the popup that imgOpe opens, by clicking
        // llHistoryGame in the latest popup window.
        games.findViewById(R.id.imgOpe).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.llHistoryGame).performClick();
        GameCompanyHistoryActivity past = Screens.start(GameCompanyHistoryActivity.class, shadowOf(games).getNextStartedActivity());
        // The wait lays the screen out on each poll until the row tagged 0 exists.
        StandIn.until(() -> { Screens.layout(past); return past.getWindow().getDecorView().findViewWithTag(0) != null; });
        View row = past.getWindow().getDecorView().findViewWithTag(0);
        assertEquals("上周健走赛", ((TextView) row.findViewById(R.id.tvGameName)).getText().toString());
        // The people label of the past game must read 2 of 无限制.
        assertEquals("人数 2/无限制", ((TextView) row.findViewById(R.id.tvPeopleNum)).getText().toString());
        assertEquals(null, past.getWindow().getDecorView().findViewWithTag(1));   // the open game is not past

        ((android.widget.RadioButton) past.findViewById(R.id.rbRunGame)).setChecked(true);   // no run-group game has ended
        assertEquals(View.VISIBLE, past.findViewById(R.id.tvEmpty).getVisibility());
        ((android.widget.RadioButton) past.findViewById(R.id.rbMyGame)).setChecked(true);
        // Switching back to rbMyGame hides the empty note again; the layout pass then lets the
        // first row be found and tapped.
        assertEquals(View.GONE, past.findViewById(R.id.tvEmpty).getVisibility());
        Screens.layout(past);
        past.getWindow().getDecorView().findViewWithTag(0).performClick();
        GamePalyActivity play = Screens.start(GamePalyActivity.class, shadowOf(past).getNextStartedActivity());
        StandIn.until(() -> ((TextView) play.findViewById(R.id.txtTitle)).getText().toString().equals("上周健走赛"));
        for (int b : new int[]{R.id.btnJoinGame, R.id.btnInvite, R.id.btnExit}) {   // an ended game only takes comments
            assertEquals(View.GONE, play.findViewById(b).getVisibility());
        }
        assertEquals(View.VISIBLE, play.findViewById(R.id.btnComment).getVisibility());
    }

    /** The 多人跑 tab lists the run-group games of my groups, with the run-group join and create buttons. */
    @Test
    public void theRunTabListsMyRunGroupsGames() throws Exception {
        String captain = sessionOf("13900000101");
        // GPID of entry 0 in the captain's run-group reply, used both for the join and for the
        // game created with bGPBZ=true.
        int group = StandIn.call("method=3211&guid=" + captain + "&sQuery=").json().getJSONArray("Value").getJSONObject(0).getInt("GPID");
        StandIn.call("method=3228&guid=" + guid + "&iGPID=" + group);   // joins 晨光跑团
        StandIn.call("method=3106&guid=" + captain + "&bGPBZ=true&iGPID=" + group + "&sBSMC=晨跑接力&iBSLX=1&dtKSRQ="
                + java.time.LocalDate.now() + "&dtJSRQ=" + java.time.LocalDate.now().plusDays(3) + "&iBSXM=11");
        GameCompanyActivity games = games();
        StandIn.until(() -> games.getSupportFragmentManager().getFragments().isEmpty());   // both lists loaded
        games.findViewById(R.id.rbRunGame).performClick();
        Screens.layout(games);
        // On the run tab only one row is tagged, tag 0, and its parent holds 晨跑接力.
        View row = games.getWindow().getDecorView().findViewWithTag(0);
        assertTrue(cn.lanroren.anyhealthee.modules.walk.WalkTest.hasText((View) row.getParent(), "晨跑接力"));
        assertEquals(null, games.getWindow().getDecorView().findViewWithTag(1));
        // The run tab swaps the join buttons: btnMyJionGame hides and btnRunJionGame shows.
        assertEquals(View.GONE, games.findViewById(R.id.btnMyJionGame).getVisibility());
        assertEquals(View.VISIBLE, games.findViewById(R.id.btnRunJionGame).getVisibility());
    }
}
