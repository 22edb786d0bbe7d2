/*
 * Wraps a private SharedPreferences file holding one boolean: LoginActivity sets it after a
 * successful login and reads it on start, and MainActivity clears it at logout.
 */
package com.velvovel.pep.ceres.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps whether a user is logged in, so the app skips the login screen across starts.
 */
public class SessionManager {
    private static final String PREF_NAME = "CeresLogin";
    private static final String KEY_IS_LOGGED_IN = "isLoggedIn";

    private SharedPreferences pref;

    public SessionManager(Context context) {
        pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public void setLogin(boolean isLoggedIn) {
        // commit writes synchronously, so the flag is stored before the next screen reads it.
        pref.edit().putBoolean(KEY_IS_LOGGED_IN, isLoggedIn).commit();
    }

    public boolean isLoggedIn() {
        // Defaults to false, so a fresh install shows the login form.
        return pref.getBoolean(KEY_IS_LOGGED_IN, false);
    }
}
