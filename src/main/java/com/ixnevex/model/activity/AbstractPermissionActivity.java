package com.ixnevex.model.activity;

/** A screen that asks for its must-have and its normal permissions before it starts. */
public abstract class AbstractPermissionActivity extends PermissionActivity {
    public abstract String[] getMustPermissons();

    public abstract String[] getNormalPermissons();

    /** A must-have permission was refused. */
    public abstract void someOnePermissionDenied();

    /** Every must-have permission is granted. */
    public abstract void allPermissionAllowed();

    @Override
    protected String[] mustPermissions() {
        return getMustPermissons();
    }

    @Override
    protected String[] normalPermissions() {
        return getNormalPermissons();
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
