// Stand-in for the ad service's request: it carries the app's targeting hints and sends nothing.
package com.google.ads;

public class AdRequest {

    public enum Gender { FEMALE }

    /**
     * Keeps nothing, unlike the real request.
     */
    public void setNetworkExtras(Object extras) {
    }

    public void setGender(Gender gender) {
    }
}
