// Stand-in for Adjust (an analytics service): only the ad revenue call, logged.
package com.adjust.sdk;

import android.util.Log;

import org.json.JSONObject;

public class Adjust {

    public static void trackAdRevenue(String source, JSONObject payload) {
        Log.i("Adjust", "trackAdRevenue " + source + " " + payload);
    }
}
