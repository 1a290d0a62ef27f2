package com.ixnevex.assembly.util;

import android.Manifest;
import android.content.Context;

public class AppfactoryPermissionUtils {
    /** The launch can't do without storage: the config cache and the ad audio live there. */
    public static String[] getSplashMustPermissions(Context context) {
        return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
    }

    /** Location only adds the place to the config request. */
    public static String[] getSplashNormalPermissions(Context context) {
        return new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION};
    }

    public static String[] getNeedGrantPermissions(Context context) {
        String[] must = getSplashMustPermissions(context);
        String[] normal = getSplashNormalPermissions(context);
        String[] all = new String[must.length + normal.length];
        System.arraycopy(must, 0, all, 0, must.length);
        System.arraycopy(normal, 0, all, must.length, normal.length);
        return all;
    }
}
