// Stand-in for Google Analytics (play-services-analytics), whose only served version clashes with
// Firebase Analytics: just the members the app calls. It sends nothing; its Tracker logs each hit.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private GoogleAnalytics() {
    }

    public static GoogleAnalytics getInstance(Context context) {
        // Makes a new object on each call, unlike the library, which returns one shared instance.
        return new GoogleAnalytics();
    }

    /**
     * @param configResId the tracker's configuration (an xml resource), which this stand-in does not read
     */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
