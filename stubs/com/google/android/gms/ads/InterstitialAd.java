// Stand-in for the Google Mobile Ads interstitial (the ad service is not rebuilt): only its type is used.
package com.google.android.gms.ads;

public class InterstitialAd {
}
