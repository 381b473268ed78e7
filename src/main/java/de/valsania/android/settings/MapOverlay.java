/*
 * A class that declares no fields, constructors or methods.
 */
package de.valsania.android.settings;

public class MapOverlay {
}
