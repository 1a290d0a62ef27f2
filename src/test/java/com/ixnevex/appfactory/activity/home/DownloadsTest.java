/*
 * Tests the downloads a launch screen starts and the state they leave behind. Each test launches a
 * splash screen against a served config and polls with runUntil for a saved preference or file.
 * Most then launch again to check that the saved copy is used. Saved values are read back one key
 * at a time from the app's shared data.
 */
package com.ixnevex.appfactory.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;

import com.ixnevex.appfactory.AppFixture;
import com.ixnevex.appfactory.R;
import com.ixnevex.assembly.common.MD5Encoder;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.newsmodule.service.DownloadManager;
import com.ixnevex.newsmodule.service.DownloadManagers;
import com.ixnevex.reslib.enums.NativeDataSaveKey;
import com.ixnevex.reslib.shared.AppSharePreference;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class DownloadsTest extends AppFixture {
    private Object saved(String key) {
        return AppSharePreference.getSharedData(key, runner.app).get(key);
    }

    @Test
    public void aNewStartingImageIsCachedAndShownNextLaunch() throws Exception {
        config(c -> { });
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        // The starting image counts as cached only once SplashImage is saved as true; its URL is
        // saved alongside it.
        assertTrue(runUntil(() -> Boolean.TRUE.equals(saved(NativeDataSaveKey.SplashImage)), 3000));
        assertEquals(SERVER + "img/start.png", saved(NativeDataSaveKey.SplashImageURL));

        // A 300 ms run is enough for the second launch to tag the splash view with the cached URL.
        SplashAcvity splash = launch(SplashAcvity.class, 300);
        assertEquals(SERVER + "img/start.png", splash.findViewById(R.id.splash_imageView).getTag());
    }

    @Test
    public void theAdAudioIsDownloadedAndPlayedFromItsFileNextLaunch() throws Exception {
        config(c -> put(c, "is_ad", 1));
        List<DataSource> played = new ArrayList<>();
        // Records every source a media player is given, replacing any earlier provider; each
        // source is reported as a 3000 ms clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        // The expected local name is the MD5 of the audio URL plus .mp3, stored under advertAudio
        // on external storage.
        String name = MD5Encoder.encode(SERVER + "audio/ad.mp3") + ".mp3";
        File audio = new File(Environment.getExternalStorageDirectory(), "advertAudio/" + name);
        launch(SplashAcvity.class, 0);
        assertTrue(runUntil(() -> name.equals(saved(NativeDataSaveKey.AdvertAudioMD5Name)), 3000));
        assertTrue(audio.isFile());
        awaitScreen("HomeActivity");

        // Cleared so only sources from the second launch count; the first of them must be the
        // downloaded file, not the URL.
        played.clear();
        launch(SplashAcvity.class, 0);
        assertTrue(runUntil(() -> !played.isEmpty(), 3000));
        assertEquals(DataSource.toDataSource("file:///" + audio.getPath()), played.get(0));
    }

    @Test
    public void theWebLoadImageIsFetchedWhenNewOrMissing() throws Exception {
        SplashAcvity splash = launch(SplashAcvity.class, 0);
        String url = SERVER + "img/h5.png";
        File file = new File(FileUtil.CACHE + "WebLoadImage/" + MD5Encoder.encode(url));
        // A URL the server does not serve must save nothing; the call with a served URL then saves
        // the URL, the MD5 name and the file.
        splash.updateWebLoadImage(SERVER + "img/missing.png");
        runner.run(1000);
        assertEquals(null, saved(NativeDataSaveKey.WebLoadImageURL));
        splash.updateWebLoadImage(url);
        assertTrue(runUntil(() -> url.equals(saved(NativeDataSaveKey.WebLoadImageURL)), 3000));
        assertTrue(file.isFile());
        assertEquals(MD5Encoder.encode(url), saved(NativeDataSaveKey.WebLoadImageMD5Name));

        // Asking again for the same URL while its file exists must send no broadcast, so the
        // counts before and after are compared.
        int sent = shadowOf(runner.app).getBroadcastIntents().size();
        splash.updateWebLoadImage(url);
        assertEquals(sent, shadowOf(runner.app).getBroadcastIntents().size());

        // Deleting the file makes the same URL count as missing, so it must be fetched again.
        file.delete();
        splash.updateWebLoadImage(url);
        assertTrue(runUntil(file::isFile, 3000));
    }

    @Test
    public void eachLaunchScreenStartsTheDownloadService() throws Exception {
        config(c -> { });
        launch(SplashAcvity.class, 0);
        assertTrue(runner.services.containsKey(DownloadManagers.class));

        // DownloadManager's static instance is cleared by reflection before the second launch,
        // from SplashAcvity4JiNan. The audio download finishing within 6 seconds then shows that
        // this screen started the downloads itself.
        Field started = DownloadManager.class.getDeclaredField("instance");
        started.setAccessible(true);
        started.set(null, null);
        config(c -> put(c, "is_ad", 1));
        String name = MD5Encoder.encode(SERVER + "audio/ad.mp3") + ".mp3";
        launch(SplashAcvity4JiNan.class, 0);
        assertTrue(runUntil(() -> name.equals(saved(NativeDataSaveKey.AdvertAudioMD5Name)), 6000));
    }
}
