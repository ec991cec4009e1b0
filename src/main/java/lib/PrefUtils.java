/*
 * Static helpers that keep app state as strings in the default SharedPreferences: cached posts,
 * categories and promotions as JSON text, the push token and a per-install unique id. Setters
 * write with commit(), which blocks until the value is stored. Getters parse the JSON back and
 * return an empty or default value when nothing is stored.
 */
package lib;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrefUtils {

    public static final String PREF_LOGGED_IN = "pref_logged_in";
    private static final String PREF_PHOTOS = "pref_PHOTOS";
    private static final String PREF_POSTS = "pref_PREF_POSTS";
    private static final String PREF_TAGS = "pref_PREF_TAGS";
    private static final String PREF_GCM = "gcm_dev_token";
    private static final String PREF_PROMOTION = "pref_PREF_PROMOTION";
    private static final String PREF_FIRST_TIME = "pref_first_time";
    private static final String PREF_USER_DETAILS = "obj_user";
    private static final String PREF_UNIQUE = "unique_id";

    public static void setPosts(Context context, String jsonMember) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_POSTS, jsonMember).commit();
    }
    public static void setCategories(Context context, String jsonMember) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_TAGS, jsonMember).commit();
    }
    /**
     * A missing key yields an empty array through the "[]" default; stored text that is not a JSON
     * array yields null.
     */
    public static JSONArray getCategories(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonMembers = sp.getString(PREF_TAGS, "[]");
        JSONArray list=null;
        try {
            list = new JSONArray(jsonMembers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * Returns an empty list when nothing is stored. If an element is not an object, parsing stops
     * there, and the list keeps the elements read before it.
     */
    public static List<JSONObject> getPosts(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonMembers = sp.getString(PREF_POSTS, null);
        List<JSONObject> list = new ArrayList<JSONObject>();
        if(!(jsonMembers==null)){

            try{
                JSONArray arr=new JSONArray(jsonMembers);
                for(int i=0;i<arr.length();i++){
                    list.add(arr.getJSONObject(i));
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    public static void setDevToken(Context context, String devToken) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_GCM, devToken).commit();
    }
    /**
     * Returns "NA" when no token was ever saved, the same value that is stored when Play services
     * are unavailable.
     */
    public static String getDevToken(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String devToken = sp.getString(PREF_GCM, "NA");
        return devToken;
    }

    public static void setPromotion(Context context, String jsonMember) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_PROMOTION, jsonMember).commit();
    }
    /**
     * Never returns null: the array is empty when the value is absent or cannot be parsed.
     */
    public static JSONArray getPromotion(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String jsonMembers = sp.getString(PREF_PROMOTION, null);
        JSONArray list = new JSONArray();
        if(!(jsonMembers==null)){

            try{
                list=new JSONArray(jsonMembers);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return list;
    }

    public static void setUnique(Context context, String unique) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        sp.edit().putString(PREF_UNIQUE, unique).commit();
    }
    /**
     * The first call creates a random UUID with its dashes removed, 32 hex characters, and stores
     * it, so later calls return the same value.
     */
    public static String getUnique(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String unique = sp.getString(PREF_UNIQUE, "");
        if(unique.equals("")) {
            unique=UUID.randomUUID().toString().replaceAll("-", "");
            setUnique(context,unique);
        }
        return unique;
    }


}
