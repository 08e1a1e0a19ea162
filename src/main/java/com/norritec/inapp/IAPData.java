/*
 * Holds one purchasable item's display text and ownership flag. The price starts empty, and the
 * constructor leaves it empty until a store price is assigned.
 */
package com.norritec.inapp;

/**
 * An in-app item: its title, its store sku, the message shown once bought, the store's price and
 * whether it is owned.
 */
public class IAPData {
    public String title;
    public String sku;
    public String thanksMessage;
    public String price = "";
    public boolean purchased;

    public IAPData(String title, String sku, String thanksMessage, boolean purchased) {
        this.title = title;
        this.sku = sku;
        this.thanksMessage = thanksMessage;
        this.purchased = purchased;
    }
}
