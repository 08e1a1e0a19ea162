/*
 * Wraps each in-app product as an IAPData entry and moves billing results onto it. getProductList
 * turns the entries into a product-details query, applyProductDetails copies the returned prices
 * back, and applyPurchases marks owned items. getEdition and getStatusString then read ownership
 * from the first entry. All methods change the caller's list in place and keep no state of their
 * own.
 */
package com.norritec.inapp;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;

import java.util.ArrayList;
import java.util.List;

/**
 * An in-app item as the screens list it. Index 0 of a list is the lite-to-pro item, index 1 the
 * chart item.
 */
public class DemoData {
    public IAPData iapData;
    public boolean enabled;

    /**
     * Marks owned each item that a purchased (not pending) purchase names.
     */
    public static void applyPurchases(List<DemoData> items, List<Purchase> purchases) {
        if (purchases == null) return;
        for (DemoData item : items) {
            for (Purchase purchase : purchases) {
                // Pending purchases are skipped, so an item becomes owned only in the PURCHASED
                // state. A purchase never clears an owned flag here.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED
                        && purchase.getProducts().contains(item.iapData.sku)) {
                    item.iapData.purchased = true;
                }
            }
        }
    }

    /**
     * Copies each product's formatted price onto the item with its sku.
     */
    public static void applyProductDetails(List<ProductDetails> details, List<DemoData> items) {
        for (DemoData item : items) {
            ProductDetails p = findProductDetails(item.iapData.sku, details);
            // Only one-time offers carry a price here; products without such details keep their
            // earlier price.
            if (p != null && p.getOneTimePurchaseOfferDetails() != null) {
                item.iapData.price = p.getOneTimePurchaseOfferDetails().getFormattedPrice();
            }
        }
    }

    /**
     * 1 when the lite-to-pro item is owned, else 0.
     */
    public static int getEdition(List<DemoData> items) {
        // An empty list counts as the free edition.
        if (!items.isEmpty() && items.get(0).iapData.purchased) return 1;
        return 0;
    }

    /**
     * The edition's name, as Myapp.getEditionName gives it.
     */
    public static String getStatusString(List<DemoData> items) {
        return getEdition(items) == 1 ? "Pro" : "";
    }

    public static List<QueryProductDetailsParams.Product> getProductList(List<DemoData> items) {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (DemoData item : items) {
            // Entries without IAPData or with an empty sku are left out of the query.
            if (item.iapData == null || item.iapData.sku.length() == 0) continue;
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(item.iapData.sku)
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build());
        }
        return products;
    }

    public static ProductDetails findProductDetails(String sku, List<ProductDetails> details) {
        for (ProductDetails p : details) {
            // Returns the first exact id match, or null, which applyProductDetails treats as no
            // price.
            if (p.getProductId().equals(sku)) return p;
        }
        return null;
    }
}
