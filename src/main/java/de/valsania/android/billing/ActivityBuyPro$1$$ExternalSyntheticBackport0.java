/*
 * Declares an empty final class in the billing package with no members.
 */
package de.valsania.android.billing;

public final class ActivityBuyPro$1$$ExternalSyntheticBackport0 {
}
