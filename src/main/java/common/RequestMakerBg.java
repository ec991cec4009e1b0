/*
 * Runs one HTTP round trip in two steps. doInBackground builds the body, sends it and reads the
 * whole reply off the main thread. onPostExecute then delivers the result to the handler on the
 * main thread. The failed flag is the only state shared by the two steps, and it is what
 * RequestMaker checks before passing the result on.
 */
package common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * POSTs its pairs form-encoded to the URL it is executed with and hands the answer's body to the
 * handler on the main thread. A failed request hands on "{}" instead, without telling the user.
 */
public class RequestMakerBg extends AsyncTask<String, Void, String> {
    Response_string<String> resp;
    ArrayList<NameValuePair> params;
    Context context;
    /**
     * Only the catch in doInBackground sets this, and nothing resets it, so one instance covers a
     * single execution.
     */
    boolean failed = false;

    public RequestMakerBg(Response_string<String> resp, ArrayList<NameValuePair> params, Context context) {
        this.resp = resp;
        this.params = params;
        this.context = context;
    }

    @Override
    protected String doInBackground(String... urls) {
        try {
            StringBuilder body = new StringBuilder();
            // Joins the pairs as name=value with '&' between them, each side URL-encoded as UTF-8.
            // For example, (q, "a b") and (x, "1") give q=a+b&x=1, and an empty list gives an
            // empty body.
            for (NameValuePair p : params) {
                if (body.length() > 0) body.append('&');
                body.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(p.getValue(), "UTF-8"));
            }
            // Only the first URL passed to execute is used.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes("UTF-8"));
            out.close();
            // For an error status getInputStream throws, so an HTTP error takes the same fallback
            // path as a network failure.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) answer.write(buf, 0, n);
            in.close();
            return answer.toString("UTF-8");
        } catch (Exception e) {
            Log.e(Common.TAG, "Request to " + urls[0] + " failed", e);
            failed = true;
            return "{}";
        }
    }

    @Override
    protected void onPostExecute(String result) {
        resp.OnRead_response(result);
    }
}
