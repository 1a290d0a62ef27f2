// Stand-in for the JPush push SDK (not served by any registry): the launch screens report their
// resume and pause to it; without the push service there is nothing to report to.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
