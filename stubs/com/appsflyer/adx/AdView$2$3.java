package com.appsflyer.adx;

import com.appsflyer.adx.utils.InternalAdListerner;

// Stand-in for the ad SDK's anonymous listener AdView$2$3, which AdView.ResponseHandler (once AdView$2) names but the first commit lacks:
// when one network adapter fails, the next one in the chain shows its ad.
class AdView$2$3 implements InternalAdListerner {
    final AdView.ResponseHandler owner;
    final BaseAd next;

    AdView$2$3(AdView.ResponseHandler owner, BaseAd next) {
        this.owner = owner;
        this.next = next;
    }

    @Override
    public void onFalse() {
        if (next != null) {
            next.showAd();
        }
    }

    @Override
    public void onClick() {
    }

    @Override
    public void onShow() {
    }
}
