/*
 * Connects the Unity game to Android services. It shows ads through SDKAgent, reports events to
 * Adjust and Umeng, checks Play purchases, opens store, share and email screens, and keeps a few
 * flags in the "AD" SharedPreferences file. One instance is created eagerly. UnityActivity must
 * call onCreate with itself before the other methods, because that call stores the activity,
 * registers the ad listener, builds the purchase verifier and opens the preferences. The ad
 * listener updates the video, interstitial and reward flags that Unity polls, and onResume/onPause
 * keep a resumed flag that isPlayingVideo folds in.
 */
package com.ralvalor.unity.game.androidsupport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.BatteryManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.annotation.Keep;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.umeng.analytics.game.UMGameAgent;
import com.unity3d.player.UnityPlayer;
import com.yifants.ads.model.AdBase;
import com.yifants.sdk.AdListener;
import com.yifants.sdk.ExitListener;
import com.yifants.sdk.SDKAgent;

@Keep
public class AndroidWithUnity {

    /**
     * Eager singleton behind a private constructor, so every caller shares the same flags; only
     * m_unityActivity is swapped per activity by onCreate and onDestroy.
     */
    private static final AndroidWithUnity ourInstance = new AndroidWithUnity();

    public static AndroidWithUnity getInstance() {
        return ourInstance;
    }

    private AndroidWithUnity() {
    }

    /**
     * Set by onCreate and cleared by onDestroy; banner, native, rate, share, exit, feedback,
     * charging and banner-height calls all go through it.
     */
    private Activity m_unityActivity;

    static String TAG = AndroidWithUnity.class.getSimpleName();

    /**
     * True from onAdShow to onAdClosed of a video ad; showRewardVideo ignores requests while it is
     * set.
     */
    private boolean m_isPlayingVideo;

    /**
     * Cleared at the start of each showRewardVideo and set by onRewarded for video ads, so
     * isVideoRewarded reports whether the last requested video paid out.
     */
    private boolean m_hasVideoReward;

    /**
     * The same "AD" file that GameApplication writes mainPageUI into before any activity starts.
     */
    private SharedPreferences m_save;

    Unity2AndroidPurchaseVerify m_iapVerify;

    /**
     * Starts false and stays false until the first onResume.
     */
    boolean m_isResumed;

    public void onCreate(Activity p_unityActivity)
    {
        m_unityActivity = p_unityActivity;
        m_isPlayingVideo =false;
        m_hasVideoReward = false;

        // Registered here, before UnityActivity calls SDKAgent.onCreate and onLoadAds, so
        // callbacks for the first ads already reach this listener.
        SDKAgent.setAdListener(m_adListener);

        m_iapVerify = new Unity2AndroidPurchaseVerify();
        m_iapVerify.init(m_unityActivity);

        m_save = m_unityActivity.getSharedPreferences("AD",Context.MODE_PRIVATE);

    }

    public void onDestroy(){
        m_unityActivity = null;
    }

    AdListener m_adListener = new AdListener(){
        @Override
        public void onAdShow(AdBase ad) {
            super.onAdShow(ad);
            // The flags are set before the null fields are defaulted; equals on the literal gives
            // false for a null type instead of throwing.
            if("video".equals(ad.type)){
                m_isPlayingVideo =true;
            }else if("interstitial".equals(ad.type)){
                m_isInterstitialShow = true;
            }
            // Null fields become "" so the log lines and callback parameters get empty strings
            // rather than null.
            try {
                if(ad.type==null){
                    ad.type="";
                }
                if(ad.page==null){
                    ad.page="";
                }
                if(ad.name==null){
                    ad.name="";
                }
                if(ad.adId==null){
                    ad.adId="";
                }
                Log.d(TAG, "onAdShow: name "+ad.name);
                Log.d(TAG, "onAdShow: type "+ad.type);
                Log.d(TAG, "onAdShow: adId "+ad.adId);
                // Each impression is reported with its id, type, network, page, a fixed event code
                // "1" and a timestamp.
                AdjustEvent adjustEvent = new AdjustEvent("uoacae");//ad impression event
                adjustEvent.addCallbackParameter("ad_pid",ad.adId);
                adjustEvent.addCallbackParameter("ad_adtype",ad.type);
                adjustEvent.addCallbackParameter("ad_adnet",ad.name);
                adjustEvent.addCallbackParameter("ad_page",ad.page);
                adjustEvent.addCallbackParameter("ad_event","1");
                // Unix time in whole seconds, cast to int: 1,234,567,890,123 ms becomes
                // "1234567890".
                adjustEvent.addCallbackParameter("ad_date",""+(int)(System.currentTimeMillis()/1000));
                Adjust.trackEvent(adjustEvent);
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onAdClosed(AdBase ad) {
            super.onAdClosed(ad);
            Log.d(TAG, "onAdClosed: "+ad);
            if("video".equals(ad.type)){
                m_isPlayingVideo =false;
            }else if("interstitial".equals(ad.type)){
                m_isInterstitialShow = false;
            }
        }

        @Override
        public void onRewarded(AdBase ad) {
            super.onRewarded(ad);
            Log.d(TAG, "onRewarded: "+ad);
            if("video".equals(ad.type)) {
                m_hasVideoReward =true;
                // Unity is told at once by message, in addition to the flag it can poll through
                // isVideoRewarded.
                UnityPlayer.UnitySendMessage("GameSdk", "OnSdkCallbackVideoWatchCompleted", "");
            }
        }

        // Errors, no-fill and load success change no state; only show, close and reward move the
        // flags.
        @Override
        public void onAdError(AdBase ad, String error, Exception e) {
        }

        @Override
        public void onAdNoFound(AdBase ad) {
        }

        @Override
        public void onAdLoadSucceeded(AdBase ad) {
        }

    };

    public boolean isVideoRewarded(){
        return m_hasVideoReward;
    }

    public boolean hasVideo(String page){
        final boolean ret = SDKAgent.hasVideo(page);
        Log.d(TAG, "hasVideo is called "+ret);
        return ret;
    }

    public void showRewardVideo(String page)
    {
        // A second request while a video plays is dropped, and the current reward flag is left
        // untouched.
        if(m_isPlayingVideo) return;
        m_hasVideoReward =false;
        Log.d(TAG, "showRewardVideo is call");
        SDKAgent.showVideo(page);
    }


    boolean m_isInterstitialShow;

    public void showInterstitial(String page){
        // A null page falls back to "main", the page used for banner and native ads.
        // m_isInterstitialShow is driven only by the listener, not by this call.
        page = page==null?"main":page;
        SDKAgent.showInterstitial(page);
    }

    public boolean isInterstitialShow(){
        return m_isInterstitialShow;
    }

    public boolean hasInterstitial(String page){
        return SDKAgent.hasInterstitial(page);
    }

    public boolean hasBanner(){
        return SDKAgent.hasBanner("main");
    }

    public void showBanner(int gravity)
    {
        // Any positive value means top, zero or negative means bottom: 1 gives TOP, 0 and -1 give
        // BOTTOM.
        if(gravity>0) {
            SDKAgent.showBanner(m_unityActivity, Gravity.TOP);
        }else {
            SDKAgent.showBanner(m_unityActivity, Gravity.BOTTOM);
        }
    }

    public void hideBanner(){
        SDKAgent.hideBanner(m_unityActivity);
    }

    public void removeAD(){
        // The flag persists across launches, and UnityActivity reads it on each create to reapply
        // setHomeShowInterstitial; the SDK call here takes effect for the current session.
        m_save.edit().putBoolean("RemoveAD",true).apply();
        SDKAgent.setHomeShowInterstitial(false);
    }

    public boolean isADRemoved(){
        return m_save.getBoolean("RemoveAD",false);
    }

    public void giveGoldenAim(){
        m_save.edit().putBoolean("goldenAim",true).apply();
    }

    public boolean hasGoldenAim(){
        return m_save.getBoolean("goldenAim",false);
    }


    public void showRate()
    {
        // Posted to the UI thread so the intent starts on the main thread whatever thread Unity
        // called from.
        m_unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Uri uri = Uri.parse("market://details?id="+ m_unityActivity.getPackageName());
                final Intent it = new Intent(Intent.ACTION_VIEW, uri);
                m_unityActivity.startActivity(it);
            }
        });


    }

    public boolean isPlayingVideo(){
        // Also reports true while the activity is paused: paused with no video gives true, resumed
        // with no video gives false.
        return m_isPlayingVideo||!m_isResumed;
    }

    public String getPersistentDataPath()
    {
        // Null before onCreate or after onDestroy; otherwise the app's internal files directory.
        return m_unityActivity!=null?m_unityActivity.getFilesDir().getAbsolutePath():null;
    }

    public void showExitDialog(){
        m_unityActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // onExit quits through SDKAgent; onNo does nothing, so declining the dialog leaves
                // the game running.
                SDKAgent.showExit(m_unityActivity, new ExitListener() {
                    @Override
                    public void onExit() {
                        SDKAgent.exit(m_unityActivity);
                    }

                    @Override
                    public void onNo() {
                    }
                });
            }
        });

    }

    public boolean isGooglePlayServicesAvailable() {
        GoogleApiAvailability googleApiAvailability = GoogleApiAvailability.getInstance();
        int status = googleApiAvailability.isGooglePlayServicesAvailable(m_unityActivity);
        // SIGN_IN_REQUIRED also counts as available because the services are installed; codes such
        // as SERVICE_MISSING give false.
        return status == ConnectionResult.SUCCESS || status == ConnectionResult.SIGN_IN_REQUIRED;
    }

    public void share(){
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The store link is built from the running package name, so it follows whatever
        // application id the build uses.
        String shareBody = "\nBubble Shooter Journey\nLet me recommend you this game\n\n"+"https://play.google.com/store/apps/details?id="+m_unityActivity.getPackageName()+"\n\n";
        intent.putExtra(Intent.EXTRA_SUBJECT, "Bubble Shooter Journey");
        intent.putExtra(Intent.EXTRA_TEXT, shareBody);
        m_unityActivity.startActivity(Intent.createChooser(intent, "choose one"));
    }

    public void setLevel(int level){
        Log.d(TAG,"setLevel "+level);
        SDKAgent.setLevel(level);
    }

    public void showNativeAd(int x,int y,int width,int height){
        // The SDK takes width and height before x and y, so the arguments are reordered here.
        SDKAgent.showNative(m_unityActivity,width,height,x,y,"main");
    }

    public boolean hasNativeAd(){
        return SDKAgent.hasNative("main");
    }

    public void hideNativeAd(){
        SDKAgent.hideNative(m_unityActivity);
    }

    public void sendAdjustEvent(String eventToken){
        AdjustEvent adjustEvent = new AdjustEvent(eventToken);
        Adjust.trackEvent(adjustEvent);
    }

    public boolean isPlayerHasBeginnerPack(String pack){
        // One key per pack: pack "gold" reads "beginner_pack_gold", and a pack never given reads
        // false.
        return m_save.getBoolean("beginner_pack_"+pack,false);
    }
    public void giveBeginnerPack(String pack){
        m_save.edit().putBoolean("beginner_pack_"+pack,true).apply();
    }

    public int getMainPageUI(){
        // Returns 0 when nothing is stored; GameApplication fills in 1 or 2 at application start.
        return m_save.getInt("mainPageUI",0);
    }
    public void setMainPageUI(int ui){
        m_save.edit().putInt("mainPageUI",ui).apply();
    }

    /**
     * Umeng level events, forwarded unchanged.
     */
    public void ga_startLevel(String level){
        UMGameAgent.startLevel(level);
    }

    public void ga_finishLevel(String level){
        UMGameAgent.finishLevel(level);
    }

    public void ga_failLevel(String level){
        UMGameAgent.failLevel(level);
    }

    public void ga_setPlayerLevel(int level){
        UMGameAgent.setPlayerLevel(level);
    }

    public void sendFeedback(String feedback){
        Log.d(TAG,"sendFeedback "+feedback);
        String[] TO = {"feedback@mail.example"};
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, TO);
        intent.putExtra(Intent.EXTRA_SUBJECT, feedback);

        // ACTION_SENDTO with a mailto: URI matches only email apps. If none resolves, a chooser
        // over ACTION_SEND with message/rfc822 is shown instead.
        if(intent.resolveActivity(m_unityActivity.getPackageManager()) != null) {
            m_unityActivity.startActivity(intent);
        } else {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("message/rfc822");
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[] { "feedback@mail.example" });
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, feedback);
            m_unityActivity.startActivity(Intent.createChooser(emailIntent, "Select email application."));
        }
    }

    public boolean isCharging() {
        try {
            IntentFilter iFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver registers nothing and returns the last sticky battery intent, or
            // null if there is none.
            Intent batteryStatus = m_unityActivity.getApplicationContext().registerReceiver(null, iFilter);
            if(null == batteryStatus) {
                return false;
            }

            // A missing extra reads as 0, which matches neither charging nor full and so gives
            // false.
            int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, 0);
            return status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL;
        } catch (Exception ex) {
            Log.e(TAG, "Exception occurred while isCharging: " + ex);
        }
        return false;
    }

    public void requestExitGame(){
        SDKAgent.showExit(m_unityActivity, new ExitListener() {
            @Override
            public void onExit() {
                SDKAgent.exit(m_unityActivity);
            }

            @Override
            public void onNo() {
            }
        });
    }

    public void VerifyIapPurchase(String jsonPurchase, String signature,String skuDetailsJson)
    {
        try{
            // The verifier exists only after onCreate; before that the call returns without doing
            // anything.
            if(m_iapVerify == null)
                return;
            // Both objects are parsed from the JSON Unity passes in. A parse error is printed by
            // the catch below, and no verification starts.
            SkuDetails details = new SkuDetails(skuDetailsJson);
            Purchase purchase = new Purchase(jsonPurchase,signature);
            Log.d(TAG,"IAP: VerifyIapPurchase, packageName: " + purchase.getPackageName());
            m_iapVerify.verifyPurchase(purchase,details);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isIapVerifying(){
        // Delegates to the verifier that onCreate created.
        return m_iapVerify.isVerifying();
    }

    public int getIapVerifyState(){
        return m_iapVerify.getVerifyState();
    }

    public void onResume(){
        m_isResumed =true;
    }

    public void onPause(){
        m_isResumed =false;
    }

    public String getOnlineParam(String key){
        return SDKAgent.getOnlineParam(key);
    }

    public String getDeviceCountryCode()
    {
        return SDKAgent.getGeo();
    }

    public float getBannerHeight(){
        final DisplayMetrics dm = m_unityActivity.getResources().getDisplayMetrics();
        // The SDK height is taken in dp with a floor of 50, then converted to pixels: at density
        // 2.0 a height of 32 gives 50 dp and returns 100.0.
        float bannerHeight = Math.max(50, SDKAgent.getAdmobBannerHeight());
        bannerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, dm);
        return bannerHeight;
    }

}
