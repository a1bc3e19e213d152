/*
 * Exercises DataHelper's local store through the application context. Conversations are kept as
 * one row per UID, with unread counts summed until resetWDSL. A bound device is found by category
 * only when that category holds exactly one.
 */
package cn.lanroren.anyhealthee.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lanroren.anyhealthee.model.DeviceDataInfo;

@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Builds one synced conversation row; only UID and the unread count WDSL vary between calls.
     */
    private static HashMap<String, String> conversation(String uid, String unread) {
        HashMap<String, String> c = new HashMap<String, String>();
        c.put("UID", uid);
        c.put("KHNC", "Nick");
        c.put("KHXB", "1");
        c.put("PHOTO", "");
        c.put("ZHSJ", "2026-12-01 08:00:00");
        c.put("ZHNR", "hello");
        c.put("WDSL", unread);
        return c;
    }

    /** A second sync of one sender adds its unread count to the stored one; reading it resets to zero. */
    @Test
    public void conversationUnreadCountsAddUpUntilRead() {
        List<HashMap<String, String>> chats = new ArrayList<HashMap<String, String>>();
        DataHelper.synConversation(context, conversation("42", "2"), chats);
        // A second sync for UID 42 merges into the first row: 2 then 3 are stored as 5, and there
        // is still one row.
        DataHelper.synConversation(context, conversation("42", "3"), chats);
        List<HashMap<String, String>> all = DataHelper.getConversation(context);
        assertEquals(1, all.size());
        assertEquals("5", all.get(0).get("WDSL"));

        DataHelper.resetWDSL(context, "42");
        // The count is trimmed before parsing, so whitespace around the stored zero does not fail
        // the check.
        assertEquals(0, Integer.parseInt(DataHelper.getOneConversation(context, "42").get("WDSL").trim()));
    }

    /** One bound device per category is found; a second in the same category hides both; unbinding clears it. */
    @Test
    public void deviceBindingIsLookedUpByCategory() {
        DataHelper.insertDeviceInfo(context, "My scale", "BodyMini", "AA:BB", "device_2.png", "fat", "2026-12-01");
        DeviceDataInfo.DeviceDataInfos scale = DataHelper.queryDeviceByCategory(context, "fat");
        assertEquals("BodyMini", scale.standardName);
        assertEquals("AA:BB", scale.Address);

        DataHelper.insertDeviceInfo(context, "Other", "RyFit", "CC:DD", "device_3.png", "fat", "2026-12-02");
        // With two fat devices stored, the lookup returns null rather than picking one.
        assertNull(DataHelper.queryDeviceByCategory(context, "fat"));

        DataHelper.deleteDeviceByCateGory(context, "fat");
        assertNull(DataHelper.queryDeviceByCategory(context, "fat"));
        // queryDeviceInfos may return null when nothing is stored, so null and an empty list both
        // count as zero.
        assertEquals(0, DataHelper.queryDeviceInfos(context) == null ? 0 : DataHelper.queryDeviceInfos(context).size());
    }
}
