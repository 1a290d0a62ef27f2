package com.ixnevex.appfactory.activity.home;

import android.app.Activity;
import android.os.Bundle;

import com.ixnevex.appfactory.R;

/** The app's home screen; its content lies beyond the launch, so it shows the app's name. */
public class HomeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }
}
