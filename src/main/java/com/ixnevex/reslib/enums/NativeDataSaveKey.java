/*
 * Holds the names of the saved launch values as mutable statics, which code reads each time it
 * uses them.
 */
package com.ixnevex.reslib.enums;

import android.content.Context;

/** The names under which the launch saves its values; generatePkgValue makes them per package. */
public class NativeDataSaveKey {
    public static String SplashImage = "SplashImage";
    public static String SplashImageURL = "SplashImageURL";
    public static String AdvertImageURL = "AdvertImageURL";
    public static String AdvertAudioMD5Name = "AdvertAudioMD5Name";
    public static String WebLoadImageURL = "WebLoadImageURL";
    public static String WebLoadImageMD5Name = "WebLoadImageMD5Name";
    public static String GuideImageLooked = "GuideImageLooked";

    /**
     * Must run before anything saves or reads under these names. It rebuilds each name from its
     * literal, so repeat calls give the same result: for package "a.b", SplashImage becomes
     * "a.b.SplashImage", never "a.b.a.b.SplashImage".
     */
    public static void generatePkgValue(Context context) {
        String pkg = context.getPackageName() + ".";
        SplashImage = pkg + "SplashImage";
        SplashImageURL = pkg + "SplashImageURL";
        AdvertImageURL = pkg + "AdvertImageURL";
        AdvertAudioMD5Name = pkg + "AdvertAudioMD5Name";
        WebLoadImageURL = pkg + "WebLoadImageURL";
        WebLoadImageMD5Name = pkg + "WebLoadImageMD5Name";
        GuideImageLooked = pkg + "GuideImageLooked";
    }
}
