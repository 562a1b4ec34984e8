// Stand-in for UMeng's game analytics, which is not served: it logs each call.
package com.umeng.analytics.game;

import android.util.Log;

public class UMGameAgent {
    private static final String TAG = "UMGameAgent";

    public static void startLevel(String level) { Log.d(TAG, "startLevel " + level); }
    public static void finishLevel(String level) { Log.d(TAG, "finishLevel " + level); }
    public static void failLevel(String level) { Log.d(TAG, "failLevel " + level); }
    public static void setPlayerLevel(int level) { Log.d(TAG, "setPlayerLevel " + level); }
}
