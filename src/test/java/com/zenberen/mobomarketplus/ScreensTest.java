/*
 * Tests the secondary screens, each started directly with an Intent extra. CategoryActivity reads
 * a group from the category extra, and WebActivity reads a page description from the json extra.
 * start builds the intent, adds the extra when a name is given, and runs the activity through
 * setup. HomeTest's interstitial shadow is reused, so ad loads from the category grid's taps can
 * be counted.
 */
package com.zenberen.mobomarketplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HomeTest.ShadowInterstitialAd.class, instrumentedPackages = "com.google.android.gms.ads")
public class ScreensTest {
    /**
     * The group Games with three apps in order: Chess, Go and Sudoku.
     */
    static final String CATEGORY = HomeTest.apps("Games", "Chess", "Go", "Sudoku");

    Context context = RuntimeEnvironment.getApplication();

    <T extends AppCompatActivity> T start(Class<T> screen, String extra, String value) {
        Intent intent = new Intent(context, screen);
        if (extra != null) intent.putExtra(extra, value);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static String title(AppCompatActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    @Test
    public void eachScreenStartsWithItsTitleInTheBar() {
        assertEquals("App Shelf", title(Backend.startApp()));
        assertEquals("Games", title(start(CategoryActivity.class, "category", CATEGORY)));
        // The web screen takes its bar title from the json's title field.
        assertEquals("Help", title(start(WebActivity.class, "json", "{\"title\":\"Help\",\"body\":\"<b>Hi</b>\"}")));
    }

    @Test
    public void categoryScreenShowsItsAppsAndUpAndBackLeaveIt() {
        CategoryActivity up = start(CategoryActivity.class, "category", CATEGORY);
        GridView grid = (GridView) up.findViewById(R.id.grid_view);
        // The grid has one item per app in order, so position 1 is Go.
        assertEquals(3, grid.getAdapter().getCount());
        assertEquals("Go", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.name)).getText().toString());
        // Selecting home and pressing back must both finish the screen with the same reverse
        // transition.
        up.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertLeftWithTheReverseTransition(up);

        CategoryActivity back = start(CategoryActivity.class, "category", CATEGORY);
        back.onBackPressed();
        assertLeftWithTheReverseTransition(back);
    }

    static void assertLeftWithTheReverseTransition(Activity activity) {
        // Finishing is not enough on its own: the pending transition must be the trans_right_in
        // and trans_right_out pair.
        assertTrue(activity.isFinishing());
        assertEquals(R.anim.trans_right_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.trans_right_out, shadowOf(activity).getPendingTransitionExitAnimationResourceId());
    }

    @Test
    public void categoryScreenWithAMissingOrBrokenExtraOnlyLogs() {
        // A missing or unparseable extra leaves the grid without an adapter instead of failing the
        // start.
        assertNull(((GridView) start(CategoryActivity.class, null, null).findViewById(R.id.grid_view)).getAdapter());
        assertNull(((GridView) start(CategoryActivity.class, "category", "{broken").findViewById(R.id.grid_view)).getAdapter());
    }

    @Test
    public void categoryTileOpensItsPopUpAndEveryOtherTapAsksForAnInterstitial() {
        CategoryActivity a = start(CategoryActivity.class, "category", CATEGORY);
        // Position 2 is Sudoku.
        HomeTest.assertPopUpOnTaps(a, (GridView) a.findViewById(R.id.grid_view), 2, "Sudoku");
    }

    @Test
    public void webScreenLoadsAUrlOrHtmlAndBackLeaves() {
        // With is_url 1 the body is loaded as a URL; with is_url 0 it is loaded as HTML data, so
        // no URL is recorded.
        WebActivity page = start(WebActivity.class, "json", "{\"title\":\"T\",\"body\":\"https://example.org/p\",\"is_url\":1}");
        assertEquals("https://example.org/p", shadowOf((WebView) page.findViewById(R.id.web)).getLastLoadedUrl());
        // Home finishes the web screen.
        page.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(page.isFinishing());

        WebActivity html = start(WebActivity.class, "json", "{\"title\":\"T\",\"body\":\"<b>Hi</b>\",\"is_url\":0}");
        WebView web = (WebView) html.findViewById(R.id.web);
        assertNull(shadowOf(web).getLastLoadedUrl());
        assertEquals("<b>Hi</b>", shadowOf(web).getLastLoadData().data);
    }
}
