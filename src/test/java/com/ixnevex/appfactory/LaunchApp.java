/*
 * Drives one launch session under Robolectric. The test method reads the options and primes the
 * runner with refused permissions, a last GPS fix and an ad-flag hook, and it routes every
 * media-player source through a provider that logs it. It then launches the chosen screen and runs
 * each step in order. After each launch, tap, back and every 100 ms slice of a wait, print renders
 * the top screen's view tree and prints it only if it changed, together with any new toasts,
 * dialogs, broadcasts and outside intents. The fields toasts, broadcasts and outside count what
 * was already printed, and shown holds the last printed screen text.
 */
package com.ixnevex.appfactory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnevex.reslib.util.DataInvokeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/**
 * Starts the app as a user would and prints what they see: each screen that opens, its visible
 * views, toasts, dialogs, broadcasts and audio. Options (system properties):
 * launch.screen (SplashAcvity, SplashAcvity4JiNan or SplashAcvity_OldBak), launch.refuse
 * (permissions refused: storage, location or all), launch.afp (start ads from the ad server),
 * launch.location (LAT,LNG of the device's last fix) and launch.steps, a comma list of
 * wait:MS, tap:ID_NAME, back and relaunch (default wait:12000).
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp {
    /**
     * Its refused list, onCreated hook, exited flag and outside list are set or read here; it is
     * closed in the finally block whatever a step throws.
     */
    private final AppRunner runner = new AppRunner();
    /**
     * Number of toasts already printed; print walks from here up to ShadowToast.shownToastCount.
     */
    private int toasts;
    /**
     * Index of the next broadcast intent to print from the application's shadow list.
     */
    private int broadcasts;
    /**
     * Index of the next runner.outside intent to print.
     */
    private int outside;
    /**
     * Last dialog printed, so a dialog that stays open is not printed again on every poll.
     */
    private Dialog dialog;
    /**
     * Last printed screen text; a description always starts with "screen " or is "(no screen)", so
     * an empty value forces the next print.
     */
    private String shown = "";

    @Test
    public void launch() throws Exception {
        String screenName = System.getProperty("launch.screen", "SplashAcvity");
        // Resolves the name inside the home activity package; an unknown name throws
        // ClassNotFoundException, and a class that is not an Activity throws ClassCastException
        // from asSubclass.
        Class<? extends Activity> screen = Class.forName("com.ixnevex.appfactory.activity.home." + screenName)
                .asSubclass(Activity.class);
        String refuse = System.getProperty("launch.refuse", "");
        // An empty value leaves the runner's refused list as it is; any value other than storage
        // or location refuses all four permissions.
        if (!refuse.isEmpty()) {
            runner.refused = permissions(refuse);
        }
        String location = System.getProperty("launch.location", "");
        if (!location.isEmpty()) {
            // Example: launch.location=36.65,117.12 gives latitude 36.65 and longitude 117.12; a
            // value with no comma throws ArrayIndexOutOfBoundsException at index 1.
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(location.split(",")[0]));
            fix.setLongitude(Double.parseDouble(location.split(",")[1]));
            fix.setTime(System.currentTimeMillis());
            // Installed on the shadow LocationManager of the runner's application, so a last-known
            // GPS lookup there returns this fix.
            shadowOf((LocationManager) runner.app.getSystemService(android.content.Context.LOCATION_SERVICE))
                    .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        }
        // The media provider below reads DataSource's private dataSource field through this
        // reflective handle.
        Field name = DataSource.class.getDeclaredField("dataSource");
        name.setAccessible(true);
        if (Boolean.getBoolean("launch.afp")) {
            // Deferred to the runner's onCreated hook instead of being set now; Boolean.getBoolean
            // is true only when the property equals "true", ignoring case.
            runner.onCreated = () -> DataInvokeUtil.OpenAfpAdv = true;
        }
        // Every media player source passes through here. An empty source yields no media info, and
        // any other source is printed and reported as a 3000 ms clip with no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // String.valueOf turns a null field into "null", so only an empty source text is
                // skipped.
                if (String.valueOf(name.get(source)).isEmpty()) {
                    return null; // nothing to open
                }
                System.out.println("  plays audio: " + name.get(source));
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
            return new ShadowMediaPlayer.MediaInfo(3000, 0);
        });
        // Set once the process end has been reported, so the message appears once per launch.
        boolean ended = false;
        try {
            launch(screen);
            // Steps run in the given order; an unrecognised step does nothing but still triggers a
            // print.
            for (String step : System.getProperty("launch.steps", "wait:12000").split(",")) {
                step = step.trim();
                System.out.println("> " + step);
                if (step.startsWith("wait:")) {
                    long millis = Long.parseLong(step.substring(5));
                    // Advances in 100 ms slices and prints after each one, stopping early once the
                    // app has exited. For wait:250, spent goes 0, 100, 200, so three slices run,
                    // 300 ms in all.
                    for (long spent = 0; spent < millis && !runner.exited; spent += 100) {
                        runner.run(100);
                        print();
                    }
                } else if (step.startsWith("tap:")) {
                    runner.tap(step.substring(4));
                } else if (step.equals("back")) {
                    runner.back();
                } else if (step.equals("relaunch")) {
                    // ended is cleared so the end message can be printed again for this launch.
                    launch(screen);
                    ended = false;
                }
                print();
                if (runner.exited && !ended) {
                    ended = true;
                    System.out.println("process ended (killP); the app is no longer running");
                }
            }
        } finally {
            runner.close();
        }
    }

    private void launch(Class<? extends Activity> screen) {
        System.out.println("launch " + screen.getSimpleName());
        runner.launch(screen);
        // Cleared after the launch so the following print always shows the new screen, even if it
        // matches the last one printed.
        shown = ""; // each launch prints its screen
        print();
    }

    /**
     * The default branch covers "all" and any other text.
     */
    private static List<String> permissions(String which) {
        switch (which) {
            case "storage":
                return Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE");
            case "location":
                return Arrays.asList("android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
            default:
                return Arrays.asList("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION");
        }
    }

    /** Prints what changed since the last print. */
    private void print() {
        AppRunner.Screen top = runner.top();
        String now = top == null ? "(no screen)" : "screen " + top.activity().getClass().getSimpleName()
                + describe(top.activity().getWindow().getDecorView(), "\n    ");
        if (!now.equals(shown)) {
            shown = now;
            System.out.println("  " + now);
        }
        for (; toasts < ShadowToast.shownToastCount(); toasts++) {
            System.out.println("  toast: " + ShadowToast.getTextOfLatestToast());
        }
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a dialog that differs from the last one printed and is still showing gets printed;
        // a dialog dismissed before this poll is never printed.
        if (latest != null && latest != dialog && latest.isShowing()) {
            dialog = latest;
            System.out.println("  dialog" + describe(latest.getWindow().getDecorView(), "\n    "));
        }
        List<Intent> sent = shadowOf(runner.app).getBroadcastIntents();
        // Prints the code and url extras of each broadcast not yet printed, in the order they were
        // sent.
        for (; broadcasts < sent.size(); broadcasts++) {
            Intent intent = sent.get(broadcasts);
            Bundle extras = intent.getExtras();
            System.out.println("  broadcast " + intent.getAction() + " code=" + extras.get("code") + " url=" + extras.get("url"));
        }
        for (; outside < runner.outside.size(); outside++) {
            Intent opened = runner.outside.get(outside);
            System.out.println("  opens outside the app: " + opened.getAction() + " " + opened.getDataString());
        }
    }

    /** The visible views below view, one a line: id, class, text and image. */
    private String describe(View view, String indent) {
        // A view that is not shown, because it or a parent is hidden or detached, contributes
        // nothing, and its children are not visited.
        if (!view.isShown()) {
            return "";
        }
        StringBuilder line = new StringBuilder();
        // Only non-empty text is printed; a Button is also a TextView, so it gets the label button
        // instead of text.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(view instanceof Button ? " button \"" : " text \"").append(((TextView) view).getText()).append('"');
        }
        // A content description is printed only for non-text views, whose text already describes
        // them.
        if (view.getContentDescription() != null && !(view instanceof TextView)) {
            line.append(" \"").append(view.getContentDescription()).append('"');
        }
        if (view instanceof ImageView) {
            line.append(image((ImageView) view));
        }
        if (view instanceof android.webkit.WebView) {
            line.append(" page ").append(shadowOf((android.webkit.WebView) view).getLastLoadedUrl());
        }
        // Views with nothing to print get no line, and only views with a positive id get a name
        // prefix. Example: a Button with id ok and text OK becomes ok Button button "OK";
        // framework ids take the android: form that taps use, as in android:button1.
        if (line.length() > 0 && view.getId() > 0) {
            String pkg = view.getResources().getResourcePackageName(view.getId());
            line.insert(0, (pkg.equals("android") ? "android:" : "") + view.getResources().getResourceEntryName(view.getId())
                    + " " + view.getClass().getSimpleName());
        }
        // The leading space is trimmed and indent, a newline plus four spaces, puts each described
        // view on its own line; children follow depth first.
        StringBuilder all = new StringBuilder(line.length() > 0 ? indent + line.toString().trim() : "");
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(describe(((ViewGroup) view).getChildAt(i), indent));
            }
        }
        return all.toString();
    }

    /**
     * Uses the most specific source it can find: the drawable's resource name, then the tag of a
     * bitmap, and otherwise a generic phrase.
     */
    private static String image(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (drawable == null) {
            return " (no image)";
        }
        // Robolectric records the resource id a drawable was inflated from; 0 means it was not
        // created from a resource, as with a decoded bitmap.
        int res = shadowOf(drawable).getCreatedFromResId();
        if (res > 0) {
            return " shows @drawable/" + view.getResources().getResourceEntryName(res);
        }
        // A tagged bitmap prints its tag; the splash tests expect the splash image's tag to be its
        // URL.
        if (drawable instanceof BitmapDrawable && view.getTag() != null) {
            return " shows " + view.getTag();
        }
        return " shows an image";
    }
}
