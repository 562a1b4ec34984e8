/*
 * Launches the app once and prints the bridge's answers instead of asserting them. It reads the
 * main page UI, then shows a rewarded video. The playing flag is printed before and after the main
 * looper is drained, which is when the reward and close callbacks arrive. It then grants the
 * golden aim and prints the saved flags and the data path.
 */
package com.ralvalor.unity.game.androidsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: launches the app through its manifest (GameApplication, then UnityActivity resumed)
 * and plays the Unity scripts' part, calling the bridge as the C# does and printing its answers.
 * Left out of the test run; start it with mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playAsUnity() {
        Robolectric.buildActivity(UnityActivity.class).setup();
        AndroidWithUnity bridge = AndroidWithUnity.getInstance();
        System.out.println("getMainPageUI: " + bridge.getMainPageUI());
        System.out.println("hasVideo: " + bridge.hasVideo("main"));
        bridge.showRewardVideo("main");
        System.out.println("isPlayingVideo while shown: " + bridge.isPlayingVideo());
        // Only here do the posted onRewarded and onAdClosed callbacks run, so the second
        // isPlayingVideo print can differ from the first.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("isPlayingVideo after: " + bridge.isPlayingVideo());
        System.out.println("isVideoRewarded: " + bridge.isVideoRewarded());
        // The list is static, so it also holds messages from anything run earlier in the same JVM.
        System.out.println("sent to Unity: " + UnityPlayer.sentMessages);
        bridge.giveGoldenAim();
        System.out.println("hasGoldenAim: " + bridge.hasGoldenAim());
        System.out.println("isADRemoved: " + bridge.isADRemoved());
        System.out.println("getPersistentDataPath: " + bridge.getPersistentDataPath());
    }
}
