/*
 * Checks the start ad on the launch screens: the app's own ad from startad.json, and the ad
 * server's answer in afp/7.json once DataInvokeUtil.OpenAfpAdv is set. The helpers turn the ad on
 * in the config and read views from whichever screen is on top. adShown serves as the wait
 * condition for runUntil. The tests cover the countdown ring and its skip tap, the tap that opens
 * StartAdInfoActivity, the ad audio, the impression and click reports, and ads that fail, come
 * late, are empty or are GIFs. A GIF ad must open the home screen once only.
 */
package com.ixnevex.appfactory.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixnevex.appfactory.AppFixture;
import com.ixnevex.appfactory.R;
import com.ixnevex.assembly.common.MD5Encoder;
import com.ixnevex.reslib.util.DataInvokeUtil;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StartAdTest extends AppFixture {
    /** The app's own start ad, shown for that many seconds. */
    private void ownAd(String img, int seconds) throws Exception {
        // is_ad is set to 1 in the config, and the ad itself is written into startad.json.
        config(c -> put(c, "is_ad", 1));
        edit("startad.json", ad -> {
            put(ad, "img", img);
            put(ad, "seconds", seconds);
        });
    }

    private View view(int id) {
        // The lookup uses the activity on top, so after the move to the home screen the same id
        // can give null.
        return runner.top().activity().findViewById(id);
    }

    private boolean adShown() {
        View ring = view(R.id.splash_adv_ship);
        // A null ring, as on a screen without one, counts as no ad shown, with no exception.
        return ring != null && ring.isShown();
    }

    @Test
    public void theOwnAdShowsWithItsRingThenLeadsOn() throws Exception {
        ownAd(SERVER + "img/ad.png", 2);
        // The ring takes its colour from the config: "#00FF00" is checked below as 0xFF00FF00,
        // with full alpha added.
        edit("config.json", c -> put(c, "color", "#00FF00"));
        launch(SplashAcvity.class, 0);
        assertTrue(runUntil(this::adShown, 3000));
        // The loaded image's address is kept as the view's tag, which is how these tests tell
        // which image was shown.
        assertEquals(SERVER + "img/ad.png", view(R.id.splash_imageView).getTag());
        View ring = view(R.id.splash_adv_ship);
        assertEquals("Skip", ring.getContentDescription());
        // The ring is laid out and drawn on a 48 by 48 bitmap so that the paint of its first arc
        // can be read.
        Canvas canvas = new Canvas(Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888));
        ring.layout(0, 0, 48, 48);
        ring.draw(canvas);
        ShadowCanvas drawn = Shadow.extract(canvas);
        assertEquals(0xFF00FF00, drawn.getDrawnArc(0).paint.getColor());
        // One second into a 2 second ad the splash is still on top; awaitScreen then waits for the
        // countdown to hand over.
        runner.run(1000);
        assertEquals("SplashAcvity", topScreen());
        awaitScreen("HomeActivity");

        launch(SplashAcvity.class, 0);
        assertTrue(runUntil(this::adShown, 3000));
        // A tap on the ring skips at once: the home screen is on top with no time run after the
        // tap.
        runner.tap("splash_adv_ship");
        assertEquals("HomeActivity", topScreen());
    }

    @Test
    public void aTapOnTheAdOpensItsPageAndBackLeadsOn() throws Exception {
        // 5 seconds keep the ad up long enough for the tap; back from the ad page must lead on to
        // home, not back to the splash.
        ownAd(SERVER + "img/ad.png", 5);
        launch(SplashAcvity.class, 0);
        assertTrue(runUntil(this::adShown, 3000));
        runner.tap("splash_imageView");
        assertEquals("StartAdInfoActivity", topScreen());
        assertEquals(SERVER + "adpage.html", shadowOf((WebView) view(R.id.ad_web)).getLastLoadedUrl());
        assertEquals("Ad", ((TextView) view(R.id.ad_title)).getText().toString());
        runner.back();
        awaitScreen("HomeActivity");
    }

    @Test
    public void theAdAudioPlaysWithTheScreenUntilTheAdEnds() throws Exception {
        ownAd(SERVER + "img/ad.png", 2);
        List<DataSource> played = new ArrayList<>();
        // Records every source the media player is given; each clip lasts 500 and is ready at
        // once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(500, 0);
        });
        SplashAcvity splash = launch(SplashAcvity.class, 0);
        assertTrue(runUntil(this::adShown, 3000));
        runner.run(100);
        // This passes only if some broadcast carries code 3, since get() throws when none does.
        assertEquals(3, shadowOf(runner.app).getBroadcastIntents().stream()
                .filter(sent -> sent.getIntExtra("code", 0) == 3).findFirst().get().getIntExtra("code", 0));
        // The audio is cached under advertAudio as the MD5 of its address plus .mp3, so the first
        // play may use either the address or that file.
        File cached = new File(Environment.getExternalStorageDirectory(),
                "advertAudio/" + MD5Encoder.encode(SERVER + "audio/ad.mp3") + ".mp3");
        assertTrue(Arrays.asList(DataSource.toDataSource(SERVER + "audio/ad.mp3"),
                DataSource.toDataSource("file:///" + cached.getPath())).contains(played.get(0)));
        assertTrue(splash.player.isPlaying());
        runner.run(600);
        // Running 600 past a 500 long clip must lead to the audio being set again.
        assertTrue(played.size() > 1);
        // Pausing and resuming the top screen must pause and resume the ad audio with it.
        runner.top().controller.pause();
        assertFalse(splash.player.isPlaying());
        runner.top().controller.resume();
        assertTrue(splash.player.isPlaying());
        // After the 2 second ad has ended, the audio must have stopped.
        runner.run(2000);
        assertFalse(splash.player.isPlaying());
    }

    @Test
    public void anAdThatFailsOrIsLateIsSkipped() throws Exception {
        // missing.png does not exist on the server, so the ad fails and the home screen must come
        // within 4000.
        ownAd(SERVER + "img/missing.png", 3);
        launch(SplashAcvity.class, 0);
        runUntil(() -> "HomeActivity".equals(topScreen()), 4000);
        assertEquals("HomeActivity", topScreen());

        // Port 0 gives a free port where nothing answers, so the image request just waits; after
        // 3000 the splash is still up with no ad, then it moves on.
        try (ServerSocket silent = new ServerSocket(0)) {
            ownAd("http://127.0.0.1:" + silent.getLocalPort() + "/ad.png", 3);
            launch(SplashAcvity.class, 3000);
            assertEquals("SplashAcvity", topScreen());
            assertFalse(adShown());
            awaitScreen("HomeActivity");
        }
    }

    /** Start ads from the ad server, as the open_afp_adv setting says. */
    private void adServer() {
        runner.onCreated = () -> DataInvokeUtil.OpenAfpAdv = true;
    }

    @Test
    public void theAdServersAdIsShownAndReported() throws Exception {
        // is_ad is still required even when the ads come from the ad server.
        config(c -> put(c, "is_ad", 1));
        adServer();
        launch(SplashAcvity.class, 0);
        assertTrue(runUntil(this::adShown, 3000));
        assertEquals(SERVER + "img/afp.png", view(R.id.splash_imageView).getTag());
        // The ad server's ad is reported with its id 7, and the app's own startad data is never
        // requested.
        assertTrue(runUntil(() -> server.requests.contains("/stat/impression?ad=7"), 1000));
        assertFalse(server.requests.contains("/startad"));
        runner.tap("splash_imageView");
        assertEquals("StartAdInfoActivity", topScreen());
        assertTrue(runUntil(() -> server.requests.contains("/stat/click?ad=7"), 1000));

        launch(SplashAcvity.class, 0); // permissions already granted: the setting still holds
        assertTrue(runUntil(this::adShown, 3000));
        assertFalse(server.requests.contains("/startad"));
    }

    @Test
    public void anAdServerAnswerWithoutAnAdLeadsOnAtOnce() throws Exception {
        config(c -> put(c, "is_ad", 1));
        // Blanks imgUrl at ad[0].creative[0].media of the ad server's answer, which leaves an
        // answer that holds no image.
        edit("afp/7.json", answer -> put(answer.optJSONArray("ad").optJSONObject(0).optJSONArray("creative")
                .optJSONObject(0).optJSONObject("media"), "imgUrl", ""));
        adServer();
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        launch(SplashAcvity_OldBak.class, 0);
        awaitScreen("HomeActivity");

        // The whole answer is replaced by one whose status is "empty", with no ad in it.
        write("afp/7.json", new JSONObject().put("status", "empty").toString());
        launch(SplashAcvity4JiNan.class, 0);
        awaitScreen("HomeActivity");
    }

    @Test
    public void aGifAdLeadsOnOnceAtItsLastFrame() throws Exception {
        ownAd(SERVER + "img/ad.gif", 4);
        // The own ad and the ad server's answer both point at the same GIF and both last 4
        // seconds.
        edit("afp/7.json", answer -> {
            JSONObject creative = answer.optJSONArray("ad").optJSONObject(0).optJSONArray("creative").optJSONObject(0);
            put(creative.optJSONObject("media"), "imgUrl", SERVER + "img/ad.gif");
            put(creative.optJSONObject("effects"), "duration", 4);
        });
        for (Class<? extends Activity> screen : Arrays.asList(SplashAcvity.class, SplashAcvity_OldBak.class,
                SplashAcvity4JiNan.class)) {
            launch(screen, 0);
            assertTrue(runUntil(this::adShown, 5000));
            // 2000 after the ad appears, before the 4 second countdown is up, the home screen is
            // already on top.
            runner.run(2000);
            assertEquals("HomeActivity", topScreen());
            runner.run(3000); // the countdown ends: the home screen is not opened again
            // Only the home screen is left, so the countdown ending later did not open it a second
            // time.
            assertEquals(1, runner.screens.size());
        }
    }

    @Test
    public void theJiNanScreenShowsTheAdOverItsImageAfterThreeSeconds() throws Exception {
        ownAd(SERVER + "img/ad.png", 3);
        // SplashAcvity4JiNan has not asked for the start ad by 2500 into the launch; the ad
        // appears within the next 3000.
        launch(SplashAcvity4JiNan.class, 2500);
        assertFalse(server.requests.contains("/startad"));
        assertTrue(runUntil(this::adShown, 3000));
        runner.run(300);
        // The ad goes into splash_imageView1, and the screen's own image is hidden with GONE.
        assertEquals(SERVER + "img/ad.png", view(R.id.splash_imageView1).getTag());
        assertEquals(View.GONE, view(R.id.splash_imageView).getVisibility());
    }
}
