/*
 * Keeps the app's screens as a stack whose top is the last entry. Open stops the current top, then
 * creates the new screen, answers its permission request, starts queued services, and brings it to
 * visible. Follow repeats until a pass changes nothing: it opens what the top screen started,
 * closes finishing screens, and starts services. Close resumes the screen below and sends it a
 * canceled result. Steps that run app code go through guard, which turns the caught exit into the
 * exited flag, and run then stops stepping. The constructor installs the exit guard, and close
 * must be called to remove it.
 */
package com.ixnevex.appfactory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Does Android's part for the app under Robolectric: opens a screen as Android would, answers the
 * permission request, creates the services the app starts, follows each screen that opens and
 * lets the clock run. The process exit (killP) is caught, not run.
 */
public class AppRunner {
    /** A screen that the app opened, and what opened it. */
    public static class Screen {
        /**
         * Public, so tests can drive further lifecycle steps themselves.
         */
        public final ActivityController<? extends Activity> controller;
        /**
         * The screen on top when this one was opened; close uses it to route a result back.
         */
        final Screen parent;
        final Intent intent;
        /**
         * launch passes -1; close sends a result only when this is 0 or more.
         */
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, Screen parent, Intent intent, int requestCode) {
            this.controller = controller;
            this.parent = parent;
            this.intent = intent;
            this.requestCode = requestCode;
        }

        public Activity activity() {
            return controller.get();
        }
    }

    /**
     * A SecurityException, so it is what the exit check throws and what guard catches.
     */
    static class ProcessExit extends SecurityException {
    }

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<Screen> screens = new ArrayList<>();
    /**
     * One controller per service class, so later starts of the same class reuse it instead of
     * creating it again.
     */
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    /** Intents the app opened that no screen of its own answers (a browser, say). */
    public final List<Intent> outside = new ArrayList<>();
    /** The permissions refused when the app asks; null grants them all. */
    public List<String> refused;
    /**
     * Set by guard, stops run's loop, and is reset by launch.
     */
    public boolean exited;
    /**
     * Runs right after a screen's onCreate returns, and again once its permission request is
     * answered, before the main looper runs again.
     */
    public Runnable onCreated = () -> { };
    /**
     * Kept so close can put back whatever security manager was there before.
     */
    private final SecurityManager previous = System.getSecurityManager();

    public AppRunner() {
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityPostCreated(Activity activity, Bundle state) {
                onCreated.run();
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle state) { }

            @Override
            public void onActivityStarted(Activity activity) { }

            @Override
            public void onActivityResumed(Activity activity) { }

            @Override
            public void onActivityPaused(Activity activity) { }

            @Override
            public void onActivityStopped(Activity activity) { }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }

            @Override
            public void onActivityDestroyed(Activity activity) { }
        });
        // Reported as mounted, so the app's code for external storage takes its normal path.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // checkExit throws instead of allowing exit, so System.exit ends the calling code by
        // exception while the test JVM lives on. The empty checkPermission lets everything else
        // through.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new ProcessExit();
            }

            @Override
            public void checkPermission(Permission perm) {
            }
        });
    }

    /** Removes the exit guard. */
    public void close() {
        System.setSecurityManager(previous);
    }

    /** Opens the screen as the launcher does, in a new task: the screens still open are closed. */
    public <T extends Activity> T launch(Class<T> screen) {
        // A new launch starts counting as running again, even after an earlier exit.
        exited = false;
        // Marks every screen as finishing first, so the closes below resume none of the screens
        // beneath.
        screens.forEach(open -> open.activity().finish());
        while (top() != null) {
            close(top());
        }
        // ACTION_MAIN with no parent and code -1, so closing this screen sends no result anywhere.
        open(new Intent(app, screen).setAction(Intent.ACTION_MAIN), null, -1);
        return screen.cast(top().activity());
    }

    public Screen top() {
        return screens.isEmpty() ? null : screens.get(screens.size() - 1);
    }

    /** Runs the app for that long, in steps of 20 ms of the clock and of real time. */
    public void run(long millis) {
        // Whole 20 ms steps, stopping early once exited: run(50) runs steps at 0, 20 and 40, so 60
        // ms of clock pass, and run(0) runs none.
        for (long spent = 0; spent < millis && !exited; spent += 20) {
            guard(() -> {
                // Moves the main looper's clock on by 20 ms and runs the tasks that have come due.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                follow();
            });
            try {
                // Real time too, so work on other threads can finish and post its results to the
                // main looper.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Keeps the interrupt visible to the caller and stops running.
                Thread.currentThread().interrupt();
                return;
            }
        }
        // A last follow, so screens opened in the final step, or in a tap's click with run(0), are
        // tracked.
        guard(this::follow);
    }

    public void back() {
        Screen top = top();
        if (top != null) {
            guard(() -> top.activity().onBackPressed());
            // run(0) only follows, so a screen finished by back is closed and the one below
            // resumed.
            run(0);
        }
    }

    /** Taps the view of that id name, in the dialog showing, else on the top screen. */
    public void tap(String idName) {
        View view = findView(idName);
        if (view == null) {
            throw new IllegalStateException("no view " + idName + " to tap");
        }
        guard(view::performClick);
        run(0);
    }

    public View findView(String idName) {
        // An "android:" prefix looks up the platform's ids: "android:button1" becomes id "button1"
        // of package "android".
        String pkg = idName.startsWith("android:") ? "android" : app.getPackageName();
        int id = app.getResources().getIdentifier(idName.replace("android:", ""), "id", pkg);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A showing dialog wins, and the top screen is searched only when the dialog lacks the
        // view.
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        if (view == null && top() != null) {
            view = top().activity().findViewById(id);
        }
        return view;
    }

    private void guard(Runnable step) {
        try {
            step.run();
        } catch (ProcessExit e) {
            exited = true;
        }
    }

    private void open(Intent intent, Screen parent, int requestCode) {
        Class<? extends Activity> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        Screen current = top();
        if (current != null) {
            // Pausing and stopping the covered screen before creating the new one follows
            // Android's order.
            current.controller.pause().stop();
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        Screen screen = new Screen(controller, parent, intent, requestCode);
        // Added before create, so top() is already the new screen while its onCreate runs.
        screens.add(screen);
        // An exit during creation skips the remaining lifecycle steps, but the screen stays in the
        // list.
        guard(() -> {
            controller.create();
            // Answered between onCreate and onStart, so a request made in onCreate has its result
            // before the screen starts.
            answerPermissions(controller.get());
            startServices();
            controller.start().postCreate(null).resume().visible();
        });
    }

    private void answerPermissions(Activity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        // Drops the intent of the system's permission screen, so follow does not try to open it as
        // an app screen.
        shadowOf(activity).getNextStartedActivityForResult(); // Android's own permission screen
        String[] asked = request.requestedPermissions;
        int[] results = new int[asked.length];
        for (int i = 0; i < asked.length; i++) {
            // With refused null, every permission is granted. A listed permission gets
            // PERMISSION_DENIED and is not granted to the app.
            boolean refuse = refused != null && refused.contains(asked[i]);
            if (!refuse) {
                shadowOf(app).grantPermissions(asked[i]);
            }
            results[i] = refuse ? PackageManager.PERMISSION_DENIED : PackageManager.PERMISSION_GRANTED;
        }
        activity.onRequestPermissionsResult(request.requestCode, asked, results);
        onCreated.run();
    }

    /** Opens the screens the app started, closes those it finished, creates its services. */
    private void follow() {
        // Loops because opening a screen may start another, and closing one may reveal more to
        // open or close.
        boolean changed = true;
        while (changed) {
            changed = false;
            Screen top = top();
            if (top != null) {
                ShadowActivity.IntentForResult next = shadowOf(top.activity()).getNextStartedActivityForResult();
                if (next != null) {
                    changed = true;
                    // An intent with no component names no class of the app, so it is only
                    // recorded.
                    if (next.intent.getComponent() == null) {
                        outside.add(next.intent);
                    } else {
                        open(next.intent, top, next.requestCode);
                    }
                }
            }
            // Iterates over a copy, since close removes from screens.
            for (Screen screen : new ArrayList<>(screens)) {
                if (screen.activity().isFinishing()) {
                    changed = true;
                    close(screen);
                }
            }
            startServices();
        }
    }

    private void close(Screen screen) {
        // Only the top screen is still running. Others were paused and stopped when something
        // covered them, so destroy is enough for them.
        boolean wasTop = screen == top();
        screens.remove(screen);
        if (wasTop) {
            screen.controller.pause().stop();
        }
        screen.controller.destroy();
        Screen below = top();
        // The screen below comes back only if it is not finishing itself. It receives a result
        // only if it opened the closed screen for one, and that result is always RESULT_CANCELED
        // with no data.
        if (wasTop && below != null && !below.activity().isFinishing()) {
            if (screen.parent == below && screen.requestCode >= 0) {
                shadowOf(below.activity()).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
            }
            below.controller.restart().resume();
        }
    }

    private void startServices() {
        // Drains every start recorded so far, including starts made by services created in this
        // loop.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            startService(started);
        }
    }

    private void startService(Intent intent) {
        Class<? extends Service> type;
        try {
            type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        ServiceController<? extends Service> controller = services.get(type);
        if (controller == null) {
            // The first start creates the service, and each start, first or later, delivers one
            // start command.
            controller = Robolectric.buildService(type, intent).create();
            services.put(type, controller);
        }
        controller.startCommand(0, services.size());
    }
}
