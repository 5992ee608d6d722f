// Stand-in for ThinkingData (an analytics service): only the track call, logged.
package cn.thinkingdata.android;

import android.util.Log;

import org.json.JSONObject;

public class ThinkingAnalyticsSDK {

    public static void track(String eventName, JSONObject properties) {
        Log.i("ThinkingData", "track " + eventName + " " + properties);
    }
}
