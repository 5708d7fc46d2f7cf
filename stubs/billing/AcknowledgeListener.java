// Stand-in for the store's acknowledge callback.
package billing;

import com.android.billingclient.api.BillingResult;

public interface AcknowledgeListener {
    void onAcknowledged(BillingResult billingResult);
}
