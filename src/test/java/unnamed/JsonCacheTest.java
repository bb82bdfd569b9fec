/*
 * Checks that an entry stored with put and a lifetime of 1 is served at once but is gone after 1.1
 * seconds, while an entry stored with putJson is still returned.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.calmedex.application.CalmedexApplication;

@RunWith(RobolectricTestRunner.class)
public class JsonCacheTest {

    @Test
    public void entryIsServedUntilItExpiresThenDropped() throws Exception {
        // The cache is a static field of the application class, so these keys are shared with any
        // other code in the same run.
        JsonCache cache = CalmedexApplication.jsonCache;
        cache.put("list", new JSONObject("{\"n\":1}"), 1);
        cache.putJson("kept", new JSONObject("{\"n\":2}"));
        assertEquals(1, cache.get("list").getInt("n"));

        Thread.sleep(1100);

        assertNull(cache.get("list"));
        assertEquals(2, cache.getJson("kept").getInt("n"));
    }
}
