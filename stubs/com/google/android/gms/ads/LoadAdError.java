// Stand-in for the mobile ads SDK, which is not served here: no network, no real ads. See README.md.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
