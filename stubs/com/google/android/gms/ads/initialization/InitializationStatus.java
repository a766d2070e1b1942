// Stand-in for the Google Mobile Ads SDK: serves no ad, makes no network call.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
