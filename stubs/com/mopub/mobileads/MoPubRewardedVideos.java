// Stand-in for the MoPub SDK (an ad service whose servers are gone): only what com.priletec.Mopub uses.
// It loads when the ad unit id is not empty; a shown video plays to its end and closes.
package com.mopub.mobileads;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.common.MoPubReward;
import com.mopub.network.ImpressionsEmitter;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class MoPubRewardedVideos {

    private static final Set<String> loaded = new HashSet<>();
    private static MoPubRewardedVideoListener listener;

    public static void setRewardedVideoListener(MoPubRewardedVideoListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void loadRewardedVideo(String adUnitId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onRewardedVideoLoadFailure(adUnitId, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                loaded.add(adUnitId);
                listener.onRewardedVideoLoadSuccess(adUnitId);
            }
        });
    }

    public static boolean hasRewardedVideo(String adUnitId) {
        return loaded.contains(adUnitId);
    }

    public static void showRewardedVideo(String adUnitId) {
        boolean ready = loaded.remove(adUnitId);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (!ready) {
                listener.onRewardedVideoPlaybackError(adUnitId, MoPubErrorCode.VIDEO_NOT_AVAILABLE);
                return;
            }
            listener.onRewardedVideoStarted(adUnitId);
            ImpressionsEmitter.send(adUnitId, "Rewarded Video");
            listener.onRewardedVideoCompleted(Collections.singleton(adUnitId), new MoPubReward());
            listener.onRewardedVideoClosed(adUnitId);
        });
    }
}
