package com.ixnevex.reslib.shared;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/** Values saved under a name: the app's shared preferences of that name. */
public class AppSharePreference {
    /** Every value saved under the name, never null; a Boolean comes back as a Boolean. */
    public static Map<String, ? extends Object> getSharedData(String name, Context context) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }

    public static void saveData(String name, Map<String, ? extends Object> values, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
        for (Map.Entry<String, ? extends Object> entry : values.entrySet()) {
            if (entry.getValue() instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) entry.getValue());
            } else {
                editor.putString(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        editor.apply();
    }
}
