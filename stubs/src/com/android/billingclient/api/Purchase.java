/* Stand-in for Google Play Billing (com.android.billingclient:billing): one bought product, always in the PURCHASED state.
 * Each answer hands out its own copy, as the service does, so acknowledging does not change a copy already handed out. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public final class Purchase {
    public interface PurchaseState {
        int PURCHASED = 1;
    }

    final String productId;
    final String productType;
    final String purchaseToken;
    private final String obfuscatedAccountId;
    private final String packageName;
    boolean acknowledged;

    Purchase(String productId, String productType, String purchaseToken, String obfuscatedAccountId, String packageName,
             boolean acknowledged) {
        this.productId = productId;
        this.productType = productType;
        this.purchaseToken = purchaseToken;
        this.obfuscatedAccountId = obfuscatedAccountId;
        this.packageName = packageName;
        this.acknowledged = acknowledged;
    }

    Purchase copy(String packageName) {
        return new Purchase(productId, productType, purchaseToken, obfuscatedAccountId, packageName, acknowledged);
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public List<String> getSkus() {
        return getProducts();
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    /** Purchases made through BillingFlowParams carry no developer payload. */
    public String getDeveloperPayload() {
        return "";
    }

    /** Null when the purchase was made without an obfuscated account id. */
    public AccountIdentifiers getAccountIdentifiers() {
        return obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getPackageName() {
        return packageName;
    }
}
