package com.ixnevex.reslib.util;

import android.content.Context;
import android.content.Intent;

import com.ixnevex.appfactory.activity.home.HomeActivity;

public class HomePageEntrance {
    /** The Intent of the app's home screen. */
    public static Intent getHomeActivity(Context context) {
        return new Intent(context, HomeActivity.class);
    }
}
