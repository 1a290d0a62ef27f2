/*
 * Tests where a launch screen gets its app config and what it does with it. Each test prepares the
 * served config or files, launches a splash screen and runs it until HomeActivity or for a set
 * time. It then checks the parsed config, the cache file, the server's requests or the resulting
 * drawables. One test checks the fallback order over three launches: the cache is used when the
 * server refuses or answers non-JSON, and the packaged values when the server is down and the
 * cache is broken. The runner, the server and helpers such as config, write, launch, awaitScreen
 * and runUntil come from AppFixture.
 */
package com.ixnevex.appfactory.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;

import com.ixnevex.appfactory.AppFixture;
import com.ixnevex.appfactory.R;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.assembly.util.Utility;
import com.ixnevex.reslib.enums.AppFactoryGlobalConfig;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class ConfigChainTest extends AppFixture {
    /**
     * Reads the config the app parsed from its global config store, so each assertion sees what
     * the last launch left there.
     */
    private AppFactoryGlobalConfig.ServerAppConfigInfo config() {
        return AppFactoryGlobalConfig.getAppServerConfigInfo(runner.app);
    }

    @Test
    public void theServersConfigIsUsedAndCached() throws Exception {
        // The served config gets a new ad_host, which must appear both in the parsed config and in
        // the cached configuration.json.
        config(c -> put(c, "ad_host", "http://127.0.0.1:18765/from-server/"));
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertEquals("http://127.0.0.1:18765/from-server/", config().getAd_host());
        assertTrue(FileUtil.readTextFile(FileUtil.CACHE + "configuration.json").contains("from-server"));
    }

    @Test
    public void withoutTheServersConfigTheCacheThenThePackageIsUsed() throws Exception {
        // A valid cache plus a served reply with state false: the refused reply must not win, so
        // the cached ad_host is expected.
        FileUtil.saveData("{\"state\":true,\"data\":{\"ad_host\":\"cached\"}}", FileUtil.CACHE, "configuration.json");
        write("config.json", "{\"state\":false,\"data\":{\"ad_host\":\"refused\"}}");
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertEquals("cached", config().getAd_host());

        // On the second launch a non-JSON reply, like a busy page, also falls back to the cache,
        // which is rewritten first so a value left over from the first launch cannot pass.
        write("config.json", "<html>busy</html>");
        FileUtil.saveData("{\"state\":true,\"data\":{\"ad_host\":\"cached again\"}}", FileUtil.CACHE, "configuration.json");
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertEquals("cached again", config().getAd_host());

        // On the third launch, with the server stopped and the cache unparsable, only the packaged
        // config is left; it is expected to hold colour #FF5722 and an empty ad_host.
        server.stop();
        FileUtil.saveData("{broken", FileUtil.CACHE, "configuration.json");
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertEquals("#FF5722", config().getColor());
        assertEquals("", config().getAd_host());
    }

    /** A launch screen whose package holds no readable config. */
    public static class BrokenPackageSplash extends SplashAcvity {
        /**
         * Replaces the activity's assets with a newly constructed AssetManager, so the packaged
         * config cannot be read through them.
         */
        @Override
        public AssetManager getAssets() {
            return new AssetManager();
        }
    }

    @Test
    public void aBrokenPackagedConfigEndsTheProcess() throws Exception {
        // With no server and no readable packaged config, the getappconfig_error toast and the end
        // of the process are expected within 5 seconds.
        server.stop();
        launch(BrokenPackageSplash.class, 0);
        assertTrue(runUntil(() -> runner.exited, 5000));
        assertEquals(runner.app.getString(R.string.getappconfig_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theConfigRequestCarriesTheLocationWhenKnown() throws Exception {
        // The served config is left unchanged. The first launch has no location, and the second
        // runs after a last GPS fix is set.
        config(c -> { });
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(36.65);
        fix.setLongitude(117.12);
        shadowOf((LocationManager) runner.app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        // At least one recorded /config request must carry the fix as lat=36.65&lng=117.12.
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/config?") && r.contains("lat=36.65&lng=117.12")));
    }

    @Test
    public void theOtherConfigIsAppliedOnlyWhenItAnswers() throws Exception {
        config(c -> { });
        // A refused otherconfig reply must leave the static hostSpider untouched, so the field is
        // seeded with a known value first.
        write("otherconfig.json", "{\"state\":false,\"data\":{\"host_spider\":\"refused\"}}");
        AppFactoryGlobalConfig.ServerAppConfigInfo.OtherConfig.hostSpider = "before";
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertEquals("before", AppFactoryGlobalConfig.ServerAppConfigInfo.OtherConfig.hostSpider);

        // An accepted reply: its image URLs must land in the config, its strings in OtherConfig,
        // and the h5 image in Glide's disk cache.
        write("otherconfig.json", "{\"state\":true,\"data\":{\"h5_load_img\":\"" + SERVER + "img/h5.png\","
                + "\"audio_bg_image\":\"" + SERVER + "img/audio_bg.png\",\"host_spider\":\"spider\",\"member\":\"member\"}}");
        // Runs for a fixed 2500 ms instead of waiting for HomeActivity; the preload check then
        // polls for up to 5 seconds more.
        launch(SplashAcvity.class, 2500);
        assertEquals(SERVER + "img/h5.png", config().getH5LoadImg());
        assertEquals(SERVER + "img/audio_bg.png", config().getAudioBgImage());
        assertEquals("spider", AppFactoryGlobalConfig.ServerAppConfigInfo.OtherConfig.hostSpider);
        assertEquals("member", AppFactoryGlobalConfig.ServerAppConfigInfo.OtherConfig.member);
        File preloaded = new File(Utility.getGlideCacheFilePath(runner.app, SERVER + "img/h5.png"));
        assertTrue(runUntil(preloaded::isFile, 5000));
    }

    @Test
    public void theLoadingImageIsPackagedByNameThenTheServers() throws Exception {
        // Three launches check the loading image. A URL whose file name matches a packaged
        // drawable uses splash_image, an unknown name falls back to default_loading, and a URL the
        // server serves becomes a downloaded bitmap.
        config(c -> put(c, "loading_img", SERVER + "missing/splash_image.png"));
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertEquals(R.drawable.splash_image, shadowOf(AppFactoryGlobalConfig.defaultImageLoadDrawable).getCreatedFromResId());

        config(c -> put(c, "loading_img", SERVER + "missing/unknown.png"));
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertEquals(R.drawable.default_loading, shadowOf(AppFactoryGlobalConfig.defaultImageLoadDrawable).getCreatedFromResId());

        config(c -> put(c, "loading_img", SERVER + "img/loading.png"));
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertTrue(AppFactoryGlobalConfig.defaultImageLoadDrawable instanceof BitmapDrawable);
        assertFalse(shadowOf(AppFactoryGlobalConfig.defaultImageLoadDrawable).getCreatedFromResId() > 0);
    }

    @Test
    public void theDefaultImageKeepsItsHeightAtTheSize() {
        // Example: if the size were 60 px, a 7x3 bitmap would come back 60 high and (int)(60 / 3 *
        // 7) = 140 wide, so the ratio is kept and the width is truncated.
        SplashAcvity4JiNan splash = runner.launch(SplashAcvity4JiNan.class);
        int size = splash.getResources().getDimensionPixelSize(R.dimen.default_loading_imgsize);
        Bitmap sized = ((BitmapDrawable) splash.setDefaultImageSize(Bitmap.createBitmap(7, 3, Bitmap.Config.ARGB_8888))).getBitmap();
        assertEquals(size, sized.getHeight());
        assertEquals((int) (size / 3f * 7f), sized.getWidth());
    }
}
