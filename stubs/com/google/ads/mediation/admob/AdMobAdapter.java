// Stand-in for the AdMob mediation adapter class, which names where an AdRequest's extras go.
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
