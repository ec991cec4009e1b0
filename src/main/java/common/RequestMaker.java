/*
 * Adds a short toast to the background request when it fails; the handler is still called
 * afterwards.
 */
package common;

import android.content.Context;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * The foreground request: as RequestMakerBg, and a failed request is also told to the user.
 */
public class RequestMaker extends RequestMakerBg {

    public RequestMaker(Response_string<String> resp, ArrayList<NameValuePair> params, Context context) {
        super(resp, params, context);
    }

    @Override
    protected void onPostExecute(String result) {
        // Only doInBackground sets failed, on the worker thread, and it is read here after that
        // step has finished; the handler still receives "{}".
        if (failed) Toast.makeText(context, "Could not reach the server", Toast.LENGTH_SHORT).show();
        super.onPostExecute(result);
    }
}
