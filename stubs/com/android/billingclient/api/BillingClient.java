// Stand-in for the store's billing client. It connects (code 0), returns details for the product
// ids asked for, and answers every purchase flow as not paid (1, cancelled, no purchase). Only a
// test's own call to answerNextFlowForTest may make the next flow report something else: 0 with
// one purchase (state 1, not acknowledged), or 7 (already owned). Acknowledging answers code 0.
// Every answer is posted to the main looper, as the store answers asynchronously.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import billing.AcknowledgeListener;
import billing.AcknowledgeParams;
import billing.BillingConnectionListener;
import billing.PurchaseListener;
import billing.SkuDetailsListener;

public class BillingClient {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static int nextFlowCode = 1;

    private final PurchaseListener listener;
    private boolean ready;

    private BillingClient(PurchaseListener listener) {
        this.listener = listener;
    }

    /** For tests only: the code the next purchase flow answers with (0 purchased, 7 owned). */
    public static void answerNextFlowForTest(int responseCode) {
        nextFlowCode = responseCode;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchaseListener listener;

        public Builder b() {
            return this;
        }

        public Builder setListener(PurchaseListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient a() {
            return new BillingClient(listener);
        }
    }

    public boolean b() {
        return ready;
    }

    public void startConnection(final BillingConnectionListener connectionListener) {
        // Connection always succeeds here with code 0 and never calls onDisconnected, unlike the
        // real client, which can fail or lose its connection.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                connectionListener.onSetupFinished(new BillingResult(0));
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsListener detailsListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<SkuDetails> details = new ArrayList<>();
                // Every id asked for gets details here, while the real client returns only
                // products the store knows.
                for (String sku : params.skus) {
                    details.add(new SkuDetails(sku));
                }
                detailsListener.onSkuDetailsResponse(new BillingResult(0), details);
            }
        });
    }

    public BillingResult launchBillingFlow(Activity activity, final BillingFlowParams params) {
        // No purchase screen appears here; the answer comes only from nextFlowCode, which then
        // falls back to 1.
        final int code = nextFlowCode;
        nextFlowCode = 1;
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                List<Purchase> purchases = code == 0
                        ? Collections.singletonList(new Purchase("token-" + params.skuDetails.sku))
                        : null;
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(0);
    }

    public void acknowledgePurchase(AcknowledgeParams params, final AcknowledgeListener ackListener) {
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                ackListener.onAcknowledged(new BillingResult(0));
            }
        });
    }
}
