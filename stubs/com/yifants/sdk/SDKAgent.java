// Stand-in for the ad SDK, which is not served. Ads count as loaded once onLoadAds ran; a shown
// ad calls the listener's onAdShow at once and its closing callbacks on the main thread. Banner
// and native ads, and the values set on the SDK, are kept in public fields for the host to read;
// the host fills the online parameters and the AdMob banner height.
package com.yifants.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.yifants.ads.model.AdBase;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class SDKAgent {

    public static AdListener adListener;
    public static boolean adsLoaded;
    /** The last life-cycle call: "created", "resumed", "paused" or "destroyed". */
    public static String lifecycle;
    public static int level;
    public static boolean homeShowInterstitial;
    public static boolean gameAnalytics;
    /** The gravity of the banner shown, or null while none is. */
    public static Integer bannerGravity;
    /** x, y, width and height of the native ad shown, or null while none is. */
    public static int[] nativeAd;
    public static final Map<String, String> onlineParams = new HashMap<>();
    public static int admobBannerHeight;

    public static void setAdListener(AdListener listener) { adListener = listener; }
    public static void setGameAnalytics(boolean enabled) { gameAnalytics = enabled; }
    public static void setHomeShowInterstitial(boolean show) { homeShowInterstitial = show; }
    public static void setLevel(int value) { level = value; }

    public static void onCreate(Activity activity) { lifecycle = "created"; }
    public static void onLoadAds(Activity activity) { adsLoaded = true; }
    public static void onResume(Activity activity) { lifecycle = "resumed"; }
    public static void onPause(Activity activity) { lifecycle = "paused"; }
    public static void onDestroy(Activity activity) { lifecycle = "destroyed"; }

    public static boolean hasVideo(String page) { return adsLoaded; }
    public static boolean hasInterstitial(String page) { return adsLoaded; }
    public static boolean hasBanner(String page) { return adsLoaded; }
    public static boolean hasNative(String page) { return adsLoaded; }

    public static void showVideo(String page) { show("video", page, true); }
    public static void showInterstitial(String page) { show("interstitial", page, false); }

    private static void show(String type, String page, final boolean rewarded) {
        if (!adsLoaded || adListener == null) return;
        Log.d("SDKAgent", "show " + type + " " + page);
        final AdBase ad = new AdBase();
        ad.type = type;
        ad.page = page;
        final AdListener listener = adListener;
        listener.onAdShow(ad);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (rewarded) listener.onRewarded(ad);
            listener.onAdClosed(ad);
        });
    }

    public static void showBanner(Activity activity, int gravity) { bannerGravity = gravity; }
    public static void hideBanner(Activity activity) { bannerGravity = null; }

    public static void showNative(Activity activity, int width, int height, int x, int y, String page) {
        nativeAd = new int[] {x, y, width, height};
    }

    public static void hideNative(Activity activity) { nativeAd = null; }

    public static void showExit(Activity activity, final ExitListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", (dialog, which) -> listener.onExit())
                .setNegativeButton("No", (dialog, which) -> listener.onNo())
                .show();
    }

    public static void exit(Activity activity) { activity.finish(); }

    public static String getGeo() { return Locale.getDefault().getCountry(); }

    public static String getOnlineParam(String key) { return onlineParams.get(key); }

    public static int getAdmobBannerHeight() { return admobBannerHeight; }
}
