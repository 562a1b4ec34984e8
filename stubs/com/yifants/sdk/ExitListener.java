// Stand-in for the ad SDK's exit dialog listener, which is not served.
package com.yifants.sdk;

public interface ExitListener {
    void onExit();
    void onNo();
}
