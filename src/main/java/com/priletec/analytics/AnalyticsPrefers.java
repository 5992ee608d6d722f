package com.priletec.analytics;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Analytics values kept in SharedPreferences: the install's track network and the user's IDFA.
 */
public class AnalyticsPrefers {

    private static SharedPreferences prefers(Context context) {
        return context.getSharedPreferences("analytics_prefers", Context.MODE_PRIVATE);
    }

    public static String getTrackNetwork(Context context) {
        return prefers(context).getString("track_network", "");
    }

    public static String getUserIDFA(Context context) {
        return prefers(context).getString("user_idfa", "");
    }
}
