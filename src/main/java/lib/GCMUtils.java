/*
 * Makes sure the app holds a push registration id. When the stored token is empty or "NA",
 * construction registers with Google Cloud Messaging in an AsyncTask, provided Play services are
 * present and the device is online. A new id is saved through PrefUtils and posted, with the
 * package and version details, to the promotion endpoint. The "data" in that endpoint's reply is
 * stored as the promotion list. regid is static, so the latest id is shared by all instances.
 */
package lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import common.Common;
import common.ConnectionDetector;
import common.RequestMakerBg;
import common.Response_string;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GCMUtils {
    public static final String EXTRA_MESSAGE = "message";
    public static String DEVICE_TOKEN = "";
    Context context;
    static SharedPreferences prefs;
    GoogleCloudMessaging gcm;
    static String regid;
    ConnectionDetector cd;

    public GCMUtils(Context context) {
        super();
        this.context = context;
        cd = new ConnectionDetector(context);
        // PrefUtils defaults to "NA", and tryRegistering also stores "NA" when Play services are
        // missing, so every new instance tries again until a real id is saved.
        if (getDevToken().equals("")||getDevToken().equals("NA")) tryRegistering();
    }


    private void tryRegistering() {
        // With no connection nothing is stored, so a later call tries again; only missing Play
        // services write "NA".
        if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            if (cd.isConnectingToInternet()) {
                registerInBackground();
            }
        } else {
            Log.i(Common.TAG, "Google Play service unavailable.");
            PrefUtils.setDevToken(context, "NA");
        }
    }

    /**
     * Returns the stored value as it is, possibly "NA". An empty string also starts a
     * registration, but the new id shows up only on a later call.
     */
    public String getDevToken() {
        String token = PrefUtils.getDevToken(context);
        if (token.equals("")) {
            tryRegistering();
        }
        return token;
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            boolean err = false;

            @Override
            protected void onPreExecute() {

                Log.i(Common.TAG, "Registering your device...");
            }

            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    // Blocking network call, which is why it runs in doInBackground. The id is
                    // saved before the server post, so it is kept even if that post fails.
                    regid = gcm.register(Common.SENDER_ID);

                    PrefUtils.setDevToken(context, regid);
                    msg = "Device registered, registration ID=" + regid;
                    Response_string<String> resp = new Response_string<String>() {
                        @Override
                        public void OnRead_response(String result) {
                            try {
                                JSONObject obj = new JSONObject(result);
                                if (obj.has(Common.SUCCESS)) {
                                    JSONObject succ = obj.getJSONObject(Common.SUCCESS);
                                    if (succ.has("data"))
                                        PrefUtils.setPromotion(context, succ.getString("data"));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    };
                    if (cd.isConnectingToInternet()) {
                        ArrayList<NameValuePair> paramsx = new ArrayList<NameValuePair>();
                        paramsx.add(new BasicNameValuePair("package", context.getPackageName()));
                        paramsx.add(new BasicNameValuePair("dev_type", "0"));
                        paramsx.add(new BasicNameValuePair("dev_token", regid));
                        paramsx.add(new BasicNameValuePair("hash","X"));
                        paramsx.add(new BasicNameValuePair("version_code", Common.versionCode(context)));
                        paramsx.add(new BasicNameValuePair("version_number", Common.versionName(context)));
                        // The post runs as its own task, so this registration task finishes
                        // without waiting for the server's reply.
                        RequestMakerBg req = new RequestMakerBg(resp, paramsx, context);
                        req.execute(Common.URL_PROMOTION);
                    }
                } catch (Exception ex) {
                    msg = "GCM Error :" + ex.getMessage();
                    Log.e(Common.TAG, msg);
                    // Marks the failure so that onPostExecute neither logs an id nor retries.
                    err = true;
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
                if (!err) {
                    if (!regid.equals("")) {
                        Log.i(Common.TAG, "Reg id is: " + regid);
                    }
                }

                // An id that came back empty without an error starts another registration task,
                // which repeats until a non-empty id arrives.
                if (!err && (regid == null || regid.equals(""))) {
                    registerInBackground();
                }
            }
        }.execute(null, null, null);
    }
}
