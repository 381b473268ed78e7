/*
 * List row model holding a title, an icon resource and a type code. The title-only constructor
 * makes a headline and the icon constructor makes a headline with icon; type codes 2 to 8 are
 * never assigned in this class, and the fields are protected so subclasses can set them.
 */
package de.valsania.android.objects;

public class DefaultItem {

    public final static int TYPE_HEADLINE = 0, TYPE_HEADLINE_WITH_ICON = 1, TYPE_ITEM = 2;
    public final static int TYPE_ITEM_SETTING = 3, TYPE_ITEM_COLOR = 4, TYPE_ITEM_TOGGLE = 5,
            TYPE_ITEM_ICON = 6, TYPE_ITEM_MOONPHASE = 7, TYPE_ITEM_RETROGRADE = 8;

    protected int type;
    protected String title;
    protected int icon;

    public DefaultItem(String title) {
        this.title = title;
        type = TYPE_HEADLINE;
    }

    public DefaultItem(String title, int icon) {
        this.title = title;
        this.icon = icon;
        type = TYPE_HEADLINE_WITH_ICON;
    }

    public String getTitle() {
        return title;
    }

    public int getIcon() {
        return icon;
    }

    public int getType() {
        return type;
    }
}
