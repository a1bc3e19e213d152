/*
 * Tests the app's request code against a StandInServer that is restarted before each test. Each
 * test sends query strings through StandIn.call and checks the Reply it gets back. The reply's
 * json(), its raw value, the failed flag and the message are what the tests check. Some values,
 * such as the guid, a code, a loginid or a photo id, come from one reply and go into a later call.
 * Only one test talks to the server object itself, to read the SMS code it sent.
 */
package cn.lanroren.base.net;

import static cn.lanroren.anyhealthee.testing.StandIn.call;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.base.Constant;
import cn.lanroren.anyhealthee.testing.StandIn;
import cn.lanroren.base.util.SFEncryptionUtil;
import standin.server.StandInServer;

/** The app's own transport (SFAccessQueue) against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {
    private StandInServer server;

    @Before
    public void start() throws Exception {
        // A fresh server before every test; the field is kept so a test can ask it for the SMS
        // code it sent.
        server = StandIn.restart();
    }

    @Test
    public void loginWithTheRightPasswordOnly() throws Exception {
        String guid = StandIn.login();
        assertFalse(guid.isEmpty());
        // The guid from login is accepted by a later call that carries it, shown by a true Result.
        assertTrue(call("method=3021&guid=" + guid).json().optBoolean("Result"));

        // The Value of this reply goes into the password hash and into the sCode field of the next
        // call.
        String code = call("method=11000&sSBXH=x&sSBTZ=y&sUserName=" + StandIn.MOBILE).json().getString("Value");
        // The hash is built as the real one is: SHA over YZSN, mobile, code and the SHA of the
        // password, with dashes stripped from both SHA results. The password here is "654321", so
        // a refusal shows the server checks the password.
        String wrong = SFEncryptionUtil.SHA(cn.lanroren.anyhealthee.base.Authorize.YZSN + StandIn.MOBILE + code
                + SFEncryptionUtil.SHA("654321").replace("-", "")).replace("-", "");
        StandIn.Reply refused = call("method=11001&sCode=" + code + "&sPassword=" + wrong);
        // A refusal comes back as a failed Reply that carries a message, not as an exception.
        assertTrue(refused.failed);
        assertFalse(refused.message.isEmpty());
    }

    /** A CRLF batch is answered in order, and a later line reads an earlier result through a placeholder. */
    @Test
    public void batchResolvesPlaceholders() throws Exception {
        String g = StandIn.login();
        // The three lines, joined by CRLF, come back as one JSONArray with a reply per line. The
        // third line's placeholder is $1, the second line's reply (counted from zero). Its Value
        // rows are filtered to SJLX==9, whose MBZ the first line set to 8000.
        JSONArray replies = (JSONArray) call("method=2122&guid=" + g + "&aiSJLX=9&aiSJXM=1&adblMBZ=8000\r\n"
                + "method=2121&guid=" + g + "&aiSJLX=9\r\n"
                + "method=2122&guid=" + g + "&aiSJLX=1001&aiSJXM=1&adblMBZ={$1.Value[SJLX==9].MBZ}").value;
        assertEquals(3, replies.length());
        assertTrue(replies.getJSONObject(2).getBoolean("Result"));
        // Reading type 1001 back proves the placeholder became 8000 before the third line ran.
        JSONObject goal = call("method=2121&guid=" + g + "&aiSJLX=1001").json().getJSONArray("Value").getJSONObject(0);
        assertEquals(8000, goal.getInt("MBZ"));
    }

    /** Registration goes through with the code the server sent, and not with another. */
    @Test
    public void registerWithTheSentCode() throws Exception {
        String mobile = "13900000001";
        String loginId = call("method=1000&sOrgSN=&format=json").json().getString("loginid");
        assertTrue(call("method=1105&sLoginID=" + loginId + "&sMobileNo=" + mobile).json().optBoolean("Result"));
        // The code the server sent for this mobile after the 1105 call.
        String sent = server.lastSmsCode(mobile);

        String first = call("method=1000&sOrgSN=&format=json").json().getString("loginid");
        // Prefixing "x" makes the check code wrong, so this attempt must fail.
        assertTrue(call("method=1106&sLoginID=" + first + "&sMobileNo=" + mobile + "&sCheckCode=x" + sent
                + "&sSBXH=m&sSBTZ=t&sName=&sPassword=secret1").failed);
        // The second attempt takes a new loginid from another 1000 call.
        String fresh = call("method=1000&sOrgSN=&format=json").json().getString("loginid");
        JSONObject ok = call("method=1106&sLoginID=" + fresh + "&sMobileNo=" + mobile + "&sCheckCode=" + sent
                + "&sSBXH=m&sSBTZ=t&sName=&sPassword=secret1").json();
        assertFalse(ok.getString("guid").isEmpty());
    }

    /** An avatar uploaded through the app's queue comes back byte for byte from Photo_URL. */
    @Test
    public void uploadedPhotoReadsBack() throws Exception {
        String g = StandIn.login();
        // Eight bytes that start with the JPEG start marker FF D8 and end with the end marker FF
        // D9.
        byte[] jpeg = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, 4, (byte) 0xFF, (byte) 0xD9};
        StandIn.Reply r = new StandIn.Reply();
        SFAccessQueue.getInstance().setOnSavePhoto(RuntimeEnvironment.getApplication(), "guid=" + g + "&ext=jpg", true, true, jpeg, StandIn.listener(r));
        // Blocks until the listener has filled r with the upload's reply.
        StandIn.await(r);
        String id = r.json().getString("Value");
        InputStream in = new URL(Constant.Photo_URL + "?id=" + id).openStream();
        byte[] back = new byte[64];
        // n is the number of bytes this one read returned; copyOf trims the 64-byte buffer to that
        // count.
        int n = in.read(back);
        in.close();
        assertArrayEquals(jpeg, java.util.Arrays.copyOf(back, n));
    }
}
