// Stand-in for the Baidu statistics SDK (not served by any registry): it takes the launch
// screens' settings and sends nothing.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {
    public static void setDebugOn(boolean on) {
    }

    public static void setAppKey(String key) {
    }

    public static void setAppChannel(String channel) {
    }

    public static void start(Context context) {
    }
}
