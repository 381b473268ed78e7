/*
 * Holds a value range and a description for it.
 */
package de.valsania.android.biorhythm;

public class BioText {
    private final int minvalue;
    private final int maxvalue;
    private final String desc;

    public BioText(int minvalue, int maxvalue, String desc) {
        this.maxvalue = maxvalue;
        this.minvalue = minvalue;
        this.desc = desc;
    }

    public int getMinvalue() {
        return minvalue;
    }

    public int getMaxvalue() {
        return maxvalue;
    }

    public String getDesc() {
        // A null description is returned as an empty string.
        return desc == null ? "" : desc;
    }
}
