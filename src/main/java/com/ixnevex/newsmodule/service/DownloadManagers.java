/*
 * Android service whose every start command hands itself to the DownloadManager singleton, which
 * runs any downloads queued before then.
 */
package com.ixnevex.newsmodule.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The download service: starts the app's downloader. */
public class DownloadManagers extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DownloadManager.getInstace().onStartCommand(this);
        // Asks Android to recreate the service if its process is killed.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
