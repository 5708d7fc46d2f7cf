// Stand-in for the store's connection callback.
package billing;

import com.android.billingclient.api.BillingResult;

public interface BillingConnectionListener {
    void onSetupFinished(BillingResult billingResult);

    void onDisconnected();
}
