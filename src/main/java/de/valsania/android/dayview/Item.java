/*
 * Base type for list entries, each reporting a type code: header 0, text 1.
 */
package de.valsania.android.dayview;

public abstract class Item {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TEXT = 1;


    public abstract int getType();

}
