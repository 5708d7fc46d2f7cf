// Stand-in for the store's billing result: b() is the response code (0 ok, 1 cancelled, 7 owned).
package com.android.billingclient.api;

public class BillingResult {

    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int b() {
        return responseCode;
    }
}
