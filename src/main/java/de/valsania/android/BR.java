package de.valsania.android;

/**
 * A utility class that is used to map between layout variable ids and field name during data binding.
 */
public class BR {
    public static final int _all = 0;
}
