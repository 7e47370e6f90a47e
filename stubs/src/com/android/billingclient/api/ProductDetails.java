/* Stand-in for Google Play Billing (com.android.billingclient:billing): a product a query asked for.
 * A subscription has one offer with one pricing phase; its price comes from the first number in the product id, n (1 when
 * there is none): n dollars less one cent, so "sub_3_months" costs $2.99. One-time products carry no subscription offer. */
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProductDetails {
    private final String productId;
    private final String productType;
    private final List<SubscriptionOfferDetails> subscriptionOfferDetails;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        if (BillingClient.ProductType.SUBS.equals(productType)) {
            Matcher m = Pattern.compile("\\d+").matcher(productId);
            long n = m.find() ? Long.parseLong(m.group()) : 1;
            // The price is worked out from the id here rather than set in Play Console: n*100-1
            // cents at 10,000 micros a cent, so sub_6_months gives 599 cents, or 5,990,000 micros.
            subscriptionOfferDetails = Collections.singletonList(
                    new SubscriptionOfferDetails(productId + ":offer", new PricingPhase((n * 100 - 1) * 10_000)));
        } else {
            subscriptionOfferDetails = null;
        }
    }

    public String getProductId() {
        return productId;
    }

    String getProductType() {
        return productType;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return subscriptionOfferDetails;
    }

    public static final class SubscriptionOfferDetails {
        private final String offerToken;
        private final PricingPhases pricingPhases;

        SubscriptionOfferDetails(String offerToken, PricingPhase phase) {
            this.offerToken = offerToken;
            this.pricingPhases = new PricingPhases(Collections.singletonList(phase));
        }

        public String getOfferToken() {
            return offerToken;
        }

        public PricingPhases getPricingPhases() {
            return pricingPhases;
        }
    }

    public static final class PricingPhases {
        private final List<PricingPhase> pricingPhaseList;

        PricingPhases(List<PricingPhase> pricingPhaseList) {
            this.pricingPhaseList = pricingPhaseList;
        }

        public List<PricingPhase> getPricingPhaseList() {
            return pricingPhaseList;
        }
    }

    public static final class PricingPhase {
        private final long priceAmountMicros;

        PricingPhase(long priceAmountMicros) {
            this.priceAmountMicros = priceAmountMicros;
        }

        public long getPriceAmountMicros() {
            return priceAmountMicros;
        }

        public String getFormattedPrice() {
            // Always US dollars in US format here, while the library formats the price in the
            // product's own currency.
            return String.format(Locale.US, "$%.2f", priceAmountMicros / 1_000_000d);
        }
    }
}
