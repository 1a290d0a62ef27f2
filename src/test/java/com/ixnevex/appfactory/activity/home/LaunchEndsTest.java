/*
 * Tests what can hold or redirect a launch, and how starting and guide images carry over between
 * launches. A forced update must stop at a dialog that cannot be cancelled, and the guide screen
 * must appear until it is seen or its list changes. A changed starting image must be broadcast,
 * and a cached one shown. Version comparison and guide list comparison are also checked directly.
 */
package com.ixnevex.appfactory.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ImageView;

import com.ixnevex.appfactory.AppFixture;
import com.ixnevex.appfactory.R;
import com.ixnevex.appfactory.utils.UpdateConfigs;
import com.ixnevex.assembly.util.FileUtil;
import com.ixnevex.assembly.util.GlideUtils;
import com.ixnevex.assembly.util.Utility;
import com.ixnevex.reslib.enums.NativeDataSaveKey;
import com.ixnevex.reslib.shared.AppSharePreference;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.Collections;

public class LaunchEndsTest extends AppFixture {
    /**
     * Two guide image URLs as a JSON array string, used both as the served guide_img and as text
     * for compareGuideImage.
     */
    private static final String GUIDES = "[\"" + SERVER + "img/guide1.png\",\"" + SERVER + "img/guide2.png\"]";

    @Test
    public void aForcedUpdateStopsTheLaunchAtItsDialog() throws Exception {
        // With is_force set, the launch must stay on SplashAcvity under a dialog that cannot be
        // cancelled. Its positive button opens the update page outside the app, and the dialog
        // stays up afterwards.
        config(c -> put(c, "is_force", 1));
        launch(SplashAcvity.class, 2000);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals("SplashAcvity", topScreen());
        runner.tap("android:button1");
        assertEquals(Intent.ACTION_VIEW, runner.outside.get(0).getAction());
        assertEquals(SERVER + "update.html", runner.outside.get(0).getDataString());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void anUpdateIsNeededForANewerVersionOnly() {
        UpdateConfigs update = new UpdateConfigs(runner.app);
        assertTrue(update.isNeedUpdate("1.0.1"));
        assertTrue(update.isNeedUpdate("1.10"));
        assertFalse(update.isNeedUpdate("1.0"));
        assertFalse(update.isNeedUpdate("0.9.9"));
    }

    @Test
    public void theGuideShowsUntilSeenAndAgainWhenItChanges() throws Exception {
        JSONArray guides = new JSONArray(GUIDES);
        config(c -> put(c, "guide_img", guides));
        launch(SplashAcvity.class, 0);
        awaitScreen("GuideActivity");
        // The first of two taps must keep the guide open; after the second tap the home screen
        // follows and GuideImageLooked is saved as true.
        runner.tap("guide_image");
        assertEquals("GuideActivity", topScreen());
        runner.tap("guide_image");
        assertEquals("HomeActivity", topScreen());
        assertEquals(true, AppSharePreference.getSharedData(NativeDataSaveKey.GuideImageLooked, runner.app)
                .get(NativeDataSaveKey.GuideImageLooked));

        // A relaunch with the same guide list goes straight to HomeActivity.
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");

        // Changing the list to a single image must bring the guide back, even though it was seen.
        JSONArray changed = new JSONArray("[\"" + SERVER + "img/guide2.png\"]");
        config(c -> put(c, "guide_img", changed));
        launch(SplashAcvity.class, 0);
        awaitScreen("GuideActivity");
        // compareGuideImage is expected to return true when the text differs only by leading
        // whitespace, and false for text that is not JSON.
        assertTrue(GuideActivity.compareGuideImage(GUIDES, " " + GUIDES));
        assertFalse(GuideActivity.compareGuideImage(GUIDES, "not json"));
    }

    @Test
    public void aNewStartingImageIsBroadcastBeforeLeaving() throws Exception {
        // With the server stopped, the starting image comes from the cached configuration.json;
        // when the saved SplashImageURL already matches it, no broadcast may be sent.
        server.stop();
        FileUtil.saveData("{\"data\":{\"starting_img\":\"" + SERVER + "img/start.png\"}}", FileUtil.CACHE, "configuration.json");
        AppSharePreference.saveData(NativeDataSaveKey.SplashImageURL,
                Collections.singletonMap(NativeDataSaveKey.SplashImageURL, SERVER + "img/start.png"), runner.app);
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertTrue(shadowOf(runner.app).getBroadcastIntents().isEmpty());

        // Saving an older URL makes the cached one new, so the launch must broadcast code 1 with
        // the new URL.
        AppSharePreference.saveData(NativeDataSaveKey.SplashImageURL,
                Collections.singletonMap(NativeDataSaveKey.SplashImageURL, SERVER + "img/old.png"), runner.app);
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        Intent sent = shadowOf(runner.app).getBroadcastIntents().get(0);
        assertEquals(1, sent.getIntExtra("code", 0));
        assertEquals(SERVER + "img/start.png", sent.getStringExtra("url"));
    }

    @Test
    public void aCachedSplashImageIsShownNextLaunch() throws Exception {
        config(c -> { });
        // Fetches the image into Glide's disk cache and marks it saved, so the next launch can
        // show it from there.
        GlideUtils.loadUrl(SERVER + "img/start.png", runner.app);
        assertTrue(runUntil(() -> new File(Utility.getGlideCacheFilePath(runner.app, SERVER + "img/start.png")).isFile(), 5000));
        AppSharePreference.saveData(NativeDataSaveKey.SplashImage, Collections.singletonMap(NativeDataSaveKey.SplashImage, true), runner.app);
        AppSharePreference.saveData(NativeDataSaveKey.SplashImageURL,
                Collections.singletonMap(NativeDataSaveKey.SplashImageURL, SERVER + "img/start.png"), runner.app);
        SplashAcvity splash = launch(SplashAcvity.class, 300);
        ImageView image = splash.findViewById(R.id.splash_imageView);
        assertEquals(SERVER + "img/start.png", image.getTag());
        // The splash view must show something other than the packaged splash_image, and its tag
        // must carry the URL.
        assertFalse(shadowOf(image.getDrawable()).getCreatedFromResId() == R.drawable.splash_image);
    }
}
