/*
 * Counts ad impressions per format in a private SharedPreferences file named ads_prefers: all-time
 * counters for banners, interstitials and reward videos, and per-day counters for the last two.
 * Each add reads the stored value, adds one and writes it back with apply(). A per-day counter
 * keeps its date under its key plus "_day", and the getter returns the count only while that date
 * is today's.
 */
package com.priletec.ads;

import android.content.Context;
import android.content.SharedPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Impression counters, kept in SharedPreferences. The InDay counters count the current day only.
 */
public class AdsPrefers {

    private static SharedPreferences prefers(Context context) {
        return context.getSharedPreferences("ads_prefers", Context.MODE_PRIVATE);
    }

    private static String today() {
        // Locale.US keeps the digits and separators fixed whatever the device locale. The date
        // uses the default time zone, so a "day" is the device's local day.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
    }

    private static void add(Context context, String key) {
        prefers(context).edit().putInt(key, get(context, key) + 1).apply();
    }

    private static int get(Context context, String key) {
        // A key never written reads as 0, so every counter starts from zero.
        return prefers(context).getInt(key, 0);
    }

    private static void addInDay(Context context, String key) {
        // The date and the new count go into one editor, so they are written together. For
        // example, stored day 2000-01-01 with count 5: getInDay gives 0, so the count becomes 1
        // and the day becomes today.
        prefers(context).edit().putString(key + "_day", today()).putInt(key, getInDay(context, key) + 1).apply();
    }

    private static int getInDay(Context context, String key) {
        // A missing date gives null, which never equals today's string, so the count reads 0 until
        // the first add.
        return today().equals(prefers(context).getString(key + "_day", null)) ? get(context, key) : 0;
    }

    public static void addBannerImpressionTimes(Context context) {
        add(context, "banner_impression_times");
    }

    public static int getBannerImpressionTimes(Context context) {
        return get(context, "banner_impression_times");
    }

    public static void addInterstitialImpressionTimes(Context context) {
        add(context, "interstitial_impression_times");
    }

    public static int getInterstitialImpressionTimes(Context context) {
        return get(context, "interstitial_impression_times");
    }

    public static void addInterstitialImpressionInDay(Context context) {
        addInDay(context, "interstitial_impression_in_day");
    }

    public static int getInterstitialImpressionInDay(Context context) {
        return getInDay(context, "interstitial_impression_in_day");
    }

    public static void addRewardVideoImpressionTimes(Context context) {
        add(context, "reward_video_impression_times");
    }

    public static int getRewardVideoImpressionTimes(Context context) {
        return get(context, "reward_video_impression_times");
    }

    public static void addRewardVideoImpressionInDay(Context context) {
        addInDay(context, "reward_video_impression_in_day");
    }

    public static int getRewardVideoImpressionInDay(Context context) {
        return getInDay(context, "reward_video_impression_in_day");
    }
}
