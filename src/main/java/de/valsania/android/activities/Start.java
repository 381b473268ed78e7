/*
 * Acts as the launch screen. It resets the tier to LITE, copies asset files, applies the chosen
 * language and records whether an update step ran. If no language has been stored yet, it opens
 * the language settings and ends. Otherwise it connects a Play Billing client and schedules
 * ActivityMain after one second, without waiting for billing. The billing callbacks query active
 * subscriptions, verify signatures and store results through PurchasePreferences, or fall back to
 * stored values when billing is unavailable. They write the outcome into the static
 * Constants.VERSION and Constants.VERSION_CHECKED, which other screens read.
 */
package de.valsania.android.activities;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.QueryPurchasesParams;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.billing.PurchasePreferences;
import de.valsania.android.billing.PurchaseSecurity;
import de.valsania.android.calculations.CopyAssetfiles;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.settings.ActivitySettingsDetail;
import de.valsania.android.settings.Keys;
import de.valsania.android.update.Version;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Start extends AppCompatActivity  {
    /**
     * Assigned only in the branch where a language is already stored.
     */
    private BillingClient billingClient;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every launch starts from LITE, so the tier becomes pro only when this run's billing or
        // stored data says so. A recreate() after acknowledging a purchase reruns this line and
        // the whole check.
        Constants.VERSION = Constants.TYPE.LITE;
        Constants.VERSION_CHECKED = ActivityMain.DEBUG;
        new CopyAssetfiles(this).copy();
        setContentView(R.layout.activity_start);
        // Applies the language configuration to this activity's resources before any text is
        // shown; null metrics leave the current display metrics in place.
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);
        // Runs on every launch. The result goes to startValsaNia, which forwards it to
        // ActivityMain only when it is false.
        boolean updateDone = new Version(this).writeUpdate();

        // First run: with no stored language, the language settings screen opens instead.
        // NO_HISTORY keeps that screen off the back stack and finish() removes Start, so this
        // branch starts neither billing nor ActivityMain.
        if (!PreferenceManager.getDefaultSharedPreferences(this).contains(Keys.KEY.language.getPrefKey())) {
            Intent intent = new Intent(this, ActivitySettingsDetail.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            intent.putExtra("settings_key", R.string.language);
            startActivity(intent);
            finish();
        } else {
            // Listener for purchase updates. On OK the passed list is only logged, and the
            // decision comes from a fresh subscription query. Found purchases go to
            // handlePurchases, while an empty result clears the stored subscription and sets LITE.
            // Any other response code only logs and leaves the tier unchanged.
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener((billingResult, purchases) -> {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            Log.d("Start", "billingResult.getResponseCode() is OK");
                            for (Purchase element : purchases) {
                                Log.d("Start", "element: " + element.getProducts());
                            }
                            billingClient.queryPurchasesAsync(
                                    QueryPurchasesParams.newBuilder()
                                            .setProductType(BillingClient.ProductType.SUBS)
                                            .build(),
                                    (queryResult, purchases_new) -> {
                                        Log.d("Start", "onQueryPurchasesResponse");
                                        if (purchases_new.size() > 0) {
                                            handlePurchases(purchases_new);
                                        } else {
                                            Log.d("Start", "purchases == null || purchases.size() == 0");
                                            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), null, false);
                                            Constants.VERSION_CHECKED = true;
                                            Constants.VERSION = Constants.TYPE.LITE;
                                        }
                                    }
                            );
                        } else {
                            Log.d("Start", "billingResult.getResponseCode() failed: " + billingResult.getResponseCode());
                        }
                    }).build();
            // The connection is asynchronous. A successful setup queries subscriptions, while a
            // failed setup or a later disconnect falls back to stored preferences.
            billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                        initiatePurchases();
                    } else {
                        checkPurchasePreferences();
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    checkPurchasePreferences();
                }
            });
            // Called right after startConnection, so ActivityMain can start before any billing
            // callback has set VERSION; the static fields may still change after that.
            startValsaNia(updateDone);
        }
    }

    /**
     * Decides the tier from stored values when billing is unavailable. A non-subscriber, or a
     * subscriber whose subscription has expired, gets LITE. An unexpired stored SKU equal to the
     * half-year id gives PRO_HALF_YEAR, the one-year id gives PRO_ONE_YEAR, and anything else
     * gives LITE. VERSION_CHECKED becomes true on each branch.
     */
    private void checkPurchasePreferences() {
        Log.d("Start", "version still not checked look up preferences");
        boolean isSubscriber = PurchasePreferences.getSubscribeValueFromPref(getApplicationContext());
        if (isSubscriber) {
            boolean isExpired = PurchasePreferences.isExpired(getApplicationContext());
            if (isExpired) {
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.LITE;
            } else {
                Constants.VERSION_CHECKED = true;
                String sku = PurchasePreferences.getSubscribedVersion(getApplicationContext());
                if (sku.equals(Constants.VALSANIA_ABO_HALFYEAR)) {
                    Constants.VERSION = Constants.TYPE.PRO_HALF_YEAR;
                } else if (sku.equals(Constants.VALSANIA_ABO_ONEYEAR)) {
                    Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
                } else {
                    Constants.VERSION = Constants.TYPE.LITE;
                }
            }
        } else {
            Constants.VERSION_CHECKED = true;
            Constants.VERSION = Constants.TYPE.LITE;
        }
    }
    /**
     * Queries subscriptions only when the device supports them. If the feature check fails it only
     * logs, so VERSION keeps LITE from onCreate and VERSION_CHECKED keeps its initial value.
     */
    private void initiatePurchases() {
        BillingResult result = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d("Start", "initiatePurchases billingResult.getResponseCode() is OK");
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    (result_, purchases) -> {
                        Log.d("Start", "initiatePurchases onQueryPurchasesResponse");
                        // An empty list means no active subscription: the stored flag is cleared
                        // and the tier drops to LITE.
                        if (purchases.size() > 0) {
                            handlePurchases(purchases);
                        } else {
                            Log.d("Start", "initiatePurchases purchases == null || purchases.size() == 0");
                            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), null, false);
                            Constants.VERSION_CHECKED = true;
                            Constants.VERSION = Constants.TYPE.LITE;
                        }
                    }
            );
        } else {
            Log.d("Start", "initiatePurchases billingResult.getResponseCode() failed: " + result.getResponseCode());
        }
    }

    /**
     * Applies one purchase whose product matched conditionVersion. A PURCHASED purchase is first
     * stored as subscribed, then stored as not subscribed if its signature fails. A valid,
     * unacknowledged purchase is acknowledged and the tier is set at once; recreate() follows only
     * when the acknowledgement returns OK. An already acknowledged purchase changes the tier and
     * recreates only if the stored flag reads false. PENDING and UNSPECIFIED_STATE store false and
     * set LITE.
     */
    void handlePurchase(Purchase purchase, Constants.TYPE conditionVersion) {
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchase, true);
            if (!PurchaseSecurity.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature())) {
                PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchase, false);
            } else if (!purchase.isAcknowledged()) {
                // recreate() runs onCreate again, which resets VERSION to LITE and repeats the
                // billing check with the purchase now acknowledged.
                AcknowledgePurchaseResponseListener listener = result -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        recreate();
                    }
                };
                AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = conditionVersion;
            } else {
                if (!PurchasePreferences.getSubscribeValueFromPref(getApplicationContext())) {
                    Constants.VERSION_CHECKED = true;
                    Constants.VERSION = conditionVersion;
                    recreate();
                }
            }
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchase, false);
            Constants.VERSION_CHECKED = true;
            Constants.VERSION = Constants.TYPE.LITE;
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchase, false);
            Constants.VERSION_CHECKED = true;
            Constants.VERSION = Constants.TYPE.LITE;
        }
    }

    /**
     * Handles the purchases in list order, and each valid one overwrites VERSION, so the last one
     * decides the tier; a valid half-year purchase followed by a valid unknown product ends in
     * LITE. A purchase with a bad signature is stored as not subscribed and skipped, leaving
     * VERSION untouched.
     */
    private void handlePurchases(List<Purchase>  purchases) {
        Log.d("Start", "handlePurchases");
        for(Purchase purchase:purchases) {
            boolean signValid = PurchaseSecurity.verifyValidSignature(purchase.getOriginalJson(), purchase.getSignature());
            if(!signValid) {
                PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchase, false);
                Log.d("Start", "purchase for "+ purchase.getPackageName() + " is not valid");
                continue;
            }

            // The package name is only a default that productId from the purchase JSON replaces.
            // If parsing fails, the package name is compared instead. optString returns an empty
            // string when productId is absent, which falls to LITE.
            String product = purchase.getPackageName();
            try {
                JSONObject object = new JSONObject(purchase.getOriginalJson());
                product = object.optString("productId");
                Log.d("Start", "purchased productID: " + product);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The tier is set before handlePurchase, so it holds wherever handlePurchase leaves it
            // alone, as with an already acknowledged purchase.
            if (product.equals(Constants.VALSANIA_ABO_HALFYEAR)) {
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.PRO_HALF_YEAR;
                handlePurchase(purchase, Constants.TYPE.PRO_HALF_YEAR);
            } else if (product.equals(Constants.VALSANIA_ABO_ONEYEAR)) {
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
                handlePurchase(purchase, Constants.TYPE.PRO_ONE_YEAR);
            } else {
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.LITE;
            }
        }
    }

    /**
     * The no-argument Handler binds to the calling thread's Looper, here the main thread, so the
     * launch runs there after 1000 ms. finish() removes Start, so going back does not return to
     * this screen.
     */
    private void startValsaNia(boolean updateDone) {
        int SPLASH_TIME_OUT = 1000;
        new Handler().postDelayed(() -> {
            Intent mainIntent = new Intent(Start.this, ActivityMain.class);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The extra is added only when no update ran, so ActivityMain finds it present only
            // with the value false.
            if (!updateDone)
                mainIntent.putExtra("updateDone", updateDone);
            Start.this.startActivity(mainIntent);
            Start.this.finish();
        }, SPLASH_TIME_OUT);
    }

    /**
     * Returning false keeps any options menu from being shown on this screen.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return false;
    }

}
