/*
 * The receiver is registered in onCreate and unregistered in onDestroy, so broadcasts count only
 * while the service exists. Audio and web images go through the DownloadManager singleton, which
 * queues requests until that manager is started. The starting image goes through Universal Image
 * Loader. Only a success calls save, which writes each value into a shared-preferences file named
 * after its own key.
 */
package com.ixnevex.reslib.service.global;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;

import com.ixnevex.assembly.common.MD5Encoder;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.newsmodule.service.DownloadManager;
import com.ixnevex.reslib.enums.NativeDataSaveKey;
import com.ixnevex.reslib.shared.AppSharePreference;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Takes the "AppGlobalBroadcast" broadcasts of this app (extras pkg, code, url) and fetches what
 * they ask for, so that the next launch finds it: code 1 the starting image, code 3 the ad audio,
 * code 4 the web loading image. A failed download saves nothing.
 */
public class AppGlobalService extends Service {
    public static final String ACTION = "AppGlobalBroadcast";

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String url = intent.getStringExtra("url");
            // Broadcasts for another package, or with no url, are dropped before any work.
            if (!getPackageName().equals(intent.getStringExtra("pkg")) || TextUtils.isEmpty(url)) {
                return;
            }
            // A missing code reads as 0 and falls to default, as does any code other than 1, 3 or
            // 4.
            switch (intent.getIntExtra("code", 0)) {
                case 1:
                    fetchStartingImage(url);
                    break;
                case 3:
                    // Naming the file by the url's MD5 means the same url always maps to the same
                    // file name.
                    String audioName = MD5Encoder.encode(url) + ".mp3";
                    download(url, Environment.getExternalStorageDirectory().getPath() + "/advertAudio/" + audioName,
                            Collections.singletonMap(NativeDataSaveKey.AdvertAudioMD5Name, audioName));
                    break;
                case 4:
                    // Stored without an extension. Both the url and the name are saved, so a
                    // reader can match the url and then find the file.
                    String imageName = MD5Encoder.encode(url);
                    Map<String, String> saved = new HashMap<String, String>();
                    saved.put(NativeDataSaveKey.WebLoadImageURL, url);
                    saved.put(NativeDataSaveKey.WebLoadImageMD5Name, imageName);
                    download(url, FileUtil.CACHE + "WebLoadImage/" + imageName, saved);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Until this runs, broadcasts reach nothing here.
        registerReceiver(receiver, new IntentFilter(ACTION));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Into Universal Image Loader's disk cache, then SplashImageURL = url and SplashImage = true. */
    private void fetchStartingImage(final String url) {
        ImageLoader.getInstance().loadImage(url, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Runs only on a completed load, so a failed one leaves the earlier values. The
                // url is saved before the flag.
                save(Collections.singletonMap(NativeDataSaveKey.SplashImageURL, url));
                save(Collections.singletonMap(NativeDataSaveKey.SplashImage, true));
            }
        });
    }

    private void download(String url, String target, final Map<String, String> saved) {
        DownloadManager.getInstace().download(url, target, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                save(saved);
            }

            // A failed download leaves the saved names as they were.
            @Override
            public void onFailure(HttpException error, String msg) {
            }
        });
    }

    /** Each value under a name of its own key, as the launch screens read them. */
    private void save(Map<String, ? extends Object> values) {
        for (Map.Entry<String, ? extends Object> entry : values.entrySet()) {
            // The key names both the preferences file and the entry inside it. For example,
            // AdvertAudioMD5Name with "x.mp3" becomes a file of that name holding one string
            // entry, while SplashImage's true is written with putBoolean.
            AppSharePreference.saveData(entry.getKey(), Collections.singletonMap(entry.getKey(), entry.getValue()), this);
        }
    }
}
