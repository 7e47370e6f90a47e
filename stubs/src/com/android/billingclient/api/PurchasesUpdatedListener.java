/* Stand-in for Google Play Billing (com.android.billingclient:billing): the end of a billing flow; purchases is null when none was made. */
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
