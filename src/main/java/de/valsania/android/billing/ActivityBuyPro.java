/*
 * Shows a store screen for two subscription products and works out which app tier applies: lite,
 * half-year pro or one-year pro. The activity builds a BillingClient and connects. It loads
 * product details to fill the price views, and queries owned subscriptions from the connection
 * callback, layout setup, onCreate and pull-to-refresh. Purchase lists from setup, refresh and the
 * purchase listener go to handlePurchases, which sets the static Constants.VERSION and
 * VERSION_CHECKED. handlePurchase then verifies and acknowledges each bought item and refreshes
 * the status view on the UI thread. Clicking a price button launches the billing flow for the
 * ProductDetails stored in that button's tag.
 */
package de.valsania.android.billing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.common.collect.ImmutableList;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.activities.Start;
import de.valsania.android.calculations.Enums;

import java.text.DateFormat;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBuyPro extends AppCompatActivity implements View.OnClickListener {

    /**
     * Created once in onCreate and shared by every query, acknowledgement and billing-flow launch;
     * its listener is purchaseUpdateListener, so launchBillingFlow results arrive there.
     */
    private BillingClient billingClient;
    /**
     * Last purchase handled in the PURCHASED state, reset to null for pending or unspecified
     * purchases; updatePurchaseView reads it to pick the product label and renewal text.
     */
    private Purchase purchase;

    private static final String TAG = "ActivityBuyPro";

    /**
     * Receives the outcome of launchBillingFlow. Only an OK code with a non-null list changes the
     * tier; cancellation only logs, and an already-owned item or any other code shows a short
     * toast without changing state.
     */
    PurchasesUpdatedListener purchaseUpdateListener = (billingResult, list) -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && list != null) {
            Log.d(TAG,"Kauf erfolgreich abgeschlossen");
            handlePurchases(list);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            // Handle an error caused by a user cancelling the purchase flow.
            Log.d(TAG,"Benutzer hat den Kaufvorgang abgebrochen");
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Handle an error caused by a already using the item.
            Log.d(TAG,"Benutzer hat den Kaufvorgang abgebrochen");
            Toast.makeText(this, R.string.already_purchased, Toast.LENGTH_SHORT).show();

        } else {
            // Handle any other error codes.
            Log.d(TAG,"Kauf fehlgeschlagen oder anderer Fehler");
            Toast.makeText(this, R.string.purchase_error, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Runs when an acknowledgement finishes; only an OK result moves on to the Start activity, and
     * any other result is ignored.
     */
    AcknowledgePurchaseResponseListener ackPurchase = billingResult -> {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // User has acknowledged
            startActivity(new Intent(this, Start.class));
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before setContent inflates the layout, since a theme applied after inflation does
        // not reach views that already exist.
        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);



        // enablePendingPurchases lets pending purchases be delivered; handlePurchase maps those to
        // lite until they complete.
        billingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases()
                .setListener(this.purchaseUpdateListener)
                .build();

        // The connection is asynchronous; setContent below runs without waiting for it, so the
        // layout appears before product prices are known.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // On a non-OK setup result nothing is queried here and the price views keep their
                // layout defaults.
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    List<QueryProductDetailsParams.Product> products = List.of(
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("valsania.abo.halfyear")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build(),
                            QueryProductDetailsParams.Product.newBuilder()
                                    .setProductId("valsania.abo.oneyear")
                                    .setProductType(BillingClient.ProductType.SUBS)
                                    .build()
                    );
                    QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                            .setProductList(products)
                            .build();

                    // Details for both ids arrive in one callback; each is matched
                    // case-insensitively to its id, and any detail matching neither id is skipped.
                    billingClient.queryProductDetailsAsync(params, (billingResult1, productDetailsList) -> {
                        for (ProductDetails productDetails : productDetailsList) {
                            if (productDetails.getProductId().equalsIgnoreCase("valsania.abo.halfyear")) {
                                // View updates are posted to the main thread because this callback
                                // need not run on it.
                                runOnUiThread(() -> updateHalfYearProductsView(productDetails));
                            } else if (productDetails.getProductId().equalsIgnoreCase("valsania.abo.oneyear")) {
                                runOnUiThread(() -> updateFullYearProductsView(productDetails));
                            }
                        }
                    });
                    // Owned subscriptions are checked right after the details query is sent,
                    // without waiting for that query to return.
                    initiatePurchases();
                } // The BillingClient is ready. You can query purchases here.
            }
            @Override
            public void onBillingServiceDisconnected() {
                // Only a toast is shown; no reconnect is attempted here.
                Toast.makeText(getApplicationContext(), R.string.no_connection, Toast.LENGTH_SHORT).show();
            }
        });
        setContent();
        // This query only logs the owned subscriptions and leaves the tier unchanged.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, purchases) -> {
                    Log.d(TAG, "onCreate");
                    Log.d(TAG, "billingClient.queryPurchasesAsync");
                    Log.d(TAG, "purchases: " + purchases.size());
                    for (Purchase p : purchases) {
                        Log.d(TAG, "purchase: " + p.getProducts());
                    }
                }
        );
    }

    /**
     * Checks that the device supports subscriptions, then queries owned ones. A non-empty list
     * goes to handlePurchases. An empty list stores a null purchase with false and sets the tier
     * to lite, marking the check done. If subscriptions are unsupported, only the response code is
     * logged and the tier is left as it was.
     */
    private void initiatePurchases() {
        BillingResult billingResult = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS);
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            Log.d(TAG, "initiatePurchases billingResult.getResponseCode() is OK");
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    (billingResult1, purchases) -> {
                        Log.d("Start","initiatePurchases onQueryPurchasesResponse");
                        if (purchases.size() > 0) {
                            handlePurchases(purchases);
                        } else{
                            Log.d("Start","initiatePurchases purchases == null || purchases.size() == 0");

                            //if no item is purchased
                            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), null, false);
                            Constants.VERSION_CHECKED = true;
                            Constants.VERSION = Constants.TYPE.LITE;
                        }
                    }
            );
        } else {
            Log.d(TAG, "initiatePurchases billingResult.getResponseCode() failed: " + billingResult.getResponseCode());
        }
    }

    /**
     * Derives the tier from a purchase list. For each purchase the product id is read from its
     * JSON. If parsing fails, the key stays the package name, which matches neither id, so the
     * purchase is skipped. A matching id sets VERSION and passes the purchase with its tier to
     * handlePurchase. If VERSION_CHECKED is still false afterwards, stored preferences decide
     * instead.
     */
    private void handlePurchases(List<Purchase> purchases) {
        for(Purchase purchase:purchases) {

            String key = purchase.getPackageName();
            try {
                JSONObject obj = new JSONObject(purchase.getOriginalJson());
                // optString returns an empty string when productId is absent, so such a purchase
                // also matches neither id.
                key = obj.optString("productId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // At most one of these two checks can match, because a key equals at most one id.
            if(key.equals("valsania.abo.halfyear")){
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.PRO_HALF_YEAR;
                handlePurchase(purchase, Constants.TYPE.PRO_HALF_YEAR);
            }

            if(key.equals("valsania.abo.oneyear")){
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
                handlePurchase(purchase, Constants.TYPE.PRO_ONE_YEAR);
            }
        }

        // Because VERSION_CHECKED is static, a value set by an earlier call or by a matched
        // purchase skips this whole fallback.
        if(!Constants.VERSION_CHECKED){
            boolean isSavedPurchase = PurchasePreferences.getSubscribeValueFromPref(getApplicationContext());
            if(isSavedPurchase){
                boolean isExpired = PurchasePreferences.isExpired(getApplicationContext());
                if(isExpired){
                    //subscription has expired
                    Constants.VERSION_CHECKED = true;
                    Constants.VERSION = Constants.TYPE.LITE;

                } else{
                    // Example: an empty purchase list, a stored flag of true, no expiry and a
                    // stored product equal to the one-year id give PRO_ONE_YEAR; any other stored
                    // string gives LITE.
                    Constants.VERSION_CHECKED = true;
                    String savedProduct = PurchasePreferences.getSubscribedVersion(getApplicationContext());
                    if(savedProduct.equals("valsania.abo.halfyear")){
                        Constants.VERSION = Constants.TYPE.PRO_HALF_YEAR;

                    } else if(savedProduct.equals("valsania.abo.oneyear")){
                        Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;

                    } else {
                        //default
                        Constants.VERSION = Constants.TYPE.LITE;

                    }
                }
            } else {
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.LITE;

            }
        }
    }

    /**
     * Applies one purchase for the given tier according to its state. PURCHASED stores true and
     * checks the signature. An unacknowledged purchase is then acknowledged and the tier is set;
     * an acknowledged one sets the tier only when the stored flag reads false. Either way it
     * becomes the kept purchase. PENDING and UNSPECIFIED_STATE store false, set lite and clear the
     * kept purchase. Every path except a failed signature ends by refreshing the status view.
     */
    void handlePurchase(Purchase purchases, Constants.TYPE type){
        if(purchases.getPurchaseState() == Purchase.PurchaseState.PURCHASED){
            //if item is purchased
            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchases,true);

            // A failed signature check stores false, forces lite and returns before the purchase
            // is kept or the view is refreshed.
            if (!PurchaseSecurity.verifyValidSignature(purchases.getOriginalJson(), purchases.getSignature())) {
                // Invalid purchase
                // show error to user
                Toast.makeText(getApplicationContext(), "Error : invalid Purchase", Toast.LENGTH_SHORT).show();
                // Set to false because it's an invalid purchase.
                PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchases,false);
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.LITE;

                return;
            }
            // The tier is set here as soon as the acknowledgement is sent, not in ackPurchase,
            // which only navigates on success.
            if (!purchases.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchases.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = type;

            } else {
                boolean isSubscribe = PurchasePreferences.getSubscribeValueFromPref(getApplicationContext());
                if(!isSubscribe){
                    Constants.VERSION_CHECKED = true;
                    Constants.VERSION = type;
                }
            }
            // Kept for updatePurchaseView, which reads its product id and auto-renew flag.
            this.purchase = purchases;
        }
        else if(purchases.getPurchaseState() == Purchase.PurchaseState.PENDING){
            //if purchase is pending

            Log.d(TAG, "getPurchaseState: PENDING");

            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchases,false);
            Constants.VERSION_CHECKED = true;
            Constants.VERSION = Constants.TYPE.LITE;
            this.purchase = null;
        } else if(purchases.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE){
            Log.d(TAG, "getPurchaseState: UNSPECIFIED_STATE");
            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchases,false);
            Constants.VERSION_CHECKED = true;
            Constants.VERSION = Constants.TYPE.LITE;
            this.purchase = null;
        }
        // Posted to the main thread because the billing callbacks that reach this method need not
        // run on it.
        runOnUiThread(this::updatePurchaseView);
    }


    /**
     * Inflates the store layout, sets the background, and wires pull-to-refresh, the feature list
     * and the subscription-management link. It then starts a query whose result goes through
     * handlePurchases to update the tier and status view.
     */
    private void setContent(){
        setContentView(R.layout.activity_buy_valsania);

        TextView toolbarTextView = findViewById(R.id.toolbarTxt);
        toolbarTextView.setText(R.string.inapp_store);

        // For the dark and light themes ActivityMain.BACKGROUND is applied as a drawable resource;
        // for any other theme it is applied as a color value.
        if(Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            findViewById(R.id.elementBackground).setBackgroundResource(ActivityMain.BACKGROUND);
        } else {
            findViewById(R.id.elementBackground).setBackgroundColor(ActivityMain.BACKGROUND);
        }
        final SwipeRefreshLayout pullToRefresh = findViewById(R.id.swipe_container);
        // A refresh re-queries subscriptions and stops the spinner only after handlePurchases has
        // run on the result.
        pullToRefresh.setOnRefreshListener(() -> {
            Log.d(TAG,"SwipeRefreshLayout");
            billingClient.queryPurchasesAsync(
                    QueryPurchasesParams.newBuilder()
                            .setProductType(BillingClient.ProductType.SUBS)
                            .build(),
                    (billingResult, purchases) -> {
                        handlePurchases(purchases);
                        pullToRefresh.setRefreshing(false);

                    }
            );
        });
        RecyclerView recyclerView_features = findViewById(R.id.recyclerViewFeatures);
        // Vertical scrolling is turned off in the layout manager and nested scrolling is disabled,
        // so the surrounding NestedScrollView, not the list, scrolls the page.
        recyclerView_features.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        recyclerView_features.setAdapter(new AdapterFeatures(this));
        recyclerView_features.setNestedScrollingEnabled(false);
        NestedScrollView nestedScroll = findViewById(R.id.scrollView);
        // Sets the scroll position to a y equal to the scroll view's own top coordinate within its
        // parent.
        nestedScroll.scrollTo(0, nestedScroll.getTop());

        findViewById(R.id.openGooglePlay).setOnClickListener(this);
        //Query current purchases so we know what the user has already
        //purchased and can reflect that in our UI.
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                        .setProductType(BillingClient.ProductType.SUBS)
                        .build(),
                (billingResult, purchases) -> {
                    // process returned purchase list, e.g. display the plans user owns
                    Log.d(TAG, "setContent");
                    Log.d(TAG, "billingClient.queryPurchasesAsync");
                    Log.d(TAG, "purchases: " + purchases.size());
                    handlePurchases(purchases);
                    for (Purchase p : purchases) {
                        Log.d(TAG, "purchase: " + p.getProducts());
                    }
                }
        );
    }

    /**
     * Fills the half-year price and description. The price is the formatted price of the first
     * pricing phase of the first offer. The description ends with today plus six months in the
     * device's date format, so a screen opened in March shows the same day in September. The
     * details become the button's tag so onClick can launch the flow for them.
     */
    private void updateHalfYearProductsView(ProductDetails skuHalfYear) {

        DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        if (skuHalfYear != null) {

            ((TextView) findViewById(R.id.priceForSixMonths)).setText(
                    String.format("%s %s",skuHalfYear.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice(),
                            getString(R.string.half_yearly) ));
            ((TextView)findViewById(R.id.descForSixMonths)).setText(String.format(
                    "%s %s %s",
                    skuHalfYear.getDescription(),
                    getString(R.string.to),
                    df.format(DateTime.now().plusMonths(6).toDate())));
            findViewById(R.id.btnImgPro).setTag(skuHalfYear);
            findViewById(R.id.btnImgPro).setOnClickListener(this);

        } else {
            Log.d(TAG,"tried to fill in details but skuHalfYear is null");
        }
    }

    /**
     * Works like the half-year view, but adds one year, so a screen opened in March shows the same
     * day of March in the next year.
     */
    private void updateFullYearProductsView(ProductDetails skuFullYear) {
        DateFormat df = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        if (skuFullYear != null) {
            ((TextView)findViewById(R.id.priceForOneYear)).setText(
                    String.format("%s %s",
                            skuFullYear.getSubscriptionOfferDetails().get(0).getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice(),
                            getString(R.string.yearly)  ));
            ((TextView)findViewById(R.id.descForOneYear)).setText(String.format(
                    "%s %s %s",
                    skuFullYear.getDescription(),
                    getString(R.string.to),
                    df.format(DateTime.now().plusYears(1).toDate())));
            findViewById(R.id.btnImgOneYear).setTag(skuFullYear);
            findViewById(R.id.btnImgOneYear).setOnClickListener(this);

        } else {
            Log.d(TAG,"tried to fill in details but skuFullYear is null");
        }
    }

    /**
     * Shows the current product icon and renewal text. With a kept purchase and a checked tier,
     * the product id from its JSON picks the icon and description; an unknown id keeps the lite
     * values. The text then says whether the subscription renews automatically. Otherwise the
     * views are filled only in debug mode, from the current VERSION.
     */
    private void updatePurchaseView() {
        Log.d(TAG, "updatePurchaseView");
        Log.d(TAG, "VERSION: " + Constants.VERSION.toString());
        TextView yourProductText = findViewById(R.id.yourProduct);
        ImageView currentType = findViewById(R.id.currentType);
        if (purchase != null && Constants.VERSION_CHECKED) {

            String key = purchase.getPackageName();
            try {
                JSONObject obj = new JSONObject(purchase.getOriginalJson());
                key = obj.optString("productId");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            Constants.TYPE type = Constants.TYPE.LITE;
            int icon = type.getImgResID();
            String iconDescription = getString(type.getStrResID());
            if(key.equals("valsania.abo.halfyear")){
                type = Constants.TYPE.PRO_HALF_YEAR;
                icon = type.getImgResID();
                iconDescription = getString(type.getStrResID());
            }
            if(key.equals("valsania.abo.oneyear")){
                type = Constants.TYPE.PRO_ONE_YEAR;
                icon = type.getImgResID();
                iconDescription = getString(type.getStrResID());
            }

            String s = getString(R.string.your_product_to);
            yourProductText.setText((purchase.isAutoRenewing()) ? s + " " + getString(R.string.abo_is_renewed_automatically) : s + " " + getString(R.string.abo_is_cancelled));
            currentType.setImageResource(icon);
            currentType.setContentDescription(iconDescription);
        } else{
            if(ActivityMain.DEBUG){
                yourProductText.setText(String.format("Developer mode - %s", Constants.VERSION == Constants.TYPE.LITE ? "limited features" : "full features"));
                currentType.setImageResource(Constants.VERSION.getImgResID());
                currentType.setContentDescription(getString(Constants.VERSION.getStrResID()));
            }

        }
    }

    @Override
    public void onClick(View v) {

        // Both price buttons carry their ProductDetails as tag, set by the two update methods; the
        // flow is launched with the first offer's token.
        if ((v.getId() == R.id.btnImgOneYear) || (v.getId() == R.id.btnImgPro)) {
            ProductDetails productDetails = (ProductDetails) v.getTag();

            ImmutableList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList =
                    ImmutableList.of(
                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                    // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                    .setProductDetails(productDetails)
                                    // to get an offer token, call ProductDetails.getSubscriptionOfferDetails()
                                    // for a list of offers that are available to the user
                                    .setOfferToken(productDetails.getSubscriptionOfferDetails().get(0).getOfferToken())
                                    .build()
                    );

            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setProductDetailsParamsList(productDetailsParamsList)
                    .build();

            billingClient.launchBillingFlow(this, billingFlowParams);
        }
        else if(v.getId() == R.id.openGooglePlay){
            // Opens the store's subscription management page in whichever app handles a view
            // intent.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/account/subscriptions"));
            startActivity(browserIntent);
        }
    }

}
