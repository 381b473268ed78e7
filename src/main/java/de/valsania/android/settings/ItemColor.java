/*
 * Color list entry that pairs a COLOR_KEY with a packed ARGB int, also passed to DefaultItem, and
 * can split that int into its four 0–255 channels.
 */
package de.valsania.android.settings;

import de.valsania.android.objects.DefaultItem;

public class ItemColor extends DefaultItem {
    private final Keys.COLOR_KEY key;
    private final int color;

    public ItemColor(Keys.COLOR_KEY key, String title, int color) {
        super(title, color);
        this.key = key;
        this.color = color;
    }

    public int[] getColorAsARGB() {
        // Order is alpha, red, green, blue; 0xFF336699 gives {255, 51, 102, 153}, and the 0xFF
        // mask drops the sign bits that >> copies in for opaque colors.
        int[] colorArgb = new int[4];
        colorArgb[0] = (color >> 24) & 0xFF;
        colorArgb[1] = (color >> 16) & 0xFF;
        colorArgb[2] = (color >> 8) & 0xFF;
        colorArgb[3] = color & 0xFF;
        return colorArgb;
    }

    public Keys.COLOR_KEY getKey() {
        return key;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getColor() {
        return color;
    }

    @Override
    public int getType() {
        return TYPE_ITEM_COLOR;
    }
}
