// Stand-in for Play Billing, which no registry here serves: it answers unpaid (see README).
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    /**
     * Holds only a code here, whereas Play Billing's result also carries a debug message.
     */
    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
