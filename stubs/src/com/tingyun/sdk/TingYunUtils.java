// Stand-in for the TingYun monitoring SDK (not served by any registry): registering does nothing.
package com.tingyun.sdk;

import android.content.Context;

public class TingYunUtils {
    public static void regist(Context context, String appKey) {
    }
}
