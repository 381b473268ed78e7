/*
 * A list entry that stores one category string and reports its row type as TYPE_HEADER, so
 * adapters can draw it as a header.
 */
package de.valsania.android.dayview;

public class ItemCategory extends Item {
    private final String category;
    public ItemCategory(String category) {
        this.category = category;
    }

    public String getCategory() {
        return category;
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }
}
