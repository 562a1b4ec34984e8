// Stand-in for the ad SDK's ad description, which is not served.
package com.yifants.ads.model;

public class AdBase {
    public String type;
    public String page;
    public String name;
    public String adId;
}
