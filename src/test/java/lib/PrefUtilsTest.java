/*
 * Checks how PrefUtils stores its JSON caches and a device token on an Android context run by
 * Robolectric. It covers three cases: what reads back when nothing was written, when the stored
 * text does not parse as the expected shape, and when valid values are written. Robolectric gives
 * each test a fresh application, so every test starts with nothing stored.
 */
package lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefUtilsTest {
    Context context = RuntimeEnvironment.getApplication();

    @Test
    public void nothingCachedReadsAsEmpty() {
        assertEquals(0, PrefUtils.getPosts(context).size());
        assertEquals(0, PrefUtils.getCategories(context).length());
        assertEquals(0, PrefUtils.getPromotion(context).length());
        // A token that was never set reads as NA, not null.
        assertEquals("NA", PrefUtils.getDevToken(context));
    }

    @Test
    public void brokenJsonReadsAsNothing() {
        PrefUtils.setPosts(context, "[{\"type\":");
        PrefUtils.setCategories(context, "not json");
        PrefUtils.setPromotion(context, "{}");
        assertEquals(0, PrefUtils.getPosts(context).size());
        // Unlike posts and promotions, categories that fail to parse give null rather than an
        // empty array.
        assertNull(PrefUtils.getCategories(context));
        assertEquals(0, PrefUtils.getPromotion(context).length());
    }

    @Test
    public void whatIsWrittenIsReadBack() throws Exception {
        PrefUtils.setPosts(context, "[{\"type\":\"slider\"},{\"type\":\"apps\"}]");
        PrefUtils.setCategories(context, "[\"Games\"]");
        PrefUtils.setPromotion(context, "[{\"title\":\"P\"}]");
        PrefUtils.setDevToken(context, "token");
        assertEquals("apps", PrefUtils.getPosts(context).get(1).getString("type"));
        assertEquals("Games", PrefUtils.getCategories(context).getString(0));
        assertEquals("P", PrefUtils.getPromotion(context).getJSONObject(0).getString("title"));
        assertEquals("token", PrefUtils.getDevToken(context));
        // The two calls must agree, so getUnique keeps one value across reads.
        assertEquals(PrefUtils.getUnique(context), PrefUtils.getUnique(context));
    }
}
