// Stand-in for Play Billing, which no registry here serves: it answers unpaid (see README).
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final String productId;
    private final int state;
    private final boolean acknowledged;

    Purchase(String productId, int state, boolean acknowledged) {
        this.productId = productId;
        this.state = state;
        this.acknowledged = acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    public int getPurchaseState() {
        return state;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getPurchaseToken() {
        // Built from the product id here, whereas Play Billing tokens are opaque strings from the
        // store.
        return "token-" + productId;
    }
}
