// Stand-in for Play Billing, which no registry here serves: it answers unpaid (see README).
package com.android.billingclient.api;

public class ProductDetails {
    private final String productId;

    ProductDetails(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    /**
     * Never null here, unlike Play Billing for a product with no one-time offer.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return new OneTimePurchaseOfferDetails();
    }

    public static class OneTimePurchaseOfferDetails {
        /** The stand-in store has one price for every product. */
        public String getFormattedPrice() {
            return "$0.99";
        }
    }
}
