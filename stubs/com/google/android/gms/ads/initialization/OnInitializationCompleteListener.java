/* Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt here): start callback. */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
