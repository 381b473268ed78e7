package de.valsania.android.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.Purchase;

import de.valsania.android.Constants;

import org.joda.time.DateTime;

/**
 * The saved subscription state in Constants.PREF_FILE, used when the store cannot be asked.
 */
public class PurchasePreferences {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(Constants.PREF_FILE, Context.MODE_PRIVATE);
    }

    public static boolean getSubscribeValueFromPref(Context context) {
        return getPrefs(context).getBoolean(Constants.SUBSCRIBE_KEY, false);
    }

    /**
     * The product id of the saved purchase, or "" when none is saved.
     */
    public static String getSubscribedVersion(Context context) {
        return getPrefs(context).getString(Constants.SUBSCRIBE_SKU, "");
    }

    /**
     * True when no expiry is saved or it has passed.
     */
    public static boolean isExpired(Context context) {
        return getPrefs(context).getLong(Constants.SUBSCRIBE_EXPIRATION, 0) < System.currentTimeMillis();
    }

    /**
     * Saves the flag and, for a purchase, its product, token, date and expiry (purchase time plus
     * six or twelve months). A null purchase keeps the saved details.
     */
    public static void saveSubscribeValueToPref(Context context, Purchase purchase, boolean value) {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        editor.putBoolean(Constants.SUBSCRIBE_KEY, value);
        if (purchase != null) {
            String sku = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
            int months = sku.equals(Constants.VALSANIA_ABO_HALFYEAR) ? 6 : 12;
            editor.putString(Constants.SUBSCRIBE_SKU, sku);
            editor.putString(Constants.SUBSCRIBE_TOKEN, purchase.getPurchaseToken());
            editor.putLong(Constants.SUBSCRIBE_DATE, purchase.getPurchaseTime());
            editor.putLong(Constants.SUBSCRIBE_EXPIRATION, new DateTime(purchase.getPurchaseTime()).plusMonths(months).getMillis());
        }
        editor.apply();
    }
}
