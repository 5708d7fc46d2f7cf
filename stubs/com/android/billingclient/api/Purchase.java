// Stand-in for the store's purchase: b() the state (1 purchased), c() the token, e() acknowledged.
package com.android.billingclient.api;

public class Purchase {

    private final String token;

    Purchase(String token) {
        this.token = token;
    }

    /**
     * Fixed at 1 here; real purchases may also be pending.
     */
    public int b() {
        return 1;
    }

    public String c() {
        return token;
    }

    public boolean e() {
        return false;
    }
}
