/*
 * Keeps one shared static purchase list. load hands out that same list, so an add or clear by any
 * caller is seen by all callers.
 */
package purchase;

import com.android.billingclient.api.Purchase;

import java.util.ArrayList;

/**
 * The owned purchases that billing has reported while the app runs.
 */
public abstract class PurchaseCache {
    static final ArrayList<Purchase> purchases = new ArrayList<>();

    public static ArrayList<Purchase> load() {
        return purchases;
    }
}
