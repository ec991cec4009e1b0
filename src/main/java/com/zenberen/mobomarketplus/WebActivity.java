/*
 * Shows one item passed in the launching intent's "json" extra: its title goes on the toolbar and
 * its body is loaded into a JavaScript-enabled WebView, either as a URL or as inline HTML. Two
 * banner ads load when the screen is created. An interstitial is requested at the same time and
 * shown by its listener as soon as it finishes loading.
 */
package com.zenberen.mobomarketplus;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import common.Common;

import org.json.JSONObject;

public class WebActivity extends AppCompatActivity {
    Toolbar tb;
    WebView web;
    Context context = this;
    private InterstitialAd interstitial;
    AdRequest adRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        interstitial = new InterstitialAd(this);
        interstitial.setAdUnitId(getResources().getString(R.string.interstitialAd));
        adRequest = new AdRequest.Builder().build();
        AdView adView = (AdView) this.findViewById(R.id.adView);
        AdView adView2 = (AdView) this.findViewById(R.id.adView2);

        adView.loadAd(adRequest);
        adView2.loadAd(adRequest);

        // Show the interstitial as soon as it has loaded
        interstitial.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                displayInterstitial();
            }
        });
        // Requested after the listener is attached, so the load result reaches
        // displayInterstitial.
        requestInterstitial();
        
        // Any failure here, such as a missing extra, unparseable JSON or an absent key, is only
        // printed, and the screen stays without its title or page content.
        try {
            Bundle b = getIntent().getExtras();
            JSONObject row = new JSONObject(b.getString("json"));
            Log.i(Common.TAG,row.toString());

            tb = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(tb);
            tb.setTitle(row.getString("title"));
            getSupportActionBar().setTitle(row.getString("title"));
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            web = (WebView) findViewById(R.id.web);
            WebSettings webSettings = web.getSettings();
            webSettings.setDefaultTextEncodingName("utf-8");
            webSettings.setJavaScriptEnabled(true);
            // An is_url of 1 treats body as an address to fetch; a missing, null or other value
            // renders body as markup, e.g. {"is_url":0,"body":"<p>Hi</p>"} shows that paragraph.
            if(!row.isNull("is_url")&&row.getInt("is_url")==1) web.loadUrl(row.getString("body"));
            else web.loadData(row.getString("body"), "text/html; charset=utf-8", "utf-8");

        }catch (Exception e){e.printStackTrace();}

    }

    /**
     * Every menu item, including the up arrow enabled above, just returns to the previous screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return true;
    }

    public void requestInterstitial() {
        interstitial.loadAd(adRequest);
    }

    /**
     * The isLoaded check skips show() when no ad is ready.
     */
    public void displayInterstitial() {
        Log.i(Common.TAG,"SHOW");
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }
}
