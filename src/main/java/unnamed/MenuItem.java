/*
 * A plain holder for an item id, title and icon. icon has no setter and is never assigned, so
 * getIcon returns null.
 */
package unnamed;

import android.graphics.drawable.Drawable;

public class MenuItem {
    private int itemId;
    private String title;
    private Drawable icon;

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getItemId() {
        return itemId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public Drawable getIcon() {
        return icon;
    }
}
