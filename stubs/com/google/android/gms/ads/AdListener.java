// Plain stand-in for the Mobile Ads AdListener: callbacks of an AdView, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdLeftApplication() {
    }
}
