/*
 * Tests the home screen against Backend using the PROMOTION answer. It covers the cached rows
 * shown before a refresh, the choice between foreground and background refresh, the filter panel
 * and tag search, the slider, app tiles with their pop-up and interstitials, and group links.
 * ShadowInterstitialAd takes the place of the ad class, so loads and shows can be counted and
 * every load succeeds at once. getChildAt only reaches rows that are laid out on screen, so the
 * tests rely on the 1400dp height to reach the fifth row.
 */
package com.zenberen.mobomarketplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import common.Common;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import lib.PrefUtils;

import me.gujun.android.taggroup.TagGroup;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h1400dp", shadows = HomeTest.ShadowInterstitialAd.class,
        instrumentedPackages = "com.google.android.gms.ads")
public class HomeTest {

    /** Counts the interstitials that the app asks the ad stand-in for and shows; each load fills at once. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * These are static, so tests can read them across shadow instances; setUp and
         * assertPopUpOnTaps reset them.
         */
        static int loads;
        static int shows;
        /**
         * Set by setAdListener and called directly by loadAd, so a listener must be set before
         * loading or loadAd throws NullPointerException.
         */
        AdListener listener;
        boolean loaded;

        @Implementation
        protected void setAdListener(AdListener listener) {
            this.listener = listener;
        }

        @Implementation
        protected void loadAd(AdRequest request) {
            loads++;
            loaded = true;
            // Reports success synchronously, so the app's onAdLoaded runs inside the same call
            // that asked for the ad.
            listener.onAdLoaded();
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            shows++;
            // A shown ad is spent: isLoaded stays false until the next loadAd.
            loaded = false;
        }
    }

    /**
     * Builds one group as JSON text: cat_name, then an apps array whose entries carry an image
     * under SERVER and a package name ending in the app name. A comma is added only when the last
     * character is not '[', so apps("G", "A", "B") gives two objects with one comma between them,
     * and no names give an empty array. Names are pasted in unescaped, so they must not contain
     * quotes.
     */
    static String apps(String group, String... names) {
        StringBuilder s = new StringBuilder("{\"cat_name\":\"" + group + "\",\"apps\":[");
        for (String n : names) {
            s.append(s.charAt(s.length() - 1) == '[' ? "" : ",").append("{\"app_name\":\"").append(n)
                    .append("\",\"image\":\"").append(Common.SERVER).append("none.png\",\"package\":\"org.example.")
                    .append(n).append("\"}");
        }
        return s + "]}";
    }

    /**
     * Five sections in order: a slider with two slides, the second with an empty action_link, then
     * the groups G1 to G4. G1 holds two apps and each of the others holds one.
     */
    static final String SECTIONS = "[{\"type\":\"slider\",\"slides\":["
            + "{\"title\":\"S1\",\"image_url\":\"" + Common.SERVER + "s.png\",\"action_link\":\"https://example.org/a\"},"
            + "{\"title\":\"S2\",\"image_url\":\"" + Common.SERVER + "s.png\",\"action_link\":\"\"}]},"
            + "{\"type\":\"apps\",\"group\":" + apps("G1", "A1", "A2") + "},"
            + "{\"type\":\"apps\",\"group\":" + apps("G2", "B1") + "},"
            + "{\"type\":\"apps\",\"group\":" + apps("G3", "C1") + "},"
            + "{\"type\":\"apps\",\"group\":" + apps("G4", "D1") + "}]";
    /**
     * The /promotion answer: under success it carries data with one promotion titled P, the five
     * sections, and the categories G1 and G2 that fill the tag panel.
     */
    static final String PROMOTION = "{\"success\":{\"data\":[{\"title\":\"P\"}],\"sections\":" + SECTIONS
            + ",\"categories\":[\"G1\",\"G2\"]}}";

    Context context = RuntimeEnvironment.getApplication();
    /**
     * The rule starts the server before setUp runs and stops it after each test.
     */
    @Rule
    public Backend backend = new Backend();

    @Before
    public void setUp() {
        // Every test gets the full promotion answer unless it overwrites this entry.
        backend.answers.put("/promotion", PROMOTION);
        // The ad counters are static, so without this reset they would carry over from the
        // previous test.
        ShadowInterstitialAd.loads = 0;
        ShadowInterstitialAd.shows = 0;
    }

    /**
     * Waits until the first refresh has hidden the loader, so the rows and tags come from
     * PROMOTION.
     */
    MainActivity refreshed() throws Exception {
        final MainActivity a = Backend.startApp();
        Backend.waitFor(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        return a;
    }

    /** The rows as they are laid out on the screen, top to bottom. */
    static ListView rows(MainActivity a) {
        // Forces a measure and layout at the window's current size, so the ListView's children
        // exist and reflect the latest data before they are read.
        View screen = a.getWindow().getDecorView();
        screen.measure(View.MeasureSpec.makeMeasureSpec(screen.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(screen.getHeight(), View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, screen.getWidth(), screen.getHeight());
        return (ListView) a.findViewById(R.id.list);
    }

    static String title(View row) {
        return ((TextView) row.findViewById(R.id.name)).getText().toString();
    }

    static int titleColour(View row) {
        // Reads the top-left pixel of the title bar's bitmap background as an ARGB int, which is
        // how the tests compare row colours.
        return ((BitmapDrawable) row.findViewById(R.id.ly_title).getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void cachedRowsShowAtOnceAndTheRefreshRebuildsThemInBindOrder() throws Exception {
        // A cached group makes the app show rows at once and refresh in the background; the latch
        // keeps that refresh waiting.
        PrefUtils.setPosts(context, "[{\"type\":\"apps\",\"group\":" + apps("Cached", "X") + "}]");
        PrefUtils.setCategories(context, "[\"Cached\"]");
        backend.hold = new CountDownLatch(1);
        MainActivity a = Backend.startApp();
        // Before any answer arrives, the screen is built from the cache alone.
        assertEquals("Cached", title(rows(a).getChildAt(0)));
        assertEquals(0xFF1565C0, titleColour(rows(a).getChildAt(0)));
        assertEquals(Arrays.asList("Cached"), Arrays.asList(((TagGroup) a.findViewById(R.id.tag_group)).getTags()));
        assertEquals("App Shelf", a.getSupportActionBar().getTitle());
        assertNotNull(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().findItem(R.id.menu_filter));
        assertNotNull(a.findViewById(R.id.adView));
        // reqBg is set and req is null, which shows the background request was chosen because a
        // cache existed.
        assertNotNull(a.reqBg);
        assertNull(a.req);

        // Releasing the latch lets the refresh answer, and the app then rebuilds the screen as the
        // five PROMOTION rows.
        backend.hold.countDown();
        Backend.waitFor(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
        ListView lv = rows(a);
        assertEquals(5, lv.getCount());
        assertNotNull(lv.getChildAt(0).findViewById(R.id.slider));
        // Rows 1 to 4 are the groups G1 to G4; row 0 is the slider.
        int[] colours = new int[4];
        for (int i = 0; i < 4; i++) {
            assertEquals("G" + (i + 1), title(lv.getChildAt(i + 1)));
            colours[i] = titleColour(lv.getChildAt(i + 1));
        }
        // The cached row took background 1, so the rows bound after it go on with 2, 3, 1, 2.
        assertEquals("[" + 0xFFC62828 + ", " + 0xFF6A1B9A + ", " + 0xFF1565C0 + ", " + 0xFFC62828 + "]",
                Arrays.toString(colours));
        // The tag panel now holds the answer's categories in place of the cached ones.
        assertEquals(Arrays.asList("G1", "G2"), Arrays.asList(((TagGroup) a.findViewById(R.id.tag_group)).getTags()));
    }

    @Test
    public void emptyCacheRefreshesInTheForegroundAndCachesTheAnswer() throws Exception {
        // With nothing cached, the loader stays visible and the foreground request is used until
        // the latch is released.
        backend.hold = new CountDownLatch(1);
        MainActivity a = Backend.startApp();
        assertEquals(View.VISIBLE, a.findViewById(R.id.loading).getVisibility());
        assertNotNull(a.req);
        assertNull(a.reqBg);
        backend.hold.countDown();
        Backend.waitFor(() -> a.findViewById(R.id.loading).getVisibility() != View.VISIBLE);

        // The first recorded form is the promotion request. dev_token is NA, the value PrefUtils
        // gives when no token is stored, and the version fields match the manifest's 1 and 1.0.
        Map<String, String> post = backend.posts.get(0);
        assertEquals("/promotion", post.get("path"));
        assertEquals("com.zenberen.mobomarketplus", post.get("package"));
        assertEquals("yes", post.get("posts"));
        assertEquals("0", post.get("dev_type"));
        assertEquals("NA", post.get("dev_token"));
        assertEquals(PrefUtils.getUnique(context), post.get("hash"));
        assertEquals("1", post.get("version_code"));
        assertEquals("1.0", post.get("version_number"));
        // The answer's parts are cached separately: one promotion, five sections and two
        // categories.
        assertEquals("P", PrefUtils.getPromotion(context).getJSONObject(0).getString("title"));
        assertEquals(5, PrefUtils.getPosts(context).size());
        assertEquals(2, PrefUtils.getCategories(context).length());
        assertEquals(5, rows(a).getCount());
    }

    @Test
    public void offlineNothingIsAskedAndCachedRowsStay() throws Exception {
        PrefUtils.setPosts(context, "[{\"type\":\"apps\",\"group\":" + apps("Cached", "X") + "}]");
        // With a null active network ConnectionDetector reports offline, so neither request object
        // is created.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        MainActivity a = Backend.startApp();
        // The sleep and idle give any stray request time to arrive before the test checks that
        // none did.
        Thread.sleep(300);
        shadowOf(a.getMainLooper()).idle();
        assertTrue(backend.posts.isEmpty());
        assertNull(a.req);
        assertNull(a.reqBg);
        // The one cached row is still shown.
        assertEquals(1, rows(a).getCount());
    }

    @Test
    public void filterItemTogglesTheTagPanelAndATapOnItHidesIt() {
        MainActivity a = Backend.startApp();
        View panel = a.findViewById(R.id.relSearch);
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        assertEquals(View.VISIBLE, panel.getVisibility());
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        assertEquals(View.GONE, panel.getVisibility());
        shadowOf(a).clickMenuItem(R.id.menu_filter);
        panel.performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    @Test
    public void tagSearchOpensTheCategoryOrToastsTheError() throws Exception {
        // Tag 1 is G2 from PROMOTION's categories. Its search answer opens CategoryActivity with
        // the group as JSON in the category extra.
        final MainActivity a = refreshed();
        backend.answers.put("/search_cat", "{\"success\":" + apps("G2", "B1") + "}");
        ((TagGroup) a.findViewById(R.id.tag_group)).getChildAt(1).performClick();
        Backend.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("G2", new JSONObject(opened.getStringExtra("category")).getString("cat_name"));
        // posts[0] was the refresh, so the search is posts[1].
        Map<String, String> post = backend.posts.get(1);
        assertEquals("/search_cat", post.get("path"));
        assertEquals("G2", post.get("search"));
        assertEquals(PrefUtils.getUnique(context), post.get("hash"));

        // An error answer shows its text as a toast and opens nothing.
        backend.answers.put("/search_cat", "{\"error\":\"Nothing found\"}");
        ((TagGroup) a.findViewById(R.id.tag_group)).getChildAt(0).performClick();
        Backend.waitFor(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void aSlideWithALinkOpensItAndOneWithoutDoesNothing() throws Exception {
        MainActivity a = refreshed();
        SliderLayout slider = (SliderLayout) rows(a).getChildAt(0).findViewById(R.id.slider);
        slider.setCurrentPosition(0, false);
        slider.getCurrentSlider().getView().performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/a", opened.getDataString());
        slider.setCurrentPosition(1, false);
        assertEquals("S2", slider.getCurrentSlider().getDescription());
        slider.getCurrentSlider().getView().performClick();
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void anAppTileOpensItsPopUpAndEveryOtherTapShowsAnInterstitial() throws Exception {
        MainActivity a = refreshed();
        // Row 1 is G1, and position 1 in its grid is A2.
        assertPopUpOnTaps(a, (GridView) rows(a).getChildAt(1).findViewById(R.id.lv_horizontal), 1, "A2");
        // Two ads are shown, one for each interstitial asked for on taps 1 and 3.
        assertEquals(2, ShadowInterstitialAd.shows);
    }

    /** Taps the tile three times: taps 1 and 3 ask for an interstitial; then Download and close. */
    static void assertPopUpOnTaps(Activity a, GridView tiles, int position, String name) {
        // loads is zeroed here, so the recorded counts start from this call.
        ShadowInterstitialAd.loads = 0;
        int[] loads = new int[3];
        for (int i = 0; i < 3; i++) {
            tiles.performItemClick(null, position, position);
            loads[i] = ShadowInterstitialAd.loads;
        }
        // The counts after each tap are 1, 1 and 2: taps 1 and 3 ask for an ad and tap 2 does not.
        assertEquals("[1, 1, 2]", Arrays.toString(loads));
        // The latest dialog is the pop-up from the third tap.
        Dialog popUp = ShadowDialog.getLatestDialog();
        assertEquals(name, ((TextView) popUp.findViewById(R.id.name)).getText().toString());
        popUp.findViewById(R.id.txtDownload).performClick();
        Intent store = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Download opens the store page for the package that apps built from the tile's name.
        assertEquals("https://play.google.com/store/apps/details?id=org.example." + name, store.getDataString());
        popUp.findViewById(R.id.imgClose).performClick();
        assertFalse(popUp.isShowing());
    }

    @Test
    public void groupMoreOpensTheGroupAndShowsAnInterstitial() throws Exception {
        // Row 2 is G2, whose only app B1 travels in the category extra; exactly one ad is loaded
        // and shown.
        MainActivity a = refreshed();
        rows(a).getChildAt(2).findViewById(R.id.group_more).performClick();
        Intent opened = shadowOf(a).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("B1", new JSONObject(opened.getStringExtra("category")).getJSONArray("apps")
                .getJSONObject(0).getString("app_name"));
        assertEquals(1, ShadowInterstitialAd.loads);
        assertEquals(1, ShadowInterstitialAd.shows);
    }
}
