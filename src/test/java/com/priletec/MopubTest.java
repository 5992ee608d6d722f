/*
 * Robolectric tests for the Mopub adapter. Each test builds an activity, then calls start(), which
 * records every AdsListener call as its method name plus its arguments. The test then idles the
 * main looper, so callbacks the MoPub classes post there are delivered. next() returns and clears
 * the recorded calls, so each assertion sees only what happened since the last one. Removing ids
 * from the manifest meta-data makes loads fail with MISSING_AD_UNIT_ID.
 */
package com.priletec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.priletec.ads.AdsManager;
import com.priletec.ads.AdsPrefers;
import com.priletec.ads.BaseAdapter.AdsListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MopubTest {

    private final List<String> calls = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** The stand-in SDK's static state outlives a test: start each one without earlier listeners and ads. */
    @Before
    public void setUp() throws Exception {
        for (String[] field : new String[][] {{"com.mopub.network.ImpressionsEmitter", "listeners"},
                {"com.mopub.mobileads.MoPubRewardedVideos", "loaded"}}) {
            // Both fields are private and static, so setAccessible is needed, and get(null) reads
            // them without an instance.
            Field f = Class.forName(field[0]).getDeclaredField(field[1]);
            f.setAccessible(true);
            ((Collection<?>) f.get(null)).clear();
        }
        // setup() takes the activity through create, start and resume, so the content frame exists
        // for the banner checks.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Removes the given ids from the manifest, then creates and starts the adapter as an app does. */
    private Mopub start(boolean isDebug, String... removedIds) {
        for (String id : removedIds) {
            // This edits the Bundle that readValueFromManifestToString reads, so the removal shows
            // up in the adapter's next read.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.remove(id);
        }
        Mopub mopub = new Mopub();
        // One dynamic proxy implements every AdsListener method. All of them return void, so
        // returning null is enough.
        mopub.setAdsListener((AdsListener) Proxy.newProxyInstance(AdsListener.class.getClassLoader(),
                new Class<?>[] {AdsListener.class}, (proxy, method, args) -> {
                    // A method without arguments gets null args and is recorded by name alone,
                    // e.g. "onInitSucceed". With arguments it reads like "initAds[Mopub]".
                    calls.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
                    return null;
                }));
        mopub.initAds(activity, isDebug);
        idle();
        return mopub;
    }

    private void idle() {
        // Runs the tasks already due on the paused main looper without moving its clock forward.
        // Delayed tasks need idleMainLooper with a duration.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> next() {
        List<String> got = new ArrayList<>(calls);
        calls.clear();
        return got;
    }

    @Test
    public void initStartsTheSdkAndPreloads() {
        start(false);
        // The reward video is requested before the interstitial. Both loads are posted in call
        // order, so their loaded callbacks come in the same order.
        assertEquals(Arrays.asList("initAds[Mopub]", "onInitSucceed", "onRewardVideoRequest", "onInterstitialRequest",
                "onRewardVideoLoaded", "onInterstitialLoaded"), next());
    }

    @Test
    public void missingIds() {
        Mopub mopub = start(false, "mopub_interstitial_id", "mopub_banner_id");
        // With the interstitial id gone, init reports the splash failure with the adapter's
        // empty-id message and requests no ads.
        assertEquals(Arrays.asList("initAds[Mopub]", "onInitSucceed", "onSplashLoadedFailed[激励广告或插屏广告ID不能为空！]"), next());

        mopub.showBanner(activity, new FrameLayout(activity));
        idle();
        assertEquals(Arrays.asList("onBannerRequest", "onBannerLoadedFailed[MISSING_AD_UNIT_ID]"), next());

        mopub = start(false, "mopub_rewardVideo_id");
        idle();
        // With only the reward-video id removed, initAds is the one call recorded, even after
        // idling.
        assertEquals(Collections.singletonList("initAds[Mopub]"), next());

        // A request reads an id that is empty here from the manifest again.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("mopub_rewardVideo_id", "reward-video-unit");
        mopub.requestRewardVideo(activity);
        idle();
        assertEquals(Arrays.asList("onRewardVideoRequest", "onRewardVideoLoaded"), next());
    }

    @Test
    public void bannerShowsClicksAndHides() {
        Mopub mopub = start(false);
        next();
        mopub.showBanner(activity, true);
        idle();
        assertEquals(Arrays.asList("onBannerRequest", "onBannerShowSuccess"), next());
        FrameLayout container = (FrameLayout) activity.findViewById(android.R.id.content);
        // The banner wrapper is the last child added to the content frame, with TOP gravity
        // because isTop was true. Its single child is the ad view.
        FrameLayout banner = (FrameLayout) container.getChildAt(container.getChildCount() - 1);
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals(1, banner.getChildCount());

        // The callback is called directly with null, because nothing here ever clicks a banner.
        mopub.onBannerClicked(null);
        assertEquals(Collections.singletonList("onBannerClick"), next());

        mopub.hideBanner();
        idle();
        // Hiding empties the wrapper but leaves the wrapper itself in the content frame.
        assertEquals(0, banner.getChildCount());

        // A banner shown again replaces the earlier one; hiding takes out the banner alone.
        FrameLayout own = new FrameLayout(activity);
        View other = new View(activity);
        own.addView(other);
        mopub.showBanner(activity, own);
        mopub.showBanner(activity, own);
        idle();
        // own holds other plus one banner: the second show replaced the first banner instead of
        // adding a third child.
        assertEquals(2, own.getChildCount());
        mopub.hideBanner();
        mopub.showBanner(activity, own);
        idle();
        assertEquals(2, own.getChildCount());
        mopub.hideBanner();
        idle();
        // After the last hide only the app's own view is left, still at index 0.
        assertEquals(other, own.getChildAt(0));
        assertEquals(1, own.getChildCount());
    }

    @Test
    public void interstitialShowsAndReloads() {
        Mopub mopub = start(false);
        next();
        mopub.showInterstitial(activity);
        idle();
        mopub.onInterstitialClicked(null);
        // The shown and dismissed callbacks run in one posted task, so a single idle yields open,
        // close and the reload. The click comes last because it is called after the idle.
        assertEquals(Arrays.asList("onInterstitialTrigger", "onInterstitialOpen", "onInterstitialClose",
                "onInterstitialRequest", "onInterstitialLoaded", "onInterstitialClick"), next());
    }

    @Test
    public void interstitialLoadsOneAtATime() {
        Mopub mopub = start(false);
        next();
        mopub.requestInterstitial(activity);
        mopub.requestInterstitial(activity);
        idle();
        // The second request arrives while the first is still pending, so only one request and one
        // load are reported.
        assertEquals(Arrays.asList("onInterstitialRequest", "onInterstitialLoaded"), next());
    }

    @Test
    public void failedInterstitialIsRetriedUpToTheMaximum() {
        Mopub mopub = start(false, "mopub_interstitial_id");
        next();
        mopub.requestInterstitial(activity);
        for (int i = 0; i < 10; i++) {
            // Ten steps of 3 seconds move the looper clock 30 seconds, so delayed retries become
            // due and run.
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        }
        // With the default maximum of 3 this expects 5 requests and 5 failures, counted after
        // next() dropped the init calls. The retry counter must be back at 0 once retrying stops.
        int loads = AdsManager.instance().maxRecycleRequestInterstitialTimes + 2;
        assertEquals(loads, Collections.frequency(calls, "onInterstitialRequest"));
        assertEquals(loads, Collections.frequency(calls, "onInterstitialLoadedFailed[MISSING_AD_UNIT_ID]"));
        assertEquals(0, AdsManager.instance().currentlyRecycleRequestInterstitialTimes);
    }

    @Test
    public void rewardVideoCompletesAndReloads() {
        Mopub mopub = start(false);
        next();
        // The preload during start() already loaded a video, so one is available without a
        // request.
        assertTrue(mopub.hasRewardVideo(activity));
        mopub.showRewardVideo(activity);
        idle();
        mopub.onRewardedVideoClicked("reward-video-unit");
        assertEquals(Arrays.asList("onRewardVideoTrigger", "onRewardVideoOpen", "onRewardVideoComplete",
                "onRewardVideoRequest", "onRewardVideoLoaded", "onRewardVideoClick"), next());
    }

    @Test
    public void rewardVideoErrorsAndInterrupts() {
        Mopub mopub = start(false);
        mopub.showRewardVideo(activity);
        mopub.showRewardVideo(activity);
        idle();
        // The first show uses up the loaded video, so the second finds none and fails. contains is
        // used because the list still holds the init calls and the first show's events.
        assertTrue(next().contains("onRewardVideoPlayBackError[VIDEO_NOT_AVAILABLE]"));

        mopub.onRewardedVideoClosed("reward-video-unit");
        // A close with no completion since the last show is reported as an interrupt, followed by
        // a new request.
        assertEquals(Arrays.asList("onRewardVideoInterrupt", "onRewardVideoRequest"), next());
    }

    @Test
    public void impressionsAreCountedAndSent() {
        Mopub mopub = start(false);
        mopub.showBanner(activity, false);
        idle();
        mopub.showInterstitial(activity);
        mopub.showRewardVideo(activity);
        idle();
        // One show of each format: the banner has only an all-time counter, while interstitials
        // and reward videos count both all-time and per day.
        assertEquals(1, AdsPrefers.getBannerImpressionTimes(activity));
        assertEquals(1, AdsPrefers.getInterstitialImpressionInDay(activity));
        assertEquals(1, AdsPrefers.getInterstitialImpressionTimes(activity));
        assertEquals(1, AdsPrefers.getRewardVideoImpressionInDay(activity));
        assertEquals(1, AdsPrefers.getRewardVideoImpressionTimes(activity));
        // Each of the three impressions sends one revenue report to Adjust and one AD_IM event to
        // ThinkingData, in show order with the banner first.
        assertEquals(3, ShadowLog.getLogsForTag("Adjust").size());
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("ThinkingData");
        assertEquals(3, events.size());
        assertTrue(events.get(0).msg, events.get(0).msg.startsWith("track AD_IM {\"AD_ALL_BA\":1,"));
        assertTrue(events.get(2).msg, events.get(2).msg.contains("\"AD_DAY_RE\":1,\"AD_ALL_RE\":1,"));
    }

    @Test
    public void inDayCountersStartAgainOnANewDay() {
        // Mode 0 is MODE_PRIVATE. The stored day is in the past, so the stale count of 5 reads as
        // 0 and the next add restarts at 1.
        app.getSharedPreferences("ads_prefers", 0).edit().putString("interstitial_impression_in_day_day", "2000-01-01")
                .putInt("interstitial_impression_in_day", 5).apply();
        assertEquals(0, AdsPrefers.getInterstitialImpressionInDay(app));
        AdsPrefers.addInterstitialImpressionInDay(app);
        assertEquals(1, AdsPrefers.getInterstitialImpressionInDay(app));
    }

    @Test
    public void splashIsNotSupported() {
        start(false).requestSplash(activity, 3000);
        // The splash failure with the adapter's unsupported-splash message is the last call
        // recorded.
        assertEquals("onSplashLoadedFailed[mopub聚合不支持开屏广告]", calls.get(calls.size() - 1));
    }

    @Test
    public void logsOnlyInDebug() {
        start(false);
        assertTrue(ShadowLog.getLogsForTag("Mopub Ads").isEmpty());
        start(true);
        // Without debug nothing is logged under the adapter's tag. With debug, the first message
        // logged is the interstitial request text.
        assertEquals("正在请求插屏广告", ShadowLog.getLogsForTag("Mopub Ads").get(0).msg);
    }
}
