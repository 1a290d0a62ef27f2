/*
 * Drives the launch screens through the fixture's runner and checks how each one reacts to granted
 * or refused permissions and to the back key. Each test sets runner.refused before launch so that
 * the answer applies to that launch. It then lets the runner go on, through launch's second
 * argument and runner.run, and reads runner.exited to see whether the process ended. The server's
 * recorded requests show whether the config was fetched. Every test that expects to reach
 * HomeActivity calls config first.
 */
package com.ixnevex.appfactory.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.widget.ImageView;

import com.ixnevex.appfactory.AppFixture;
import com.ixnevex.appfactory.R;
import com.ixnevex.reslib.service.global.AppGlobalService;

import org.junit.Test;

import java.util.Arrays;

public class LaunchScreensTest extends AppFixture {
    @Test
    public void allowedPermissionsShowTheLayoutAndStartTheApp() throws Exception {
        config(c -> { });
        SplashAcvity splash = launch(SplashAcvity.class, 100);
        ImageView image = splash.findViewById(R.id.splash_imageView);
        // The splash image must come from the splash_image resource itself, not from some other
        // drawable.
        assertEquals(R.drawable.splash_image, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertTrue(runner.services.containsKey(AppGlobalService.class));
        awaitScreen("HomeActivity");
        // The config request must carry a query string, because the match includes the "?".
        assertTrue(server.requests.stream().anyMatch(r -> r.startsWith("/config?")));
    }

    @Test
    public void refusedStorageEndsTheProcessHalfASecondLater() throws Exception {
        runner.refused = Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        launch(SplashAcvity.class, 400);
        // After launch's 400 the process is still alive; only the further 200 ends it.
        assertFalse(runner.exited);
        runner.run(200);
        assertTrue(runner.exited);
        // The prefix here has no "?", so no config request of any form may have been made.
        assertFalse(server.requests.stream().anyMatch(r -> r.startsWith("/config")));
    }

    @Test
    public void refusedLocationDoesNotStopTheLaunch() throws Exception {
        config(c -> { });
        // Both location permissions are refused, and the launch must still reach the home screen.
        runner.refused = Arrays.asList(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        launch(SplashAcvity.class, 0);
        awaitScreen("HomeActivity");
        assertFalse(runner.exited);
    }

    @Test
    public void backOnTheLaunchScreenEndsTheProcess() throws Exception {
        launch(SplashAcvity.class, 0);
        runner.back();
        assertTrue(runner.exited);
    }

    @Test
    public void theOtherLaunchScreensNeedEveryPermission() throws Exception {
        config(c -> { });
        // Refusing only coarse location ends the process for SplashAcvity4JiNan, while
        // SplashAcvity goes on with location refused.
        runner.refused = Arrays.asList(Manifest.permission.ACCESS_COARSE_LOCATION);
        launch(SplashAcvity4JiNan.class, 600);
        assertTrue(runner.exited);
        // With null, nothing is refused, so SplashAcvity_OldBak gets every permission.
        runner.refused = null;
        launch(SplashAcvity_OldBak.class, 0);
        awaitScreen("HomeActivity");
    }
}
