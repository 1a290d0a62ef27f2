package com.ixnevex.appfactory.activity.home;

import com.ixnevex.model.activity.PermissionActivity;

/** A launch screen that needs every permission of getPermissons() before it starts. */
public abstract class AbsPermissionActivity extends PermissionActivity {
    abstract String[] getPermissons();

    /** One of the permissions was refused. */
    abstract void someOnePermissionDenied();

    /** Every permission is granted. */
    abstract void allPermissionAllowed();

    @Override
    protected String[] mustPermissions() {
        return getPermissons();
    }

    @Override
    protected String[] normalPermissions() {
        return new String[0];
    }

    @Override
    protected void permissionsGranted(boolean allMustGranted) {
        if (allMustGranted) {
            allPermissionAllowed();
        } else {
            someOnePermissionDenied();
        }
    }
}
