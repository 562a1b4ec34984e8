/*
 * Hosts the Unity player full-screen and forwards its lifecycle to the ad SDK and the
 * AndroidWithUnity bridge. Resume and pause update both, and destroy shuts the SDK down before the
 * bridge drops its activity.
 */
package com.ralvalor.unity.game.androidsupport;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.unity3d.player.UnityPlayerActivity;
import com.yifants.sdk.SDKAgent;

public class UnityActivity extends UnityPlayerActivity {

    /**
     * Points at the last activity created; nothing here clears it.
     */
    static UnityActivity currentActivity;

    static String TAG = UnityActivity.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentActivity = this;

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);


        SDKAgent.setGameAnalytics(false);

        // The bridge must be set up first: it opens the preferences that isADRemoved reads and
        // registers the ad listener before the SDK starts loading ads.
        AndroidWithUnity.getInstance().onCreate(this);

        SDKAgent.setHomeShowInterstitial(!AndroidWithUnity.getInstance().isADRemoved());

        SDKAgent.onCreate(this);
        Log.d(TAG, "onCreate 2");
        SDKAgent.onLoadAds(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        Log.d(TAG,"onResume");
        super.onResume();
        AndroidWithUnity.getInstance().onResume();
        SDKAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        Log.d(TAG,"onPause");
        super.onPause();
        AndroidWithUnity.getInstance().onPause();
        SDKAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG,"onDestroy");
        SDKAgent.onDestroy(this);
        AndroidWithUnity.getInstance().onDestroy();
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
