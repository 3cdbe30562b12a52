// Stand-in for Google Analytics' Tracker (see GoogleAnalytics): logs each hit instead of sending it.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {

    Tracker() {
    }

    public void send(Map<String, String> hit) {
        Log.i("GoogleAnalytics", "hit " + hit);
    }
}
