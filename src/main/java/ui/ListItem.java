/*
 * Carries one menu row's data as public fields set by the constructor. toString returns the title,
 * which list adapters show as the row text.
 */
package ui;

import android.graphics.drawable.Drawable;

/**
 * A row of a menu list: its id, its title, the asset it opens, and an icon.
 */
public class ListItem {
    public int id;
    public String title;
    public String asset;
    public Drawable icon;

    public ListItem(int id, String title, String asset, Drawable icon) {
        this.id = id;
        this.title = title;
        this.asset = asset;
        this.icon = icon;
    }

    @Override
    public String toString() {
        return title;
    }
}
