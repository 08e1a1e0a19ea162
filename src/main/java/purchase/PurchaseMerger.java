/*
 * Folds newly reported purchases into the cached list, then rebuilds one item per app sku.
 * DemoData and the app then turn ownership into edition state.
 */
package purchase;

import com.android.billingclient.api.Purchase;
import com.norritec.inapp.DemoData;
import com.norritec.inapp.IAPData;
import com.norritec.myapp.Myapp;

import java.util.ArrayList;
import java.util.List;

public abstract class PurchaseMerger {
    /**
     * Keeps the union of the cached and the new purchases in the cache, then sets the app's
     * edition and pro flag from the items that they own.
     */
    public static void merge(Myapp app, List<Purchase> cached, List<Purchase> purchases) {
        if (purchases != null) {
            for (Purchase p : purchases) {
                // contains relies on Purchase equality, so a purchase reported twice is stored
                // once. The cached list is changed in place.
                if (!cached.contains(p)) cached.add(p);
            }
        }
        ArrayList<DemoData> items = new ArrayList<>();
        for (String sku : app.getSkus()) {
            DemoData d = new DemoData();
            // Items start unowned, with the sku as title, so any ownership comes from the
            // applyPurchases call below.
            d.iapData = new IAPData(sku, sku, "", false);
            d.enabled = true;
            items.add(d);
        }
        DemoData.applyPurchases(items, cached);
        app.loadDemoData(items);
    }
}
