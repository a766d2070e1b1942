// Stand-in for the Google Mobile Ads SDK: serves no ad, makes no network call.
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
