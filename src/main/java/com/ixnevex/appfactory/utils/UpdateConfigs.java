package com.ixnevex.appfactory.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.ixnevex.appfactory.R;
import com.ixnevex.reslib.enums.AppFactoryGlobalConfig;

/** The app's update checks: a newer version, and the forced update that stops the launch. */
public class UpdateConfigs {
    private final Context context;

    public UpdateConfigs(Context context) {
        this.context = context;
    }

    /** True when version is newer than the installed versionName, compared number by number. */
    public boolean isNeedUpdate(String version) {
        String installed;
        try {
            installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
        if (version == null || installed == null) {
            return false;
        }
        String[] given = version.trim().split("\\.");
        String[] have = installed.trim().split("\\.");
        for (int i = 0; i < Math.max(given.length, have.length); i++) {
            int a = number(given, i);
            int b = number(have, i);
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }

    private static int number(String[] parts, int index) {
        try {
            return index < parts.length ? Integer.parseInt(parts[index].replaceAll("\\D", "")) : 0;
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The forced update to the config's update_url. */
    public void forceUpdateInfo(Context context) {
        forceUpdate(AppFactoryGlobalConfig.getAppServerConfigInfo(context).getUpdate_url());
    }

    /** A dialog that can't be dismissed; its button opens the url and the dialog stays. */
    public void forceUpdate(final String url) {
        final AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.force_update_title)
                .setMessage(R.string.force_update_message)
                .setPositiveButton(R.string.force_update_button, null)
                .setCancelable(false)
                .create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
    }
}
