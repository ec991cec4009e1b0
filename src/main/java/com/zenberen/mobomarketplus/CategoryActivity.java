/*
 * Shows one category's apps in a grid. The category arrives as a JSON string in the "category"
 * extra and carries a "cat_name" title and an "apps" array. Tapping an app opens a popup with its
 * name and icon, a close button, and a download link that opens the Play Store details page for
 * the app's "package" value. A banner ad loads once in onCreate. An interstitial is requested on
 * every resume and on every other app tap, which the count field tracks.
 */
package com.zenberen.mobomarketplus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jess.ui.TwoWayAdapterView;
import com.jess.ui.TwoWayGridView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryActivity  extends AppCompatActivity {

	Context context = this;
	List<JSONObject> list;
	AdpApps adp = null;
	Toolbar toolbar;
	JSONObject category;
	TwoWayGridView lv;
	/**
	 * Counts app taps. Even values (0, 2, 4…) request an interstitial, so the first tap and every
	 * second one after it start an ad load.
	 */
	int count =0;
	AdRequest adRequest;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category);
		overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		Bundle b = getIntent().getExtras();

		try {
			// If the extra is missing or not valid JSON, the exception is caught below and adp
			// stays null, which leaves the grid empty.
			category = new JSONObject(b.getString("category"));
			getSupportActionBar().setTitle(category.getString("cat_name"));
			List<JSONObject> apps = new ArrayList<JSONObject>();
			JSONArray  arApps  = category.getJSONArray("apps");
			for (int i=0;i< arApps.length();i++){
				apps.add(arApps.getJSONObject(i));
			}
			adp = new AdpApps(context, apps,false);

		} catch (Exception e) {
			e.printStackTrace();
		}
		// Created here because onResume and the tap handler call requestInterstitial, and that
		// method reads this field.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.interstitialAd));
		AdView adView = (AdView) findViewById(R.id.adView);

		lv = (TwoWayGridView) findViewById(R.id.grid_view);
		lv.setAdapter(adp);
		lv.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(TwoWayAdapterView<?> parent,View view, int position, long id) {

				// The grid's adapter is the AdpApps built above, so getItem returns the JSONObject
				// at this position.
				final JSONObject o = (JSONObject) lv.getAdapter().getItem(position);

				final Dialog dg = new Dialog(context);
				dg.setContentView(R.layout.ly_app_popup);

				try {

					dg.setTitle(o.getString("app_name"));

					((TextView) dg.findViewById(R.id.name)).setText(o.getString("app_name"));

					Picasso.with(context).load(o.getString("image")).placeholder(R.drawable.ic_blank).into((ImageView) dg.findViewById(R.id.pic));


					ImageView imgClose = ((ImageView) dg.findViewById(R.id.imgClose));
					imgClose.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dg.dismiss();
						}
					});

					TextView txtDownload = ((TextView) dg.findViewById(R.id.txtDownload));
					txtDownload.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							String url = "";
							try {
								// If "package" is missing, url keeps its empty starting value.
								url = "https://play.google.com/store/apps/details?id="+o.getString("package");
							} catch (JSONException e) {
								e.printStackTrace();
							}
							Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							context.startActivity(browserIntent);
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
				}


				dg.show();
				// Trace: count 0 requests an ad, 1 skips, 2 requests. The increment after this
				// check keeps the pattern alternating.
				if (count %2==0) {
					requestInterstitial();
				}
				count ++;

			}
		});

		// One request object is built and reused: the banner loads it here, and every later
		// interstitial load in requestInterstitial sends it again.
		adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);



		interstitial.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// app icon in action bar clicked; go home
				onBackPressed();
				break;
			default:
				break;
		}

		// Returns true for every item, so every selection counts as handled.
		return true;
	}



	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the first one after onCreate, and asks for a new
		// interstitial using the shared adRequest.
		requestInterstitial();
	}
	private InterstitialAd interstitial ;
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Set after the back navigation so leaving the screen slides to the right, the reverse of
		// the left-slide used on entry.
		overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
	}
	public void requestInterstitial() {
		interstitial.loadAd(adRequest);
	}
	/**
	 * Shows the ad only if it has finished loading, then starts loading the next one.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
			requestInterstitial();
		}
	}
}
