package com.appsflyer.adx;

// Stand-in for the ad SDK's ad descriptor handed to OnAdViewListener (the SDK is not served by any registry).
public class Ad {
    public final String network;
    public final String placementId;

    public Ad(String network, String placementId) {
        this.network = network;
        this.placementId = placementId;
    }
}
