// Stand-in for the MoPub SDK (an ad service whose servers are gone): only what com.priletec.Mopub uses.
// It loads when the ad unit id is not empty; nobody watches here, so a shown ad is dismissed at once.
package com.mopub.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mopub.network.ImpressionsEmitter;

public class MoPubInterstitial {

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public MoPubInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        // Unlike the real SDK, which requests an ad over the network, this load contacts no
        // server: it fails only for an empty ad unit id and otherwise succeeds on the next
        // main-looper turn.
        new Handler(Looper.getMainLooper()).post(() -> {
            if (TextUtils.isEmpty(adUnitId)) {
                listener.onInterstitialFailed(this, MoPubErrorCode.MISSING_AD_UNIT_ID);
            } else {
                ready = true;
                listener.onInterstitialLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public boolean show() {
        if (!ready) {
            return false;
        }
        ready = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onInterstitialShown(this);
            ImpressionsEmitter.send(adUnitId, "Fullscreen");
            listener.onInterstitialDismissed(this);
        });
        return true;
    }

    public Activity getActivity() {
        return activity;
    }

    public interface InterstitialAdListener {
        void onInterstitialLoaded(MoPubInterstitial interstitial);

        void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode);

        void onInterstitialShown(MoPubInterstitial interstitial);

        void onInterstitialClicked(MoPubInterstitial interstitial);

        void onInterstitialDismissed(MoPubInterstitial interstitial);
    }
}
