/*
 * Wraps one Keys.Items topic as a list entry of type TYPE_ITEM, with its icon taken from the key.
 */
package de.valsania.android.info;

import de.valsania.android.objects.DefaultItem;

/**
 * List item for the info list.
 */
public class ItemInfo extends DefaultItem {
    private final Keys.Items key;

    public ItemInfo(Keys.Items key) {
        // No title or icon is passed to the parent. The getIcon override supplies the icon from
        // the key, and the holder reads the title from the key.
        super(null, 0);
        this.key = key;
        this.type = TYPE_ITEM;
    }

    public Keys.Items getKey() {
        return key;
    }

    @Override
    public int getIcon() {
        return key.getIcon();
    }
}
