/*
 * Singleton that forwards a shown ad's impression JSON to Adjust as ad revenue, under the source
 * "mopub". It also passes named events with their JSON properties to ThinkingData's track call.
 */
package com.priletec.analytics;

import cn.thinkingdata.android.ThinkingAnalyticsSDK;
import com.adjust.sdk.Adjust;

import org.json.JSONObject;

/**
 * Hands ad revenue to Adjust and events to ThinkingData.
 */
public class Analytics {

    private static final Analytics INSTANCE = new Analytics();

    public static Analytics instance() {
        return INSTANCE;
    }

    public void logAdjustAdsRevenue(JSONObject impression) {
        Adjust.trackAdRevenue("mopub", impression);
    }

    public void logThinkingDataEvent(String eventName, JSONObject properties) {
        ThinkingAnalyticsSDK.track(eventName, properties);
    }
}
