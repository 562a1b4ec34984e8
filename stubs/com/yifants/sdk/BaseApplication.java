// Stand-in for the ad SDK's application class, which is not served: a plain Application.
package com.yifants.sdk;

import android.app.Application;

public class BaseApplication extends Application {
}
