// Stand-in for the ad service's mediation extras: it takes the targeting hint and sends nothing.
package com.google.ads.mediation.millennial;

public class MillennialAdapterExtras {

    /**
     * Discards the income, unlike the real extras.
     */
    public void setIncomeInUsDollars(int income) {
    }
}
