/*
 * Tests push registration and server notifications against Backend. The shadows report that Play
 * services are present and, in one test, make every GCM registration fail with a counted
 * IOException. postWith searches the recorded forms under the posts lock, because the server
 * thread may still be adding to them. notified makes the promotion answer carry a notification,
 * starts the app, waits until the notification manager holds one more, and returns that new one.
 */
package com.zenberen.mobomarketplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import lib.PrefUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /** Does the device's part: Play services are present. */
    @Implements(GooglePlayServicesUtil.class)
    public static class ShadowPlayServices {
        @Implementation
        public static int isGooglePlayServicesAvailable(Context context) {
            return ConnectionResult.SUCCESS;
        }
    }

    /** The push service is unreachable: every registration fails. */
    @Implements(GoogleCloudMessaging.class)
    public static class ShadowPushServiceDown {
        /**
         * Static, so the count survives both app starts within one test.
         */
        static int registrations;

        @Implementation
        protected String register(String... senderIds) throws IOException {
            registrations++;
            // Every call fails in the same way, so the app never gets a token.
            throw new IOException("SERVICE_NOT_AVAILABLE");
        }
    }

    Context context = RuntimeEnvironment.getApplication();
    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    @Rule
    public Backend backend = new Backend();

    /**
     * Returns the first form whose key holds the value, or null if there is none. It locks on
     * posts, as Backend does when it appends.
     */
    Map<String, String> postWith(String key, String value) {
        synchronized (backend.posts) {
            for (Map<String, String> post : backend.posts) {
                if (value.equals(post.get(key))) return post;
            }
        }
        return null;
    }

    @Test
    @Config(shadows = ShadowPlayServices.class, instrumentedPackages = "com.google.android.gms.common")
    public void theAppRegistersStoresAndSendsItsTokenAndCachesThePromotions() throws Exception {
        // The answer gives only data, with no sections or categories.
        backend.answers.put("/promotion", "{\"success\":{\"data\":[{\"title\":\"Promo\"}]}}");
        Backend.startApp();
        // Other forms may arrive first, so the test looks for the one with hash X instead of
        // taking posts[0].
        Backend.waitFor(() -> postWith("hash", "X") != null);
        String token = PrefUtils.getDevToken(context);
        // After registration the stored token is no longer NA, and that same token is sent as
        // dev_token.
        assertNotEquals("NA", token);
        Map<String, String> post = postWith("hash", "X");
        assertEquals("/promotion", post.get("path"));
        assertEquals(token, post.get("dev_token"));
        assertEquals("com.zenberen.mobomarketplus", post.get("package"));
        assertEquals("0", post.get("dev_type"));
        assertEquals("1", post.get("version_code"));
        assertEquals("1.0", post.get("version_number"));
        Backend.waitFor(() -> PrefUtils.getPromotion(context).length() == 1);
        assertEquals("Promo", PrefUtils.getPromotion(context).getJSONObject(0).getString("title"));

        // A second start must send the stored token again in its next request.
        int sent = backend.posts.size();
        Backend.startApp();
        Backend.waitFor(() -> backend.posts.size() > sent);
        assertEquals(token, backend.posts.get(sent).get("dev_token"));
    }

    @Test
    @Config(shadows = {ShadowPlayServices.class, ShadowPushServiceDown.class},
            instrumentedPackages = {"com.google.android.gms.common", "com.google.android.gms.gcm"})
    public void aFailedRegistrationWaitsForTheNextStart() throws Exception {
        // Runs the looper three times over about a second so the failed registration can finish.
        Backend.startApp();
        for (int i = 0; i < 3; i++) {
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only one attempt is made in that time, and the token stays NA.
        assertEquals(1, ShadowPushServiceDown.registrations);
        assertEquals("NA", PrefUtils.getDevToken(context));
        // A new start tries to register again.
        Backend.startApp();
        Backend.waitFor(() -> ShadowPushServiceDown.registrations == 2);
    }

    Notification notified(String notification) throws Exception {
        backend.answers.put("/promotion", "{\"success\":{\"data\":[],\"sections\":[],\"categories\":[],"
                + "\"notification\":" + notification + "}}");
        // The number of notifications before starting is the index the new one will have.
        int shown = shadowOf(manager).size();
        Backend.startApp();
        Backend.waitFor(() -> shadowOf(manager).size() > shown);
        return shadowOf(manager).getAllNotifications().get(shown);
    }

    @Test
    public void aServerNotificationShowsAndItsTapOpensTheUrl() throws Exception {
        // A notification with a url opens it through ACTION_VIEW when tapped.
        Notification n = notified("{\"title\":\"New apps\",\"body\":\"Look\",\"url\":\"https://example.org/n\"}");
        assertEquals("New apps", shadowOf(n).getContentTitle().toString());
        assertEquals("Look", shadowOf(n).getContentText().toString());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        assertEquals("https://example.org/n", tap.getDataString());
    }

    @Test
    public void eachNewsNotificationOpensTheAppAtItsOwnItem() throws Exception {
        // The two news notifications must keep separate tap intents. If one replaced the other's
        // extras, both would carry the same news_id and the set would hold only one value.
        notified("{\"title\":\"News\",\"body\":\"Read\",\"msg_type\":\"news\",\"news_id\":\"7\"}");
        notified("{\"title\":\"News\",\"body\":\"Read\",\"msg_type\":\"news\",\"news_id\":\"8\"}");
        Set<String> items = new HashSet<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) {
            Intent tap = shadowOf(n.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            // Every tap opens MainActivity with open_ac set to news and its own news_id.
            assertEquals("news", tap.getStringExtra("open_ac"));
            items.add(tap.getStringExtra("news_id"));
        }
        assertEquals(new HashSet<>(Arrays.asList("7", "8")), items);
    }
}
