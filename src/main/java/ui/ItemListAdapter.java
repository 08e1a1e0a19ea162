/*
 * Adapts menu rows to the platform's single-text list layout, whose text view ArrayAdapter fills
 * from each ListItem's toString.
 */
package ui;

import android.app.Activity;
import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * Shows each item's title in a plain list row.
 */
public class ItemListAdapter extends ArrayAdapter<ListItem> {
    public ItemListAdapter(Context context, Activity activity, List<ListItem> items) {
        super(context, android.R.layout.simple_list_item_1, items);
    }
}
