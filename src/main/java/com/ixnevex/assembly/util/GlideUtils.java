package com.ixnevex.assembly.util;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

public class GlideUtils {
    /** Fetches the url into Glide's disk cache, so that a later load finds it there. */
    public static void loadUrl(String url, Context context) {
        Glide.with(context).load(url).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
    }
}
