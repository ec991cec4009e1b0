/*
 * Builds the home feed: a list of rows mixing image sliders and horizontal app groups, with native
 * ads placed between rows by an AdMob adapter wrapper, above a tag bar of category names. Rows and
 * categories are first read from stored preferences. When a connection is present, they are
 * refreshed from the promotion endpoint; the reply is stored, and both the list and the tags are
 * rebuilt from storage. Tapping a tag sends a search and opens CategoryActivity with the returned
 * category JSON, and a group's "more" area opens that group the same way. App taps open the same
 * popup as in CategoryActivity and share one count field that requests an interstitial on every
 * other tap.
 */
package com.zenberen.mobomarketplus;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.clockbyte.admobadapter.AdmobAdapterWrapper;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.jess.ui.TwoWayAbsListView;
import com.jess.ui.TwoWayAdapterView;
import com.squareup.picasso.Picasso;
import com.wang.avi.AVLoadingIndicatorView;

import common.Common;
import common.ConnectionDetector;
import common.RequestMaker;
import common.RequestMakerBg;
import common.Response_string;
import common.Utils;

import java.util.ArrayList;
import java.util.List;

import lib.GCMUtils;
import lib.NativeAdsContext;
import lib.PrefUtils;

import me.gujun.android.taggroup.TagGroup;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {


    Context context = this;
    Toolbar toolbar;
    ListView lv;
    RequestMaker req;
    Response_string<String> resp;
    ConnectionDetector cd;
    List<JSONObject> list;
    RowsArrayAdapter adp;
    private AVLoadingIndicatorView avi;
    RequestMakerBg reqBg;
    TagGroup mTagGroup;
    RelativeLayout relSearch;
    AdmobAdapterWrapper adapterWrapper;
    /**
     * Shared by app taps in every horizontal row. Even values request an interstitial, so the
     * alternation runs across rows rather than restarting in each one.
     */
    int count = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        overridePendingTransition(R.anim.trans_left_in, R.anim.trans_left_out);

        //Init admob
        if (Common.DEBUG) {
            MobileAds.initialize(getApplicationContext(), getString(R.string.admob_debug_app_id));
            String[] testDevicesIds = {"CF98238191DC0655616DBB95EAC60C75"};
            adapterWrapper = new AdmobAdapterWrapper(this, testDevicesIds);
        }else {
            MobileAds.initialize(getApplicationContext(), getString(R.string.admob_app_id));
            adapterWrapper = new AdmobAdapterWrapper(this, getString(R.string.admob_native_unit_id));
        }


        mTagGroup = (TagGroup) findViewById(R.id.tag_group);
        cd = new ConnectionDetector(context);
        // The new object is not stored; only what its constructor does matters here.
        new GCMUtils(context);
        avi = (AVLoadingIndicatorView) findViewById(R.id.loading);
       toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(getResources().getString(R.string.app_name));
        setSupportActionBar(toolbar);
        relSearch = (RelativeLayout) findViewById(R.id.relSearch) ;
        // Rows stored by an earlier run, so the feed can show before any network reply arrives.
        // Their count also decides which request class is used below.
        list = PrefUtils.getPosts(context);


		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId(getResources().getString(
				R.string.interstitialAd));
		AdView adView = (AdView) findViewById(R.id.adView);





        lv = (ListView) findViewById(R.id.list);
        adp = new RowsArrayAdapter(context, list);
        // The wrapper holds adp and is the adapter the ListView sees. List positions therefore
        // include ad rows, while adp only holds data rows.
        adapterWrapper.setAdapter(adp);
        adapterWrapper.setInstallAdsLayoutContext(new NativeAdsContext(R.layout.ad_app_install));
        adapterWrapper.setContentAdsLayoutContext(new NativeAdsContext(R.layout.ad_app_content));
        // Ad placement settings: at most 3 ads, the first at index 2, and 3 data rows between ads.
        adapterWrapper.setLimitOfAds(3);

        adapterWrapper.setNoOfDataBetweenAds(3);
        adapterWrapper.setFirstAdIndex(2);

        lv.setAdapter(adapterWrapper);



        // Built once and shared by the banner load here and by every later interstitial load.
        adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);


        // Shows the interstitial as soon as a load finishes. Any requestInterstitial call on this
        // screen therefore leads to an ad appearing once loading succeeds.
        interstitial.setAdListener(new AdListener() {


            @Override
            public void onAdLoaded() {
                displayInterstitial();

            }

        });
        // Category names are read from preferences. An entry that fails to read is skipped, and a
        // null array leaves the tag bar empty.
        ArrayList<String> listCats = new ArrayList<>();
        JSONArray jsonArray = PrefUtils.getCategories(context);
        if (jsonArray!=null) {
            int len = jsonArray.length();
            for (int i=0;i<len;i++){
                try {
                    listCats.add(jsonArray.get(i).toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        mTagGroup.setTags(listCats);

        // Handles the promotion reply. The same callback serves both the RequestMaker and the
        // RequestMakerBg path below.
        resp = new Response_string<String>() {

            @Override
            public void OnRead_response(String result) {

                try {
                    // Hidden first, so the spinner goes away even if parsing below throws.
                    avi.smoothToHide();
                    JSONObject obj = new JSONObject(result);
                    // A reply without the success key is ignored, and the cached feed and tags
                    // stay as they were.
                    if (obj.has(Common.SUCCESS)) {

                        JSONObject succ = obj.getJSONObject(Common.SUCCESS);
                        // The "data", "sections" and "categories" strings from the success object
                        // are all stored. The list is then read back from preferences rather than
                        // from the reply, so the shown rows match what the next launch will load.
                        PrefUtils.setPromotion(context,succ.getString("data"));


                        if (succ.has("notification")){
                            // Only when the reply carries a notification object, which is passed
                            // on to Utils as is.
                            new Utils(context).notify(succ.getJSONObject("notification"));
                        }
                        PrefUtils.setPosts(context,succ.getString("sections"));
                        PrefUtils.setCategories(context,succ.getString("categories"));
                        list = PrefUtils.getPosts(context);

                        // The adapter is cleared and refilled in place, so the wrapper and the
                        // ListView stay bound to the same adp instance.
                        adp.clear();
                        adp.addAll(list);
                        adp.notifyDataSetChanged();
                        ArrayList<String> listCats = new ArrayList<>();
                        JSONArray jsonArray = PrefUtils.getCategories(context);
                        if (jsonArray!=null) {
                            int len = jsonArray.length();
                            for (int i=0;i<len;i++){
                                try {
                                    listCats.add(jsonArray.get(i).toString());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        mTagGroup.setTags(listCats);

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        };
        // With no connection, no request is sent and the feed keeps whatever the cache provided.
        if (cd.isConnectingToInternet()) {
            ArrayList<NameValuePair> params = new ArrayList<>();

            // Sends the app's package name, the stored device token, the stored unique value, and
            // the version code and name. "posts" and "dev_type" are fixed values.
            params.add(new BasicNameValuePair("package", getApplicationContext().getPackageName()));
            params.add(new BasicNameValuePair("posts", "yes"));
            params.add(new BasicNameValuePair("dev_type", "0"));
            params.add(new BasicNameValuePair("dev_token", PrefUtils.getDevToken(context)));
            params.add(new BasicNameValuePair("hash", PrefUtils.getUnique(context)));
            params.add(new BasicNameValuePair("version_code", Common.versionCode(context)));
            params.add(new BasicNameValuePair("version_number", Common.versionName(context)));
            avi.smoothToShow();
            // An empty cache goes through RequestMaker; a non-empty one uses RequestMakerBg while
            // the cached rows stay visible. The spinner was already shown above either way, and
            // the callback hides it.
            if (list.size()==0) {
            	avi.smoothToShow();
                  req = new RequestMaker(resp, params, context);
                  req.execute(Common.URL_PROMOTION);
            }else {
                reqBg = new RequestMakerBg(resp, params, context);
                reqBg.execute(Common.URL_PROMOTION);
            }

        }
        relSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the panel hides it. The filter menu item is what shows it again.
				relSearch.setVisibility(View.GONE);
			}
		});
        mTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
			
			@Override
			public void onTagClick(String tag) {
				// Hides the tag panel, then sends the tag text and the stored unique value to the
				// category search URL.
				relSearch.setVisibility(View.GONE);
				ArrayList<NameValuePair> parameters = new ArrayList<>();
				
				parameters.add(new BasicNameValuePair("search", tag));
				parameters.add(new BasicNameValuePair("hash", PrefUtils.getUnique(context)));
				
				Response_string<String> resp = new Response_string<String>() {

					@Override
					public void OnRead_response(String result) {
						avi.smoothToHide();
						try {

							JSONObject obj = new JSONObject(result);
							// On success, the value under the success key becomes the "category"
							// extra. CategoryActivity parses that value for "cat_name" and an
							// "apps" array.
							if (obj.has(Common.SUCCESS)) {
								Intent intent = new Intent(MainActivity.this,
										CategoryActivity.class);
								intent.putExtra("category",
										obj.getString(Common.SUCCESS));
								context.startActivity(intent);
							} else {
								// Otherwise the reply's error message is shown as a short toast. A
								// reply with neither key throws, and the catch below handles it.
								Toast.makeText(context, obj.getString(Common.ERROR),
										Toast.LENGTH_SHORT).show();
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

				};
				avi.smoothToShow();
				RequestMaker reqq = new RequestMaker(resp, parameters, context);
				reqq.execute(Common.URL_SEARCH_CAT);
				
			}
		});

    }



    /**
     * Builds one feed row per JSON entry, choosing the layout from its "type" value. "slider" rows
     * become an image carousel, and "apps" rows become a titled horizontal app list. Rows of any
     * other type come back as a blank view.
     */
    private class RowsArrayAdapter extends ArrayAdapter<JSONObject> {
        /**
         * Overwritten by each slider row built, so it only refers to the most recent one.
         */
        private SliderLayout mSlider;
        Context context;
        final List<JSONObject> values;
        /**
         * Cycles 0, 1, 2 as app rows are built, so a row's colour follows build order rather than
         * list position. A row rebuilt while scrolling may get a different colour.
         */
        int titleBackground =0;
        List<AdpApps> adpApps;
        public RowsArrayAdapter(Context context, List<JSONObject> values) {
            super(context, R.layout.ly_slider, values);
            this.context = context;
            this.values = values;
            adpApps =  new ArrayList<>();
        }



        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The blank fallback returned for unknown types, or when the row's JSON fails to
            // parse.
            View rowView = new View(context);
            try {
                JSONObject row = values.get(position);
                String type = row.getString("type");

                if (type.equals("slider")) {
                    rowView = inflater.inflate(R.layout.ly_slider,
                            parent, false);
                    JSONArray slides = row.getJSONArray("slides");
                    mSlider = (SliderLayout) rowView.findViewById(R.id.slider);
                    for (int i =0; i< slides.length();i++){
                        final JSONObject o = slides.getJSONObject(i);

                        TextSliderView textSliderView = new TextSliderView(context);
                        textSliderView.description(o.getString("title"))
                                .image(o.getString("image_url"));

                        mSlider.addSlider(textSliderView);

                        // A slide only gets a click handler when "action_link" is present, not
                        // null and not empty. A click then opens that link with a view intent.
                        if (!o.isNull("action_link")) {
                            if (!o.getString("action_link").equals("")) {
                                textSliderView.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                                    @Override
                                    public void onSliderClick(BaseSliderView slider) {



                                        try {
                                            String url = o.getString("action_link");


                                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                                            startActivity(browserIntent);

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });

                            }
                        }
                    }

                    mSlider.setPresetTransformer(SliderLayout.Transformer.Stack);
                    mSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    // Slides advance every 4000 ms.
                    mSlider.setDuration(4000);


                }else
                    if (type.equals("apps")) {
                        rowView = inflater.inflate(R.layout.ly_lv_horizontal,
                                parent, false);
                        // The group object holds "cat_name" and "apps". The "more" handler below
                        // passes it whole to CategoryActivity.
                        final JSONObject group = row.getJSONObject("group");
                        ((TextView) rowView.findViewById(R.id.name)).setText(group.getString("cat_name"));


                        // The JSON array is copied into a List because AdpApps takes a List.
                        List<JSONObject> apps = new ArrayList<JSONObject>();
                        JSONArray  arApps  = group.getJSONArray("apps");
                        for (int i=0;i< arApps.length();i++){
                            apps.add(arApps.getJSONObject(i));
                        }
                        AdpApps adp = new AdpApps(context, apps, true);

                        final TwoWayAbsListView lv = (TwoWayAbsListView) rowView.findViewById(R.id.lv_horizontal);
                        lv.setAdapter(adp);
                        RelativeLayout lyTitle = ((RelativeLayout) rowView.findViewById(R.id.ly_title));
                        // Cycle through the three group title backgrounds
                        switch (titleBackground){
                            case 0:
                                lyTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_group_title_1));
                                break;
                            case 1:
                                lyTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_group_title_2));
                                break;
                            case 2:
                                lyTitle.setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_group_title_3));
                                break;
                        }

                        // Trace: the first three app rows get backgrounds 1, 2 and 3, and the
                        // fourth wraps back to 1.
                        titleBackground = (titleBackground + 1) % 3;


                        lv.setOnItemClickListener(new TwoWayAdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(TwoWayAdapterView<?> parent,View view, int position, long id) {
                                // lv is this row's own horizontal list, so position indexes only
                                // this group's apps.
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
                                // Uses the activity-level count, so taps spread across different
                                // rows share one alternation.
                                if (count %2==0) {
                                    requestInterstitial();
                                }
                                count ++;

                            }
                        });
                        RelativeLayout group_more = ((RelativeLayout) rowView.findViewById(R.id.group_more));
                        group_more.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(MainActivity.this, CategoryActivity.class);
                                // The group is sent as a string in the shape CategoryActivity
                                // reads: "cat_name" plus "apps".
                                intent.putExtra("category", group.toString());
                                context.startActivity(intent);
                                // The listener set in onCreate shows this interstitial once it
                                // loads, so it can appear over the opening CategoryActivity.
                                requestInterstitial();
                            }
                        });

                    }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return rowView;
        }


        @Override
        public JSONObject getItem(int position) {
            return values.get(position);
        }
    }

    /**
     * Only calls through to the superclass; unlike CategoryActivity, this screen makes no
     * interstitial request on resume.
     */
    @Override
    public void onResume() {
        super.onResume();

    }

    private InterstitialAd interstitial ;

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        overridePendingTransition(R.anim.trans_right_in, R.anim.trans_right_out);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_activity, menu);
        return true;
    }

    /**
     * Loading is enough to show the ad here, because onAdLoaded calls displayInterstitial.
     */
    public void requestInterstitial() {
        interstitial.loadAd(adRequest);
    }
    AdRequest adRequest;
    /**
     * Shows the ad only once it has loaded. Unlike CategoryActivity's version, it does not start
     * loading the next ad.
     */
    public void displayInterstitial() {
        if (interstitial.isLoaded()) {
            interstitial.show();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        switch (item.getItemId()) {


            case R.id.menu_filter:
                // Toggles the tag search panel. Other items fall through the switch but still
                // return true.
                if (relSearch.getVisibility() == View.GONE) {
                    relSearch.setVisibility(View.VISIBLE);
                }else {
                    relSearch.setVisibility(View.GONE);
                }
                break;
        }

        return true;
    }
}
