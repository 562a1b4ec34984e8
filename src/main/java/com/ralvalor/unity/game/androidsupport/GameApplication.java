/*
 * Before the base application initialises, picks the home-screen UI variant once and persists it.
 * It then pre-initialises Umeng with "UI1" or "UI2" as the channel, so analytics split by variant.
 */
package com.ralvalor.unity.game.androidsupport;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.umeng.commonsdk.UMConfigure;
import com.yifants.sdk.BaseApplication;

import java.util.Random;

public class GameApplication extends BaseApplication {

    void initWithUIChannel(){
        final SharedPreferences sp = getSharedPreferences("AD",MODE_PRIVATE);
        int ui = sp.getInt("mainPageUI",0);
        // A stored 1 or 2 is kept; any other value, such as the default 0 on first launch, is
        // replaced by a random choice.
        if(ui!=1&&ui!=2){
            if(new Random().nextBoolean()){
                ui =1;
            }else {
                ui=2;
            }
            sp.edit().putInt("mainPageUI",ui).apply();
        }
        final String ui_name = "UI"+ui;
        Log.d("Ralvalor","preInit,Select page UI: "+ui_name);
        UMConfigure.preInit(this,null,ui_name);
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        // Runs before super.onCreate so Umeng is pre-initialised before the base application
        // starts.
        initWithUIChannel();
        super.onCreate();
    }
}
