package com.norritec.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.norritec.myapp.Myapp;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import purchase.PurchaseCache;
import purchase.PurchaseMerger;

@RunWith(RobolectricTestRunner.class)
public class DemoDataTest {
    static ArrayList<DemoData> items(Myapp app) {
        ArrayList<DemoData> list = new ArrayList<>();
        for (String sku : app.getSkus()) {
            DemoData d = new DemoData();
            d.iapData = new IAPData(sku, sku, "", false);
            list.add(d);
        }
        return list;
    }

    @After
    public void tearDown() {
        BillingClient.clearOwnedPurchases();
        PurchaseCache.load().clear();
    }

    @Test
    public void pricesAndPurchasesFromBillingMarkTheItems() {
        Myapp app = (Myapp) RuntimeEnvironment.getApplication();
        ArrayList<DemoData> items = items(app);
        BillingClient.registerOwnedPurchase("sku_gsensor_lite_to_pro");
        BillingClient client = BillingClient.newBuilder(app).build();
        List<ProductDetails> details = new ArrayList<>();
        List<Purchase> purchases = new ArrayList<>();
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                .setProductList(DemoData.getProductList(items)).build();
        client.queryProductDetailsAsync(params, (r, list) -> details.addAll(list));
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().build(), (r, list) -> purchases.addAll(list));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, details.size());
        assertNull(DemoData.findProductDetails("other", details));
        DemoData.applyProductDetails(details, items);
        assertFalse(items.get(1).iapData.price.isEmpty());
        assertEquals(0, DemoData.getEdition(items));
        assertEquals("", DemoData.getStatusString(items));

        DemoData.applyPurchases(items, purchases);
        assertTrue(items.get(0).iapData.purchased);
        assertFalse(items.get(1).iapData.purchased);
        assertEquals(1, DemoData.getEdition(items));
        assertEquals("Pro", DemoData.getStatusString(items));

        PurchaseMerger.merge(app, PurchaseCache.load(), purchases);
        assertFalse(app.isFree());
        assertEquals("Pro", app.getEditionName());
        assertFalse(app.isProUnlocked());
    }

    @Test
    public void nothingIsOwnedWithoutAPurchase() {
        Myapp app = (Myapp) RuntimeEnvironment.getApplication();
        PurchaseMerger.merge(app, PurchaseCache.load(), new ArrayList<>());
        assertTrue(app.isFree());
        assertFalse(app.isProUnlocked());
    }
}
