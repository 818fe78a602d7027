package com.cyrelor.base;

import android.content.res.Configuration;

/**
 * The app's Application; instance is set when it is created.
 */
public class Application extends android.app.Application {

    public static Application instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * True for a large or xlarge screen layout.
     */
    public boolean isLargeScreen() {
        int size = getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
