package com.ixnevex.assembly.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class AssetsManager {
    /** The text of a packaged asset, or "" when it can't be read. */
    public static String getTextFromAssetsFile(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return FileUtil.readText(in);
        } catch (IOException e) {
            return "";
        }
    }
}
