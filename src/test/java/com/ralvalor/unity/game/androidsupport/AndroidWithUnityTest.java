/*
 * Robolectric tests that drive the AndroidWithUnity bridge as Unity scripts would, against stubbed
 * SDKs that record in static fields and logs what they were asked to do. Each test begins from a
 * UnityActivity taken through setup, which creates, starts and resumes it. Static stub state
 * outlives a test, so launch clears the recorded Unity messages and the AdMob height before
 * building the activity. Ad close and reward callbacks are posted to the main looper and run only
 * when idle() drains it. Tests therefore assert the state while an ad is shown before idle() and
 * the closed state after it.
 */
package com.ralvalor.unity.game.androidsupport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.Gravity;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.LogLevel;
import com.unity3d.player.UnityPlayer;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.SDKAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AndroidWithUnityTest {

    private ActivityController<UnityActivity> controller;
    private UnityActivity activity;
    private final AndroidWithUnity bridge = AndroidWithUnity.getInstance();

    @Before
    public void launch() {
        UnityPlayer.sentMessages.clear();
        // Zero means the AdMob height gives nothing, so getBannerHeight falls back to its 50dp
        // floor.
        SDKAgent.admobBannerHeight = 0;
        controller = Robolectric.buildActivity(UnityActivity.class).setup();
        activity = controller.get();
    }

    private static void idle() {
        // Runs whatever SDKAgent.show posted, which is where onRewarded and onAdClosed reach the
        // bridge's listener.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences prefs() {
        // The same preferences file the app writes mainPageUI into; these tests read and seed it
        // directly.
        return activity.getSharedPreferences("AD", Context.MODE_PRIVATE);
    }

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    @Test
    public void appStartPicksTheMainPageUIOnceAndPresetsItsChannel() {
        int ui = prefs().getInt("mainPageUI", 0);
        // The app picks one of the two UIs on first start, so either value passes.
        assertTrue(ui == 1 || ui == 2);
        assertEquals(ui, bridge.getMainPageUI());
        assertTrue(logs("Ralvalor").contains("preInit,Select page UI: UI" + ui));
    }

    @Test
    public void appStartKeepsAStoredUIAndReplacesAnyOther() {
        GameApplication app = (GameApplication) RuntimeEnvironment.getApplication();
        // Alternating 1 and 2 twenty times checks that a stored valid choice survives
        // initWithUIChannel unchanged each time.
        for (int i = 0; i < 20; i++) {
            prefs().edit().putInt("mainPageUI", i % 2 + 1).commit();
            app.initWithUIChannel();
            assertEquals(i % 2 + 1, prefs().getInt("mainPageUI", 0));
        }
        // 3 is outside the allowed pair, so initWithUIChannel must replace it with 1 or 2.
        prefs().edit().putInt("mainPageUI", 3).commit();
        app.initWithUIChannel();
        int ui = prefs().getInt("mainPageUI", 0);
        assertTrue(ui == 1 || ui == 2);
    }

    @Test
    public void activityLifeReachesTheBridgeAndTheSdk() {
        // Setup already ran create, start and resume, so the bridge has configured the SDK and the
        // last lifecycle call seen is resume.
        assertTrue(SDKAgent.homeShowInterstitial);
        assertFalse(SDKAgent.gameAnalytics);
        assertEquals("resumed", SDKAgent.lifecycle);
        assertFalse(bridge.isPlayingVideo());
        assertEquals(activity.getFilesDir().getAbsolutePath(), bridge.getPersistentDataPath());

        controller.pause();
        assertEquals("paused", SDKAgent.lifecycle);
        // A pause alone makes isPlayingVideo report true.
        assertTrue(bridge.isPlayingVideo());

        controller.stop().destroy();
        assertEquals("destroyed", SDKAgent.lifecycle);
        // After destroy the bridge no longer holds a data path.
        assertNull(bridge.getPersistentDataPath());
    }

    @Test
    public void rewardedVideoRewardsOnceAndIgnoresShowsWhilePlaying() {
        assertTrue(bridge.hasVideo("main"));
        bridge.showRewardVideo("main");
        // onAdShow runs at once inside show, so the playing flag is already up before any idle.
        assertTrue(bridge.isPlayingVideo());
        idle();
        assertFalse(bridge.isPlayingVideo());
        // Draining the looper ran onRewarded, then onAdClosed, which sets the reward flag and
        // clears the playing flag.
        assertTrue(bridge.isVideoRewarded());
        assertEquals("GameSdk.OnSdkCallbackVideoWatchCompleted()", UnityPlayer.sentMessages.get(0));

        bridge.showRewardVideo("main");
        // Starting another video clears the previous reward at once.
        assertFalse(bridge.isVideoRewarded());
        // This third show comes while the second video is still playing and must be ignored. If it
        // reached the SDK, idle would deliver two more completions, giving 3 messages rather than
        // 2.
        bridge.showRewardVideo("main");
        idle();
        assertEquals(2, UnityPlayer.sentMessages.size());
    }

    @Test
    public void interstitialWithoutPlacementShowsMain() {
        assertTrue(bridge.hasInterstitial("main"));
        // A null placement is sent to the SDK as "main", as the last SDKAgent log line shows.
        bridge.showInterstitial(null);
        assertTrue(bridge.isInterstitialShow());
        List<String> shown = logs("SDKAgent");
        assertEquals("show interstitial main", shown.get(shown.size() - 1));
        idle();
        assertFalse(bridge.isInterstitialShow());
    }

    @Test
    public void adShownWithNullFieldsSetsNoFlag() {
        AdBase ad = new AdBase();
        // Calls the bridge's listener directly with an ad whose fields are all null. No flag may
        // be set, and the listener leaves type as an empty string instead of null.
        bridge.m_adListener.onAdShow(ad);
        assertFalse(bridge.isPlayingVideo());
        assertFalse(bridge.isInterstitialShow());
        assertEquals("", ad.type);
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void bannerGoesOnTopForPositiveGravityAndIsAtLeast50dpHigh() {
        assertTrue(bridge.hasBanner());
        // Any gravity above zero puts the banner on top; zero puts it at the bottom.
        bridge.showBanner(1);
        assertEquals(Integer.valueOf(Gravity.TOP), SDKAgent.bannerGravity);
        bridge.showBanner(0);
        assertEquals(Integer.valueOf(Gravity.BOTTOM), SDKAgent.bannerGravity);
        bridge.hideBanner();
        assertNull(SDKAgent.bannerGravity);

        // At xhdpi the density is 2, so the 50dp floor gives 100 px. An AdMob height of 60 gives
        // 60 × 2 = 120 px.
        assertEquals(100f, bridge.getBannerHeight(), 0.01f);
        SDKAgent.admobBannerHeight = 60;
        assertEquals(120f, bridge.getBannerHeight(), 0.01f);
    }

    @Test
    public void nativeAdIsShownWhereUnityAsksAndHidden() {
        assertTrue(bridge.hasNativeAd());
        bridge.showNativeAd(10, 20, 300, 200);
        // The SDK takes width and height before x and y and stores them as {x, y, width, height}.
        // This equality therefore checks that the bridge passes Unity's arguments in the right
        // order.
        assertArrayEquals(new int[] {10, 20, 300, 200}, SDKAgent.nativeAd);
        bridge.hideNativeAd();
        assertNull(SDKAgent.nativeAd);
    }

    @Test
    public void adjustTracksTheAdImpressionAndUnityEvents() throws Exception {
        // INTERNET is granted so Adjust will start, and offline mode keeps it from sending. DEBUG
        // logging lets the tracked events be read back from the "Adjust" tag.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        AdjustConfig config = new AdjustConfig(activity, "abcdefghijkl", AdjustConfig.ENVIRONMENT_SANDBOX);
        config.setLogLevel(LogLevel.DEBUG);
        Adjust.onCreate(config);
        Adjust.setOfflineMode(true);
        Adjust.onResume();
        bridge.showInterstitial("main");
        idle();
        bridge.sendAdjustEvent("unity1");
        // Adjust tracks events on its own threads, so this waits up to 400 × 25 ms = 10 s for the
        // second event to be logged.
        for (int i = 0; i < 400 && !String.join("\n", logs("Adjust")).contains("event'unity1'"); i++) {
            Thread.sleep(25);
        }
        String tracked = String.join("\n", logs("Adjust"));
        // The interstitial shown above must have tracked the impression event under this token.
        assertTrue(tracked, tracked.contains("event'uoacae'"));
        assertTrue(tracked, tracked.contains("event'unity1'"));
    }

    @Test
    public void removedAdsStayRemovedOnTheNextLaunch() {
        assertFalse(bridge.isADRemoved());
        // Removing ads also switches off the interstitial shown on the home screen.
        bridge.removeAD();
        assertFalse(SDKAgent.homeShowInterstitial);

        // Set back to true so the next launch has to turn it off again from the stored flag.
        SDKAgent.homeShowInterstitial = true;
        Robolectric.buildActivity(UnityActivity.class).setup();
        assertTrue(bridge.isADRemoved());
        assertFalse(SDKAgent.homeShowInterstitial);
    }

    @Test
    public void savedFlagsAndValuesAreKept() {
        assertFalse(bridge.hasGoldenAim());
        bridge.giveGoldenAim();
        assertTrue(bridge.hasGoldenAim());

        bridge.giveBeginnerPack("starter");
        assertTrue(bridge.isPlayerHasBeginnerPack("starter"));
        assertFalse(bridge.isPlayerHasBeginnerPack("pro"));

        // Reading the value back through the bridge proves the stored UI choice is the one it
        // reports.
        bridge.setMainPageUI(2);
        assertEquals(2, bridge.getMainPageUI());
    }

    @Test
    public void rateAndShareOpenTheStorePage() {
        bridge.showRate();
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // Rating opens the store page for this package through the market scheme.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        bridge.share();
        // Sharing starts a chooser; the text to share is on the intent carried in EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=" + activity.getPackageName()));
    }

    @Test
    public void feedbackUsesAMailAppOrElseAChooser() {
        // No app answers mailto yet, so the bridge falls back to a chooser over a message/rfc822
        // send intent.
        bridge.sendFeedback("hello");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("message/rfc822", email.getType());
        assertEquals("hello", email.getStringExtra(Intent.EXTRA_SUBJECT));

        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        Intent mailto = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // Once some app resolves a bare mailto SENDTO intent, the bridge starts SENDTO directly
        // with no chooser.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(mailto, mailApp);
        bridge.sendFeedback("hello");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        assertEquals("hello", sent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void exitDialogEndsTheGameOnExitOnly() {
        // The negative button maps to onNo and must leave the activity running.
        bridge.requestExitGame();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(activity.isFinishing());

        bridge.showExitDialog();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The positive button maps to onExit, and the game ends through the SDK's exit, which
        // finishes the activity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void levelsReachTheSdkAndAnalytics() {
        bridge.setLevel(7);
        assertEquals(7, SDKAgent.level);
        bridge.ga_startLevel("7");
        bridge.ga_failLevel("7");
        bridge.ga_finishLevel("7");
        bridge.ga_setPlayerLevel(8);
        // The whole list is compared, so the calls must arrive in this order and no other
        // UMGameAgent lines may be logged.
        assertEquals(List.of("startLevel 7", "failLevel 7", "finishLevel 7", "setPlayerLevel 8"), logs("UMGameAgent"));
    }

    @Test
    public void purchaseCheckFailsWithoutTheStoreKeyAndSkipsMalformedJson() throws Exception {
        String details = "{\"productId\":\"gems\",\"type\":\"inapp\"}";
        // JSON that cannot be parsed is dropped before any check starts, so the busy flag stays
        // false and the state stays NONE.
        bridge.VerifyIapPurchase("{not json", "c2ln", details);
        assertFalse(bridge.isIapVerifying());
        assertEquals(Unity2AndroidPurchaseVerify.VERIFY_STATE_NONE, bridge.getIapVerifyState());

        bridge.VerifyIapPurchase("{\"orderId\":\"GPA.1\",\"productId\":\"gems\",\"purchaseToken\":\"t\"}", "c2ln", details);
        // True straight away because the flag is raised before the worker thread starts.
        assertTrue(bridge.isIapVerifying());
        // Waits up to 200 × 10 ms = 2 s for the background check to finish.
        for (int i = 0; i < 200 && bridge.isIapVerifying(); i++) Thread.sleep(10);
        assertFalse(bridge.isIapVerifying());
        // Without a key that matches the signature, the check ends FAILED.
        assertEquals(Unity2AndroidPurchaseVerify.VERIFY_STATE_FAILED, bridge.getIapVerifyState());
    }

    @Test
    public void chargingCountsWhenChargingOrFull() {
        // No battery broadcast has been sent yet, so the status counts as not charging.
        assertFalse(bridge.isCharging());
        int[] statuses = {BatteryManager.BATTERY_STATUS_CHARGING, BatteryManager.BATTERY_STATUS_FULL,
                BatteryManager.BATTERY_STATUS_DISCHARGING};
        boolean[] charging = {true, true, false};
        for (int i = 0; i < statuses.length; i++) {
            // A sticky broadcast stays available, so the bridge can read the latest battery status
            // when asked.
            activity.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_STATUS, statuses[i]));
            assertEquals(charging[i], bridge.isCharging());
        }
    }

    @Test
    public void deviceQueriesAnswer() {
        // Robolectric offers no Play services, so the check reports them as unavailable.
        assertFalse(bridge.isGooglePlayServicesAvailable());
        // The country code comes from the SDK's geo lookup, which here is the default locale's
        // country.
        assertEquals(Locale.getDefault().getCountry(), bridge.getDeviceCountryCode());
        SDKAgent.onlineParams.put("level_ads", "3");
        assertEquals("3", bridge.getOnlineParam("level_ads"));
        // The map is static, so the key is removed to keep later tests from seeing it.
        SDKAgent.onlineParams.clear();
    }
}
