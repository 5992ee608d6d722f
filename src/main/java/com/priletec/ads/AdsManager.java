package com.priletec.ads;

/**
 * Shared state of the ad adapters: how often a failed load has been retried, and how often at most.
 */
public class AdsManager {

    private static final AdsManager INSTANCE = new AdsManager();

    public int currentlyRecycleRequestInterstitialTimes;
    public int maxRecycleRequestInterstitialTimes = 3;
    public int currentlyRecycleRequestRewardVideoTimes;
    public int maxRecycleRequestRewardVideoTimes = 3;

    public static AdsManager instance() {
        return INSTANCE;
    }
}
