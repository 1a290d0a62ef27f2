package com.ixnevex.model.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * What the two permission screens share: the layout from getLayoutResID() kept in mRootView,
 * the window set from getFitSystemWindow() and getStatusBarColor(), and the permissions asked
 * for. When every must-have permission is granted, at once or on the answer, the screen hears
 * permissionsGranted(true); when one of them is refused, permissionsGranted(false). A refused
 * normal permission does not stop the launch.
 */
public abstract class PermissionActivity extends Activity {
    private static final int PERMISSION_REQUEST = 1;

    public final String TAG = getClass().getSimpleName();
    protected View mRootView;

    public abstract int getLayoutResID();

    public abstract void changedTheme(int mainColor, int statusBarColor);

    /** The status bar colour; 0 leaves the theme's. */
    public abstract int getStatusBarColor();

    protected abstract boolean getFitSystemWindow();

    protected abstract String[] mustPermissions();

    protected abstract String[] normalPermissions();

    protected abstract void permissionsGranted(boolean allMustGranted);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootView = getLayoutInflater().inflate(getLayoutResID(), null);
        mRootView.setFitsSystemWindows(getFitSystemWindow());
        setContentView(mRootView);
        if (getStatusBarColor() != 0) {
            getWindow().setStatusBarColor(getStatusBarColor());
        }
        List<String> asked = new ArrayList<String>();
        for (String permission : concat(mustPermissions(), normalPermissions())) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                asked.add(permission);
            }
        }
        if (asked.isEmpty()) {
            permissionsGranted(true);
        } else {
            requestPermissions(asked.toArray(new String[0]), PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSION_REQUEST) {
            return;
        }
        List<String> must = Arrays.asList(mustPermissions());
        for (int i = 0; i < permissions.length; i++) {
            if (must.contains(permissions[i])
                    && (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED)) {
                permissionsGranted(false);
                return;
            }
        }
        permissionsGranted(true);
    }

    private static List<String> concat(String[] first, String[] second) {
        List<String> all = new ArrayList<String>(Arrays.asList(first));
        all.addAll(Arrays.asList(second));
        return all;
    }
}
