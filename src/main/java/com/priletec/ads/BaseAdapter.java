/*
 * Defines what an ad platform adapter must do: init, a banner placed by isTop or in a given
 * container, request, check and show for interstitials and reward videos, and a splash request.
 * Subclasses keep their ad unit ids, the debug flag and the in-flight request flags in the
 * protected fields. They report each step to the AdsListener given to setAdsListener, and they can
 * read ids from the application's manifest meta-data.
 */
package com.priletec.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

/**
 * Base of the ad adapters: the shared AdsListener, the ad unit ids and the request state.
 */
public abstract class BaseAdapter {

    protected String interstitialID;
    protected String rewardVideoID;
    protected String bannerID;
    protected boolean debug;
    /**
     * These are meant to be set while a load is under way. The base class itself never reads or
     * writes them.
     */
    protected boolean isRequestingInterstitial;
    protected boolean isRequestingRewardVideo;
    protected boolean isCompleteRewardVideo;

    public abstract void initAds(Activity activity, boolean isDebug);

    protected abstract void log(Object message);

    public abstract void setAdsListener(AdsListener adsListener);

    public abstract void showBanner(Activity activity, boolean isTop);

    public abstract void showBanner(Activity activity, ViewGroup container);

    public abstract void hideBanner();

    public abstract void requestInterstitial(Activity activity);

    protected abstract boolean hasInterstitial(Activity activity);

    public abstract void showInterstitial(Activity activity);

    public abstract void requestRewardVideo(Activity activity);

    public abstract boolean hasRewardVideo(Activity activity);

    public abstract void showRewardVideo(Activity activity);

    public abstract void requestSplash(Activity activity, int timeOut);

    /**
     * 读取应用manifest中的meta-data
     */
    protected String readValueFromManifestToString(Context context, String name) {
        try {
            // The meta-data Bundle is read from the application's own entry, keyed by name.
            Object value = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.get(name);
            // A name that is absent gives null. Any other value is turned into text with toString,
            // so a numeric meta-data value comes back as its digits.
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            // The checked NameNotFoundException for the app's own package is rethrown unchecked,
            // so callers need not declare it.
            throw new IllegalStateException(e);
        }
    }

    /**
     * These are the callbacks an adapter reports to. The ones that take a String receive the
     * platform name or an error text. The rest only signal that a step happened: request, load,
     * trigger, open, click, close, complete or interrupt.
     */
    public interface AdsListener {
        void initAds(String platform);

        void onInitSucceed();

        void onSplashLoadedFailed(String error);

        void onBannerRequest();

        void onBannerShowSuccess();

        void onBannerLoadedFailed(String error);

        void onBannerClick();

        void onInterstitialRequest();

        void onInterstitialLoaded();

        void onInterstitialLoadedFailed(String error);

        void onInterstitialTrigger();

        void onInterstitialOpen();

        void onInterstitialClick();

        void onInterstitialClose();

        void onRewardVideoRequest();

        void onRewardVideoLoaded();

        void onRewardVideoLoadedFailed(String error);

        void onRewardVideoTrigger();

        void onRewardVideoOpen();

        void onRewardVideoClick();

        void onRewardVideoPlayBackError(String error);

        void onRewardVideoComplete();

        void onRewardVideoInterrupt();
    }
}
