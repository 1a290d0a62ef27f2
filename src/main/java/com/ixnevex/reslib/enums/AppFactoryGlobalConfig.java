/*
 * Static holder for the app's config and the device's place. ServerAppConfigInfo is created lazily
 * and only once, and each read of a config overwrites the fields of that same object, so code
 * holding it sees the new values. The place fields start empty or at 0 until something assigns
 * them. OtherConfig's statics stay null until they are set elsewhere.
 */
package com.ixnevex.reslib.enums;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** The app's config as the server (or its cache, or the package) gave it, and the place. */
public class AppFactoryGlobalConfig {
    /**
     * Starts as "", so a config request made before any location step sends an empty address, and
     * 0.0 for lat and lng.
     */
    public static String locationAddress = "";
    public static double latitude;
    public static double longitude;
    public static Drawable defaultImageLoadDrawable;

    private static ServerAppConfigInfo serverAppConfigInfo;

    /** Reads the config's data object into the app's config. */
    public static void initServerConfig(JSONObject data, boolean fromPackage, Context context) {
        // Goes through the getter, so a read made before anything has asked for the config still
        // finds an instance to fill.
        getAppServerConfigInfo(context).initServerConfig(data, fromPackage, context);
    }

    /** The app's config, empty until one is read; never null. */
    public static synchronized ServerAppConfigInfo getAppServerConfigInfo(Context context) {
        // Synchronized lazy creation, so threads racing on the first call share one instance.
        if (serverAppConfigInfo == null) {
            serverAppConfigInfo = new ServerAppConfigInfo();
        }
        return serverAppConfigInfo;
    }

    public static class ServerAppConfigInfo {
        /**
         * Defaults of "" and an empty array mean the getters never return null, even before any
         * config is read.
         */
        private String starting_img = "";
        private String loading_img = "";
        private String color = "";
        private String ad_host = "";
        private int is_force;
        private String update_url = "";
        private String android_update_versio = "";
        private JSONArray guide_img = new JSONArray();
        private int is_ad;
        private int position_id;
        private String h5LoadImg = "";
        private String audioBgImage = "";

        public ServerAppConfigInfo() {
        }

        /** One field per key of the data object; a missing key gives an empty value. */
        public void initServerConfig(JSONObject data, boolean fromPackage, Context context) {
            // Null data counts as empty, so every field below is reset to "" or 0 rather than
            // keeping the old value.
            if (data == null) {
                data = new JSONObject();
            }
            starting_img = data.optString("starting_img");
            loading_img = data.optString("loading_img");
            color = data.optString("color");
            ad_host = data.optString("ad_host");
            // optInt gives 0 for a missing or non-numeric key and coerces numeric strings: "1"
            // gives 1.
            is_force = data.optInt("is_force");
            update_url = data.optString("update_url");
            android_update_versio = data.optString("android_update_versio");
            JSONArray guide = data.optJSONArray("guide_img");
            // A missing or non-array guide_img becomes an empty array, so getGuide_img returns an
            // empty list.
            guide_img = guide != null ? guide : new JSONArray();
            is_ad = data.optInt("is_ad");
            position_id = data.optInt("position_id");
        }

        public String getStarting_img() {
            return starting_img;
        }

        public String getLoading_img() {
            return loading_img;
        }

        public String getColor() {
            return color;
        }

        public String getAd_host() {
            return ad_host;
        }

        public int getIs_force() {
            return is_force;
        }

        public String getUpdate_url() {
            return update_url;
        }

        public String getAndroid_update_versio() {
            return android_update_versio;
        }

        /** The guide image urls, in order. */
        public List<String> getGuide_img() {
            // Builds a fresh list on each call; a non-string entry comes back as its text, so 5
            // becomes "5".
            List<String> urls = new ArrayList<String>();
            for (int i = 0; i < guide_img.length(); i++) {
                urls.add(guide_img.optString(i));
            }
            return urls;
        }

        /**
         * Returns the held array itself, not a copy.
         */
        public JSONArray getGuide_img_json() {
            return guide_img;
        }

        public int getIs_ad() {
            return is_ad;
        }

        public int getPosition_id() {
            return position_id;
        }

        public String getH5LoadImg() {
            return h5LoadImg;
        }

        /**
         * initServerConfig does not touch this field, so a later config read keeps the value set
         * here.
         */
        public void setH5LoadImg(String h5LoadImg) {
            this.h5LoadImg = h5LoadImg;
        }

        public String getAudioBgImage() {
            return audioBgImage;
        }

        public void setAudioBgImage(String audioBgImage) {
            this.audioBgImage = audioBgImage;
        }

        /** What the other config adds. */
        public static class OtherConfig {
            public static String hostSpider;
            public static String member;
        }
    }
}
