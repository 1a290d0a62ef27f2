package com.ixnevex.assembly.util;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.bumptech.glide.load.engine.cache.DiskCache;
import com.ixnevex.assembly.common.MD5Encoder;

import java.io.File;

public class Utility {
    public static View findViewById(View root, int id) {
        return root.findViewById(id);
    }

    /**
     * The file that Glide's disk cache holds for a url: the source of a url is kept in the
     * application cache folder under the SHA-256 of the url, entry 0.
     */
    public static String getGlideCacheFilePath(Context context, String url) {
        File folder = new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR);
        return new File(folder, MD5Encoder.digest("SHA-256", url) + ".0").getPath();
    }

    /** The id of the package's resource of that name and type, or 0 when there is none. */
    public static int getResId(Context context, String name, String type) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
