/*
 * Turns a push payload into a system notification. notify() starts an AsyncTask that downloads an
 * optional image from "image_url" off the main thread. onPostExecute then builds the notification
 * from the body text or the picture, attaches a tap action chosen from "url" or a news "msg_type",
 * and posts it under an id from a process-wide counter. A failure at any step is printed, and no
 * notification is posted.
 */
package common;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.zenberen.mobomarketplus.MainActivity;
import com.zenberen.mobomarketplus.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {
    /**
     * Shared by all tasks so that each posted notification gets a new id; it starts again at 0
     * whenever the process starts.
     */
    private final static AtomicInteger ID = new AtomicInteger(0);
    static int notiCount = 1;
    Context context;
    RequestMaker req;
    Response_string<String> resp;
    ConnectionDetector cd;

    public Utils(Context c) {
        this.context = c;
        cd = new ConnectionDetector(context);
    }

    /**
     * Returns at once. The task constructor throws if "title" is missing, and that exception is
     * caught here, so no task starts.
     */
    public void notify(JSONObject json){
        try {
            generatePictureStyleNotification noti = new generatePictureStyleNotification(context, json);
            noti.execute("");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Inner class, so onPostExecute reads the enclosing Utils context rather than mContext.
     */
    public class generatePictureStyleNotification extends AsyncTask<String, Void, Bitmap> {

        private Context mContext;
        private String title, message, imageUrl;
        private JSONObject json;

        public generatePictureStyleNotification(Context context, JSONObject json) throws JSONException {
            super();
            this.mContext = context;
            this.title = json.getString("title");
            this.json =json;
            this.message="";
            this.imageUrl="";
            // Without "image_url" the URL stays empty, which makes doInBackground skip the
            // download.
            if(json.has("image_url")) this.imageUrl= json.getString("image_url");
        }
        public generatePictureStyleNotification(Context context,String title,String message,String imageUrl) {
            super();
            this.mContext = context;
            this.title =title;
            this.message = message;
            this.imageUrl =imageUrl;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            InputStream in;
            if(!imageUrl.equals(""))
                try {
                    URL url = new URL(imageUrl);
                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    in = connection.getInputStream();
                    Bitmap myBitmap = BitmapFactory.decodeStream(in);
                    in.close();
                    connection.disconnect();
                    return myBitmap;

                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            return null;
        }

        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationCompat.Builder mBuilder =new NotificationCompat.Builder(context);
            try {
                mBuilder.setSmallIcon(R.drawable.ic_launcher);
                mBuilder.setContentTitle(this.title);
                // Big text style with the body is the default; when a picture arrived, the picture
                // style replaces it and the body moves to the sub text. A missing "body" throws
                // and ends the run without posting.
                mBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(this.json.getString("body")));
                if(!this.message.equals(""))mBuilder.setContentText(this.message);
                if(result!=null){
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher));
                    mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(result));
                    mBuilder.setSubText(this.json.getString("body"));
                }else {
                    mBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),R.drawable.ic_launcher));
                    mBuilder.setContentText(this.json.getString("body"));
                }

                // A "url" key wins over msg_type: tapping opens that address in whatever app
                // handles it. A payload with neither key gets no tap action.
                if (json.has("url")){
                    Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(this.json.getString("url")));
                    PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(contentIntent);
                }else if(json.has("msg_type") && json.getString("msg_type").equals("news")){
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.putExtra("open_ac", "news");
                    // A news_id that is null or "-1" is left out, so MainActivity receives only
                    // open_ac and by_notification.
                    if(!json.isNull("news_id") && !json.getString("news_id").equals("-1")){
                        intent.putExtra("news_id", json.getString("news_id"));
                    }
                    intent.putExtra("by_notification", true);
                    // The request code ID.get() equals the id that getAndIncrement passes to
                    // notify below, e.g. 3 for both. Each news notification therefore has its own
                    // PendingIntent, and FLAG_UPDATE_CURRENT does not overwrite the extras of an
                    // earlier one.
                    PendingIntent contentIntent = PendingIntent.getActivity(context, ID.get(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(contentIntent);
                }

                Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                mBuilder.setSound(defaultSoundUri);
                mBuilder.setAutoCancel(true);

                Notification notification = mBuilder.build();
                // Set after build() so that vibration and lights use the system defaults; the
                // sound chosen above is kept in its own field.
                notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;

                // A fresh id keeps earlier notifications on screen, and the counter advances only
                // when a notification is actually posted.
                mNotificationManager.notify(ID.getAndIncrement(), notification);
            }catch (Exception e){e.printStackTrace();}
        }
    }
}
