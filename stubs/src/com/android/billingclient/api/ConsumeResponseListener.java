/* Stand-in for Google Play Billing (com.android.billingclient:billing): result of BillingClient.consumeAsync. */
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
