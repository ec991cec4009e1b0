/*
 * Holds app-wide constants, including the backend endpoint URLs built by appending a path to
 * SERVER, and helpers that read this app's own version code and name from the package manager.
 */
package common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class Common {
    public static final boolean DEBUG = false;
    public static final String TAG = "AppShelf";
    public static final String SUCCESS = "success";
    public static final String ERROR = "error";
    /** The backend's address: stubs/server.py listens here on this machine. */
    public static final String SERVER = "http://127.0.0.1:8765/";
    public static final String URL_PROMOTION = SERVER + "promotion";
    public static final String URL_SEARCH_CAT = SERVER + "search_cat";
    /** Sender id that GCMUtils registers with (a placeholder number). */
    public static final String SENDER_ID = "123456789012";

    /**
     * Returns the manifest's integer version code as a decimal string; for example, version code 1
     * becomes "1".
     */
    public static String versionCode(Context context) {
        return String.valueOf(packageInfo(context).versionCode);
    }

    public static String versionName(Context context) {
        return packageInfo(context).versionName;
    }

    /**
     * Asks for this app's own package with no extra flags. A NameNotFoundException is rethrown
     * unchecked as IllegalStateException, so both version helpers either return a value or throw,
     * and never return null from a failed lookup.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
