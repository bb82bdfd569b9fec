package com.brinedor.ad;

import android.content.Context;

// Stand-in for the house-ad (API wall) server client: ad services are not rebuilt and there is no
// ad server here. Every request is answered at once with "no ad" (OnApiWallFalied); nothing is sent.
public class FApiWallHelpr {
    public interface FApiWallLisenter {
        void OnApiWallLoaded(String json);

        void OnApiWallFalied();
    }

    private static final FApiWallHelpr INSTANCE = new FApiWallHelpr();

    public static FApiWallHelpr shareInstance() {
        return INSTANCE;
    }

    public void requestAd(Context context, FApiWallLisenter lisenter) {
        if (lisenter != null) {
            lisenter.OnApiWallFalied();
        }
    }
}
