// Stand-in for the ad service's banner sizes: only the size the app asks for.
package com.google.ads;

public final class AdSize {

    /**
     * Carries no dimensions, unlike the real banner.
     */
    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
