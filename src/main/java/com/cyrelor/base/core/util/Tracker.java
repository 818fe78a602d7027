package com.cyrelor.base.core.util;

import android.util.Log;

/**
 * No analytics backend is part of this app: the tracker records each event in the log.
 */
public class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();
    private static final Tracker INSTANCE = new Tracker();

    public static Tracker getInstance() {
        return INSTANCE;
    }

    public void trackViewMode(String seriesId, String mode) {
        Log.i(TAG, "view mode " + mode + " for series " + seriesId);
    }
}
