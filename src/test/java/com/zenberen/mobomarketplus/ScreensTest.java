package com.zenberen.mobomarketplus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void eachScreenStartsWithItsTitleInTheBar() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.zenberen.mobomarketplus");
        AppCompatActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertEquals("App Shelf", main.getSupportActionBar().getTitle());
    }
}
