package com.ixnevex.assembly.app;

import android.app.Application;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class ExceptionApplication extends Application {
    public static ExceptionApplication app;

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        // Images are kept in memory and on disk, so that an image fetched once (the next launch
        // image) is found in the disk cache later.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).build();
        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(options).build());
    }
}
