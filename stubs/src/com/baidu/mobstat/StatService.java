// Stand-in for the Baidu statistics SDK (not served by any registry): it keeps the settings the
// launch screens give it and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    static boolean debugOn;
    static String appKey;
    static String appChannel;

    public static void setDebugOn(boolean on) {
        debugOn = on;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static void setAppChannel(String channel) {
        appChannel = channel;
    }

    public static void start(Context context) {
    }
}
