package com.ixnevex.newsmodule.service;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's file downloader. Downloads asked for before it is started wait until
 * onStartCommand starts it (from DownloadManagers, or directly).
 */
public class DownloadManager {
    private static DownloadManager instance;

    private final List<Runnable> waiting = new ArrayList<Runnable>();
    private Context context;

    public static synchronized DownloadManager getInstace() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    public synchronized void onStartCommand(Context context) {
        this.context = context.getApplicationContext();
        for (Runnable download : waiting) {
            download.run();
        }
        waiting.clear();
    }

    /** Downloads the url to the target file, making its folder. */
    public synchronized void download(final String url, final String target, final RequestCallBack<File> callBack) {
        Runnable download = new Runnable() {
            @Override
            public void run() {
                new HttpUtils().download(url, target, callBack);
            }
        };
        if (context == null) {
            waiting.add(download);
        } else {
            download.run();
        }
    }
}
