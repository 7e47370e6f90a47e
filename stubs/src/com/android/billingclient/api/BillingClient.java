/* Stand-in for Google Play Billing (com.android.billingclient:billing): the client, with no Play service behind it.
 * It connects at once and answers a product query with the products asked for that its catalog (this app's products,
 * as a Play Console would hold them) has under the type asked for. Nothing is ever paid: a billing flow
 * ends USER_CANCELED with no purchase unless a test has paid for that product with setTestPurchase; then the flow ends OK
 * with that purchase, which stays owned (queryPurchasesAsync returns it) until consumed. setTestOwnedPurchase puts a
 * purchase bought earlier in place. All answers arrive on the main thread. Every purchase token handed out is kept, so that
 * the backend stand-in, in the same process, validates only tokens this stand-in issued (issued). */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /** The app's products and their types: the coin packs are one-time products, the plans subscriptions. */
    private static final Map<String, String> CATALOG = new HashMap<>();

    static {
        for (String coins : new String[]{"coins_100", "coins_500", "coins_1500", "coins_3500", "coins_8500"}) {
            CATALOG.put(coins, ProductType.INAPP);
        }
        for (String plan : new String[]{"sub_1_month", "sub_3_months", "sub_6_months"}) {
            CATALOG.put(plan, ProductType.SUBS);
        }
    }

    /** Product id to purchase token, for products a test has paid for and no billing flow has bought yet. */
    private static final Map<String, String> PAID = new HashMap<>();
    /** Bought and not consumed, shared by every client of the process as the account's purchases are. */
    private static final List<Purchase> OWNED = new ArrayList<>();
    private static int purchaseCount;
    /** Every purchase token handed out in this process, kept when the purchases are cleared. */
    private static final List<String> ISSUED = new ArrayList<>();

    private final String packageName;
    private final PurchasesUpdatedListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.packageName = context.getPackageName();
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /** Purchases here are never pending, so there is nothing to enable. */
        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /** For tests only: pays for productId, so the next billing flow for it buys it. Returns the purchase token. */
    public static String setTestPurchase(String productId) {
        synchronized (OWNED) {
            String token = newToken(productId);
            PAID.put(productId, token);
            return token;
        }
    }

    /** For tests only: a purchase of productId bought earlier under obfuscatedAccountId (null: none), not yet acknowledged
     * or consumed. Returns its purchase token. */
    public static String setTestOwnedPurchase(String productId, String productType, String obfuscatedAccountId) {
        synchronized (OWNED) {
            String token = newToken(productId);
            OWNED.add(new Purchase(productId, productType, token, obfuscatedAccountId, null, false));
            return token;
        }
    }

    /** For tests only: forgets every paid and owned purchase. */
    public static void clearTestPurchases() {
        synchronized (OWNED) {
            PAID.clear();
            OWNED.clear();
        }
    }

    private static String newToken(String productId) {
        String token = "purchase-" + (++purchaseCount) + "-" + productId;
        ISSUED.add(token);
        return token;
    }

    /** For the backend stand-in: whether this stand-in handed out purchaseToken. */
    public static boolean issued(String purchaseToken) {
        synchronized (OWNED) {
            return ISSUED.contains(purchaseToken);
        }
    }

    private static Purchase owned(String productId, String token) {
        for (Purchase p : OWNED) {
            if (p.productId.equals(productId) || p.purchaseToken.equals(token)) {
                return p;
            }
        }
        return null;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> list = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            if (product.productType.equals(CATALOG.get(product.productId))) {
                list.add(new ProductDetails(product.productId, product.productType));
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    /** Buys the first product of params; the outcome arrives through the client's PurchasesUpdatedListener. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        String productId = details.getProductId();
        int code;
        List<Purchase> bought = null;
        synchronized (OWNED) {
            if (owned(productId, null) != null) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else if (PAID.containsKey(productId)) {
                Purchase purchase = new Purchase(productId, details.getProductType(), PAID.remove(productId),
                        params.obfuscatedAccountId, null, false);
                OWNED.add(purchase);
                bought = Collections.singletonList(purchase.copy(packageName));
                code = BillingResponseCode.OK;
            } else {
                code = BillingResponseCode.USER_CANCELED;
            }
        }
        List<Purchase> purchases = bought;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onPurchasesUpdated(new BillingResult(code), purchases);
            }
        });
        return new BillingResult(BillingResponseCode.OK);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> list = new ArrayList<>();
        synchronized (OWNED) {
            for (Purchase p : OWNED) {
                if (p.productType.equals(params.productType)) {
                    list.add(p.copy(packageName));
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), list);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        boolean consumed;
        synchronized (OWNED) {
            consumed = OWNED.remove(owned(null, params.purchaseToken));
        }
        int code = consumed ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onConsumeResponse(new BillingResult(code), params.purchaseToken);
            }
        });
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase;
        synchronized (OWNED) {
            purchase = owned(null, params.purchaseToken);
            if (purchase != null) {
                purchase.acknowledged = true;
            }
        }
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onAcknowledgePurchaseResponse(new BillingResult(code));
            }
        });
    }
}
