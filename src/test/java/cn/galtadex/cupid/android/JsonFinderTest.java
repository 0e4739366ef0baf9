/*
 * Exercises JsonFinder against one fixed reply. Dotted names step into objects, [n] steps into
 * arrays, and the value found is converted to the class or Gson Type asked for. An absent field
 * gives null, and an empty or null path converts the whole document.
 */
package cn.galtadex.cupid.android;

import cn.galtadex.cupid.android.common.net.JsonFinder;
import cn.galtadex.cupid.android.module.live.data.LiveHomeData;
import cn.galtadex.cupid.android.module.live.data.WinRecord;

import com.google.gson.reflect.TypeToken;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** JsonFinder's field paths, as HttpClient reads the server's envelope with them. */
@RunWith(RobolectricTestRunner.class)
public class JsonFinderTest {
    /**
     * Shared by both tests; neither changes it.
     */
    private final JsonFinder reply = new JsonFinder("{\"code\":0,\"data\":{\"uid\":\"7\",\"hasMore\":true,"
            + "\"lastWinRecord\":[{\"nickName\":\"玩家7\",\"productName\":\"企鹅\"}],\"grid\":[[1,2],[3,4]]}}");

    @Test
    public void pathsReachNestedFieldsAndArrayItems() {
        assertEquals(Integer.valueOf(0), reply.find("code", int.class));
        assertEquals("7", reply.find("data.uid", String.class));
        // An array item converts straight to a data class.
        WinRecord record = reply.find("data.lastWinRecord.[0]", WinRecord.class);
        assertEquals("企鹅", record.productName);
        assertEquals("玩家7", reply.find("data.lastWinRecord.[0].nickName", String.class));
        // Indexes chain: [1] picks [3,4], then [0] picks 3.
        assertEquals(Integer.valueOf(3), reply.find("data.grid.[1].[0]", int.class));
        List<WinRecord> records = reply.find("data.lastWinRecord", new TypeToken<List<WinRecord>>() {
        }.getType());
        assertEquals("玩家7", records.get(0).nickName);
    }

    @Test
    public void missingPathIsNullAndNoPathReadsTheWholeObject() {
        assertNull(reply.find("data.nickName", String.class));
        LiveHomeData whole = new JsonFinder("{\"hasMore\":true,\"list\":[{\"roomId\":\"101\"}]}").find("", LiveHomeData.class);
        assertEquals(true, whole.hasMore);
        assertEquals("101", whole.list.get(0).roomId);
        // With a raw List, Gson reads JSON numbers as Doubles, so 1 and 2 come back as 1.0 and
        // 2.0.
        assertEquals(Arrays.asList(1.0, 2.0), new JsonFinder("[1,2]").find(null, List.class));
    }
}
