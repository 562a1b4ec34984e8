// Stand-in for the ad SDK's listener, which is not served: each callback does nothing.
package com.yifants.sdk;

import com.yifants.ads.model.AdBase;

public abstract class AdListener {
    public void onAdShow(AdBase ad) {}
    public void onAdClosed(AdBase ad) {}
    public void onRewarded(AdBase ad) {}
    public void onAdError(AdBase ad, String error, Exception e) {}
    public void onAdNoFound(AdBase ad) {}
    public void onAdLoadSucceeded(AdBase ad) {}
}
