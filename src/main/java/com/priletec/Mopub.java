/*
 * Wraps the MoPub SDK behind the shared ad-adapter interface, handling interstitial, rewarded
 * video and banner ads and reporting each step to the registered AdsListener. initAds reads the
 * three ad unit ids from the manifest, starts the SDK on the main thread and, once it is ready,
 * requests the first rewarded video and interstitial. Requests, shows and view changes are posted
 * to the main looper, and the SDK's listener callbacks feed results back to the AdsListener. Load
 * and close callbacks clear the in-flight flags and request again, with failed loads retried after
 * a delay under counters kept in AdsManager. Every ad impression is counted in preferences and
 * reported to analytics.
 */
package com.priletec;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.mopub.common.MoPub;
import com.mopub.common.MoPubReward;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.logging.MoPubLog;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubRewardedVideoListener;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.mobileads.MoPubView;
import com.mopub.network.ImpressionData;
import com.mopub.network.ImpressionListener;
import com.mopub.network.ImpressionsEmitter;
import com.priletec.ads.AdsManager;
import com.priletec.ads.AdsPrefers;
import com.priletec.ads.BaseAdapter;
import com.priletec.analytics.Analytics;
import com.priletec.analytics.AnalyticsPrefers;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers itself as the listener for all three ad types, so every SDK result arrives through the
 * callback methods below.
 */
public class Mopub extends BaseAdapter implements MoPubInterstitial.InterstitialAdListener, MoPubRewardedVideoListener,
        MoPubView.BannerAdListener {

    /**
     * Receiver of every ad event; setAdsListener must be called before initAds, because most
     * methods call it without a null check.
     */
    private AdsListener adsListener;
    /**
     * Created on the first interstitial request and then reused for each later load and show.
     */
    private MoPubInterstitial interstitial;
    private MoPubView bannerView;
    /**
     * Parent that showBanner(Activity, boolean) adds to the activity content; it is created once
     * and moved when shown again.
     */
    private ViewGroup bannerContainer;
    /**
     * Last activity passed to an interstitial request or show; the delayed retries use it to
     * request again.
     */
    private Activity mActivity;
    private ImpressionListener impressionListener;

    /**
     * 初始化
     */
    @Override
    public void initAds(Activity activity, boolean isDebug) {
        // Runs before the debug flag is set, so any log output during this call still follows the
        // previous debug value.
        adsListener.initAds("Mopub");
        debug = isDebug;

        // 添加Impression
        addImpressionListener(activity);

        // A read failure is only logged, and any id read before the failure keeps its value.
        try {
            interstitialID = readValueFromManifestToString(activity, "mopub_interstitial_id");
            rewardVideoID = readValueFromManifestToString(activity, "mopub_rewardVideo_id");
            bannerID = readValueFromManifestToString(activity, "mopub_banner_id");
        } catch (Exception e) {
            log(e.getLocalizedMessage());
        }

        // The rewarded video id also serves as the SDK configuration key, so without it the SDK is
        // not started at all.
        if (TextUtils.isEmpty(rewardVideoID)) {
            log("初始化mopub时，激励广告位id位非法，初始化失败");
            return;
        }

        // SDK initialization and the first requests run on the main thread, whichever thread
        // called initAds.
        new Handler(Looper.getMainLooper()).post(() -> {
            final SdkConfiguration config = new SdkConfiguration.Builder(rewardVideoID)
                    .withLogLevel(isDebug ? MoPubLog.LogLevel.DEBUG: MoPubLog.LogLevel.NONE)
                    .build();

            // The completion callback runs only after the SDK is ready, which is why the first ad
            // requests are made here and not right after initializeSdk.
            MoPub.initializeSdk(activity, config, () -> {
                if (adsListener != null) {
                    adsListener.onInitSucceed();
                }
                // Both ids are needed before either ad is requested; if one is empty, neither is
                // requested and the error goes out through the splash-failure callback.
                if (!TextUtils.isEmpty(interstitialID) && !TextUtils.isEmpty(rewardVideoID)) {
                    requestRewardVideo(activity);
                    requestInterstitial(activity);
                } else {
                    adsListener.onSplashLoadedFailed("激励广告或插屏广告ID不能为空！");
                }
            });

            MoPub.onCreate(activity);
        });
    }

    @Override
    protected void log(Object message) {
        // Output is written at error level under one tag, and only when debug was set in initAds.
        if (debug) {
            Log.e("Mopub Ads", message.toString());
        }
    }

    /**
     * 添加Impression监听器
     * @param activity
     */
    private void addImpressionListener(final Activity activity) {
        // The anonymous listener captures the activity, because the preference counters and user
        // fields are read from it on every impression.
        impressionListener = new ImpressionListener() {

            @Override
            public void onImpression(String adUnitId, ImpressionData impressionData) {
                // Impressions with an empty ad unit id or no data are dropped, so they are neither
                // counted nor reported.
                if (!TextUtils.isEmpty(adUnitId) && impressionData != null) {
                    Analytics.instance().logAdjustAdsRevenue(impressionData.getJsonRepresentation());
                    JSONObject object = new JSONObject();
                    try {
                        // The format string picks which counters to increase: "Banner" bumps only
                        // a total count, while "Fullscreen" and "Rewarded Video" bump both a daily
                        // and a total count; other formats change no counter but are still
                        // reported.
                        if (impressionData.getAdUnitFormat().equals("Banner")) {
                            AdsPrefers.addBannerImpressionTimes(activity);
                            object.put("AD_ALL_BA", AdsPrefers.getBannerImpressionTimes(activity));
                        } else if (impressionData.getAdUnitFormat().equals("Fullscreen")) {
                            AdsPrefers.addInterstitialImpressionInDay(activity);
                            object.put("AD_DAY_IN", AdsPrefers.getInterstitialImpressionInDay(activity));

                            AdsPrefers.addInterstitialImpressionTimes(activity);
                            object.put("AD_ALL_IN", AdsPrefers.getInterstitialImpressionTimes(activity));
                        } else if (impressionData.getAdUnitFormat().equals("Rewarded Video")) {
                            AdsPrefers.addRewardVideoImpressionInDay(activity);
                            object.put("AD_DAY_RE", AdsPrefers.getRewardVideoImpressionInDay(activity));

                            AdsPrefers.addRewardVideoImpressionTimes(activity);
                            object.put("AD_ALL_RE", AdsPrefers.getRewardVideoImpressionTimes(activity));
                        }
                        // These fields are added for every format, so an event always carries the
                        // placement, network, revenue and user data even when no counter matched.
                        object.put("ad_placement", impressionData.getAdUnitName());
                        object.put("ad_network", impressionData.getNetworkName());
                        object.put("ad_currency", impressionData.getCurrency());
                        object.put("ad_type", impressionData.getAdGroupType());
                        object.put("ad_format", impressionData.getAdUnitFormat());
                        object.put("ad_country", impressionData.getCountry());
                        object.put("ad_revenue", impressionData.getPublisherRevenue());
                        object.put("ad_user_source", AnalyticsPrefers.getTrackNetwork(activity));
                        object.put("ad_item_name", impressionData.getAdGroupName());
                        object.put("ad_idfa", AnalyticsPrefers.getUserIDFA(activity));
                        object.put("ad_network_id", impressionData.getNetworkPlacementId());
                        object.put("ad_precision", impressionData.getPrecision());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    log("上报的时时广告信息" + object.toString());
                    Analytics.instance().logThinkingDataEvent("AD_IM", object);
                }
            }
        };
        // Registration is global to the SDK, and nothing in this class removes the listener again.
        ImpressionsEmitter.addListener(impressionListener);
    }

    // 设置广告监听对象
    @Override
    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    /**
     * 显示横幅
     * @param activity
     * @param isTop
     */
    @Override
    public void showBanner(final Activity activity, boolean isTop) {
        // The container is built only once; its parent is fixed later, on the main thread.
        if (bannerContainer == null) {
            bannerContainer = new FrameLayout(activity);
        }
        // Full width and wrapped height, pinned to the top or the bottom of the content area by
        // isTop.
        final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (isTop) {
            params.gravity = Gravity.TOP;
        } else {
            params.gravity = Gravity.BOTTOM;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Detaching first keeps addContentView from failing when the same container is
                // shown again, for example after switching between top and bottom.
                if (bannerContainer.getParent() != null) {
                    ((ViewGroup) bannerContainer.getParent()).removeView(bannerContainer);
                }

                activity.addContentView(bannerContainer, params);
                showBanner(activity, bannerContainer);
            }
        });
    }

    /**
     * 显示横幅
     * @param activity
     * @param container
     */
    @Override
    public void showBanner(final Activity activity, final ViewGroup container) {
        // Both banner entry points pass through here, so the request event fires once per banner
        // load.
        adsListener.onBannerRequest();

        // A banner that is still shown is destroyed and taken out first, so only one stays.
        if (bannerView != null) {
            bannerView.destroy();
            if (bannerView.getParent() != null) {
                ((ViewGroup) bannerView.getParent()).removeView(bannerView);
            }
        }
        // A new view is built on each call because the previous one was destroyed above.
        bannerView = new MoPubView(activity);

        bannerView.setAdUnitId(bannerID);

        bannerView.setBannerAdListener(this);

        container.addView(bannerView);
        bannerView.loadAd();
    }

    @Override
    public void hideBanner() {
        if (bannerView != null) {
            // The banner shown now is hidden, even if another is shown before this runs.
            final MoPubView banner = bannerView;
            // Destroy and removal run on the main thread, since they change the view tree.
            new Handler(Looper.getMainLooper()).post(new Runnable() {

                @Override
                public void run() {
                    banner.destroy();

                    if (banner.getParent() != null) {
                        ((ViewGroup) banner.getParent()).removeView(banner);
                    }
                }
            });
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        adsListener.onBannerShowSuccess();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
        adsListener.onBannerLoadedFailed(errorCode.toString());
    }

    @Override
    public void onBannerClicked(MoPubView banner) {
        adsListener.onBannerClick();
    }

    @Override
    public void onBannerExpanded(MoPubView banner) {
    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {
    }

    /**
     * 请求插屏广告
     * @param activity
     */
    @Override
    public void requestInterstitial(final Activity activity) {
        // While a load is in flight, repeated calls return at once; onInterstitialLoaded,
        // onInterstitialFailed and onInterstitialDismissed clear the flag again.
        if (isRequestingInterstitial) {
            return;
        }

        mActivity = activity;
        // Falls back to the manifest when initAds did not run or could not read the id.
        if (TextUtils.isEmpty(interstitialID)) {
            interstitialID = readValueFromManifestToString(activity, "mopub_interstitial_id");
        }

        // The flag is set right away, before the posted load runs, so two quick calls cannot both
        // post a load.
        isRequestingInterstitial=true;
        log("正在请求插屏广告");

        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // One interstitial object lives for the life of the adapter; later calls only load
                // it again.
                if (interstitial == null) {
                    interstitial = new MoPubInterstitial(activity, interstitialID);
                    interstitial.setInterstitialAdListener(Mopub.this);
                }

                interstitial.load();

                adsListener.onInterstitialRequest();
            }
        });
    }

    @Override
    protected boolean hasInterstitial(Activity activity) {
        // A ready ad is reported without a new request; otherwise a load starts, and the flag
        // guard drops it when one is already in flight.
        if (interstitial != null && interstitial.isReady()) {
            return true;
        }

        requestInterstitial(activity);

        return false;
    }

    /**
     * 显示插屏广告
     * @param activity
     */
    @Override
    public void showInterstitial(final Activity activity) {
        mActivity = activity;
        // When no ad is ready the call only starts a load and nothing is shown.
        if (hasInterstitial(activity)) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The trigger event fires only when the SDK reports that the show actually
                    // began.
                    if (interstitial.show()) {
                        adsListener.onInterstitialTrigger();
                    }
                }
            });
        }
    }

    /**
     * Shared by the public request, the ready check and the close callback; it assumes
     * rewardVideoID was already resolved.
     */
    private void requestRewardVideo() {
        if (isRequestingRewardVideo) {
            return;
        }

        // The flag is set before the load is posted, so calls made before the load finishes are
        // dropped; the load success, failure and close callbacks reset it.
        isRequestingRewardVideo=true;
        adsListener.onRewardVideoRequest();

        // The listener is set again on each load, which keeps this adapter as the receiver of
        // rewarded callbacks.
        new Handler(Looper.getMainLooper()).post(() -> {
            MoPubRewardedVideos.setRewardedVideoListener(Mopub.this);
            MoPubRewardedVideos.loadRewardedVideo(rewardVideoID);
        });
    }

    @Override
    public void requestRewardVideo(Activity activity) {
        // Logs the empty id, then tries the manifest again before requesting.
        if (TextUtils.isEmpty(rewardVideoID)) {
            Log.e("Ads", "requestRewardVideo: 请求激励是广告id不能为空");
            rewardVideoID = readValueFromManifestToString(activity, "mopub_rewardVideo_id");
        }
        requestRewardVideo();
    }

    @Override
    public boolean hasRewardVideo(Activity activity) {
        if (TextUtils.isEmpty(rewardVideoID)) {
            rewardVideoID = readValueFromManifestToString(activity, "mopub_rewardVideo_id");
        }

        // A ready video returns true with no new request; otherwise a load starts, subject to the
        // in-flight guard.
        if (MoPubRewardedVideos.hasRewardedVideo(rewardVideoID)) {
            return true;
        }

        requestRewardVideo();

        return false;
    }

    /**
     * 显示激励广告
     * @param activity
     */
    @Override
    public void showRewardVideo(Activity activity) {
        // The trigger event fires before the show is posted and does not depend on whether a video
        // is ready.
        adsListener.onRewardVideoTrigger();

        new Handler(Looper.getMainLooper()).post(() -> MoPubRewardedVideos.showRewardedVideo(rewardVideoID));
    }

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        isRequestingInterstitial=false;
        adsListener.onInterstitialLoaded();
    }

    @Override
    public void onInterstitialFailed(final MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        isRequestingInterstitial=false;
        // The retry counter lives in AdsManager. Because the test uses <=, with max 2 the count
        // goes 0→1, 1→2 and 2→3, giving three retries, and the next failure sees 3 > 2 and resets
        // it to 0 without retrying.
        if (AdsManager.instance().currentlyRecycleRequestInterstitialTimes <= AdsManager.instance().maxRecycleRequestInterstitialTimes) {
            AdsManager.instance().currentlyRecycleRequestInterstitialTimes++;
            // A Handler made without arguments uses the looper of the thread running this
            // callback; the retry runs 3000 ms later, using the saved activity first and then the
            // interstitial's own.
            new Handler().postDelayed(() -> {
                if (mActivity != null) {
                    requestInterstitial(mActivity);
                } else if (interstitial.getActivity() != null) {
                    requestInterstitial(interstitial.getActivity());
                }
            }, 3000);
        } else {
            AdsManager.instance().currentlyRecycleRequestInterstitialTimes = 0;
        }

        adsListener.onInterstitialLoadedFailed(errorCode.toString());
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        adsListener.onInterstitialOpen();
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {
        adsListener.onInterstitialClick();
    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        adsListener.onInterstitialClose();
        // Clearing the flag before requesting makes sure the guard in requestInterstitial lets the
        // next preload through.
        isRequestingInterstitial=false;
        if (mActivity != null) {
            requestInterstitial(mActivity);
        } else if (interstitial.getActivity() != null) {
            requestInterstitial(interstitial.getActivity());
        }
    }

    @Override
    public void onRewardedVideoLoadSuccess(String adUnitId) {
        // Unlike the interstitial path, a successful load does not reset the retry counter.
        isRequestingRewardVideo=false;
        adsListener.onRewardVideoLoaded();
    }

    /**
     * 激励广告，加载失败设置回调函数
     * 加载失败之后激励广告需要重新请求
     * @param adUnitId
     * @param errorCode
     */
    @Override
    public void onRewardedVideoLoadFailure(final String adUnitId, MoPubErrorCode errorCode) {
        isRequestingRewardVideo=false;
        // Follows the same rule as the interstitial retries: with max 2, three delayed retries
        // happen before the counter drops back to 0.
        if (AdsManager.instance().currentlyRecycleRequestRewardVideoTimes <= AdsManager.instance().maxRecycleRequestRewardVideoTimes) {
            AdsManager.instance().currentlyRecycleRequestRewardVideoTimes++;
            // The retry only runs when an activity was saved by an interstitial request or show,
            // because this path keeps no activity of its own.
            new Handler().postDelayed(() -> {
                if (mActivity != null) {
                    requestRewardVideo(mActivity);
                }
            }, 3000);
        } else {
            AdsManager.instance().currentlyRecycleRequestRewardVideoTimes = 0;
        }

        adsListener.onRewardVideoLoadedFailed(errorCode.toString());
    }

    /**
     * 激励广告，开始播放
     * @param adUnitId
     */
    @Override
    public void onRewardedVideoStarted(String adUnitId) {
        adsListener.onRewardVideoOpen();
    }

    /**
     * 得到激励广告，播放失败的回调
     * @param adUnitId
     * @param errorCode
     */
    @Override
    public void onRewardedVideoPlaybackError(String adUnitId, MoPubErrorCode errorCode) {
        adsListener.onRewardVideoPlayBackError(errorCode.toString());
    }

    @Override
    public void onRewardedVideoClicked(String adUnitId) {
        adsListener.onRewardVideoClick();
    }

    // 监听播放关闭和播放中断
    @Override
    public void onRewardedVideoClosed(String adUnitId) {
        // onRewardedVideoCompleted sets the flag before the close, so a finished video reports
        // complete and a video closed early reports interrupt.
        if (isCompleteRewardVideo) {
            adsListener.onRewardVideoComplete();
        } else {
            adsListener.onRewardVideoInterrupt();
        }
        // Both flags are reset for the next video, and the in-flight flag must be cleared so that
        // the request below is not dropped by its guard.
        isCompleteRewardVideo=false;
        isRequestingRewardVideo=false;

        requestRewardVideo();
    }

    @Override
    public void onRewardedVideoCompleted(Set<String> adUnitIds, MoPubReward reward) {
        // Only records completion; the reward itself is reported at close, through
        // onRewardedVideoClosed.
        isCompleteRewardVideo=true;
    }

    @Override
    public void requestSplash(Activity activity, int timeOut) {
        // There is no splash support here, so every request fails at once through the listener.
        adsListener.onSplashLoadedFailed("mopub聚合不支持开屏广告");
    }
}
