/*
 * Sells two Play Store subscriptions, shows their prices and the user's current subscription, and
 * records the result in the static fields Constants.VERSION_CHECKED and Constants.VERSION, which
 * other screens can read. onCreate builds the BillingClient and connects asynchronously. Once
 * setup succeeds, initiatePurchase asks for product details asynchronously and reads existing
 * purchases at once. Existing purchases, and new ones reported by purchaseUpdateListener, go
 * through handlePurchases to handlePurchase. That method checks the signature, acknowledges the
 * purchase and writes flags through PurchasePreferences. updateTextViews then redraws the screen
 * from the sku, purchase and Constants fields.
 */
package de.valsania.android.billing;

import android.content.Intent;
import android.content.res.Configuration;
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
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class ActivityBuyValsaNia extends AppCompatActivity implements View.OnClickListener{

    private final static String LOG_TAG = "ActivityBuyValsaNia";
    /**
     * Product ids sent to the details query. handlePurchases compares them to purchase ids
     * case-sensitively, while the details callback ignores case.
     */
    private final static String SKU_HALF_YEAR = "valsania.abo.halfyear";
    private final static String SKU_ONE_YEAR = "valsania.abo.oneyear";

    private BillingClient billingClient;
    /**
     * Set true only when billing setup reports OK, and set false again on disconnect. onClick and
     * the swipe refresh check it before they use the client.
     */
    private boolean readyToPurchase = false;
    /**
     * Filled by the asynchronous details query and null until it answers. updateTextViews wires
     * the purchase buttons only once these are non-null.
     */
    private SkuDetails skuHalfYear;
    private SkuDetails skuFullYear;
    /**
     * The last purchase seen for each product. updateTextViews needs it to show the active,
     * pending or cancelled status text.
     */
    private Purchase purchaseHalfYear;
    private Purchase purchaseFullYear;

    private PurchasesUpdatedListener purchaseUpdateListener = new PurchasesUpdatedListener() {
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
            // An OK result with a null list goes to handleBillingResponse, where OK has no case,
            // so nothing is shown. Any error code takes the same route.
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                    && purchases != null) {
                handlePurchases(purchases);
            } else {
                handleBillingResponse(billingResult.getResponseCode());
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        billingClient = BillingClient.newBuilder(this)
                .setListener(purchaseUpdateListener)
                .enablePendingPurchases()
                .build();
        // The connection finishes later on a callback. Queries therefore only start from inside
        // onBillingSetupFinished, not directly from onCreate.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    readyToPurchase = true;
                    initiatePurchase();
                } else {
                    // There is no retry here; the user can only try again with a click, which
                    // calls initiatePurchase when the client is not ready.
                    Toast.makeText(getApplicationContext(), "Sorry Subscription not Supported. Please Update Play Store", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                readyToPurchase = false;
            }
        });
        // The theme is applied before setContent inflates the layout, so the views pick up the
        // dark or light style.
        this.setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
        setContent();
    }

    private void setContent(){
        this.setContentView(R.layout.activity_buy_valsania);
        ((TextView) findViewById(R.id.toolbarTxt)).setText(R.string.inapp_store);
        // For the dark and light themes ActivityMain.BACKGROUND is used as a drawable resource id;
        // for the other themes it is used as a colour value.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            (findViewById(R.id.elementBackground)).setBackgroundResource(ActivityMain.BACKGROUND);
        } else {
            (findViewById(R.id.elementBackground)).setBackgroundColor(ActivityMain.BACKGROUND);
        }
        final SwipeRefreshLayout swipeLayout = findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When billing is not ready, the refresh listener does nothing, and
                // setRefreshing(false) is only called on the ready branch.
                if(readyToPurchase){
                    initiatePurchase();
                    swipeLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Check whether a user has active subscription or not
     */
    void handlePurchase(Purchase purchase, Constants.TYPE type) {
        Log.d(LOG_TAG,"PurchaseState: "+purchase.getPurchaseState());
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            // The subscribed flag is stored as true before the signature check. It is reset to
            // false just below if verification fails, and the method then returns without setting
            // a version.
            PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchase,true);
            if(!PurchaseSecurity.verifyValidSignature(purchase.getOriginalJson(),purchase.getSignature())) {
                Toast.makeText(getApplicationContext(),"Error : invalid Purchase",Toast.LENGTH_SHORT).show();
                PurchasePreferences.saveSubscribeValueToPref(getApplicationContext(), purchase,false);
                return;
            }
            // An unacknowledged purchase is acknowledged asynchronously. The version is set right
            // away, and ackPurchase recreates the activity only after the acknowledgement
            // succeeds.
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, ackPurchase);
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = type;
            } else if (!PurchasePreferences.getSubscribeValueFromPref(getApplicationContext())){
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = type;
                recreate();
            } else {
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = type;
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
     * Only an OK acknowledgement triggers recreate(). On failure the version set in handlePurchase
     * stays, but the screen is not rebuilt.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                recreate();
            }
        }
    };

    private void handlePurchases(List<Purchase>  purchases) {
        // Each purchase is checked against both ids, and purchases for other ids are ignored. If
        // both subscriptions appear, the one later in the list decides Constants.VERSION.
        for(Purchase purchase:purchases){
            if(purchase.getSku().equals(SKU_HALF_YEAR)){
                purchaseHalfYear = purchase;
                handlePurchase(purchase, Constants.TYPE.PRO_HALF_YEAR);
            }
            if(purchase.getSku().equals(SKU_ONE_YEAR)){
                purchaseFullYear = purchase;
                handlePurchase(purchase, Constants.TYPE.PRO_ONE_YEAR);
            }
        }
        // This fallback runs only when nothing has set VERSION_CHECKED, for example when no
        // purchase in the list matched an id. Stored preferences then decide. If expired, the
        // version is LITE. If not expired, the stored id is mapped: "valsania.abo.oneyear" gives
        // PRO_ONE_YEAR, and an unknown id gives LITE.
        if(!Constants.VERSION_CHECKED){
            if(PurchasePreferences.getSubscribeValueFromPref(getApplicationContext())){
                if(PurchasePreferences.isExpired(getApplicationContext())){
                    Constants.VERSION_CHECKED = true;
                    Constants.VERSION = Constants.TYPE.LITE;
                } else {
                    Constants.VERSION_CHECKED = true;
                    String subscribedVersion = PurchasePreferences.getSubscribedVersion(getApplicationContext());
                    if(subscribedVersion.equals(SKU_HALF_YEAR)) {
                        Constants.VERSION = Constants.TYPE.PRO_HALF_YEAR;
                    } else if(subscribedVersion.equals(SKU_ONE_YEAR)) {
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
        updateTextViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This redraws from whatever state is already known. The sku fields may still be null here
        // if the details query has not answered yet.
        updateTextViews();
    }

    /**
     * Query the subscription details and the existing purchases
     */
    private void initiatePurchase() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_HALF_YEAR);
        skuList.add(SKU_ONE_YEAR);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);
        // The details callback stores the matching SkuDetails and redraws even when the list is
        // null, so prices simply stay unset in that case.
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList != null) {
                            for(SkuDetails skuDetails: skuDetailsList) {
                                if(skuDetails.getSku().equalsIgnoreCase(SKU_HALF_YEAR)){
                                    skuHalfYear = skuDetails;
                                } else if (skuDetails.getSku().equalsIgnoreCase(SKU_ONE_YEAR)) {
                                    skuFullYear = skuDetails;
                                }
                            }
                        }
                        updateTextViews();
                    }
                });
        // queryPurchases returns its result directly, so existing subscriptions are handled in
        // this call. With no purchases, the stored flag is cleared with a null purchase.
        Purchase.PurchasesResult purchasesResult  = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
        List<Purchase> list = purchasesResult.getPurchasesList();
        if(list != null && list.size() > 0) {
            handlePurchases(list);
        } else{
            PurchasePreferences.saveSubscribeValueToPref(
                    getApplicationContext(), null, false);
        }
    }

    @Override
    public void onClick(View view) {
        // A click on a client that is not ready restarts the queries, but the click still stops at
        // the readyToPurchase check below until setup has succeeded.
        if(!billingClient.isReady()){
            initiatePurchase();
        }
        if(!readyToPurchase){
            showToast("Billing not initialized.");
            return;
        }
        switch (view.getId()) {
            case R.id.btnImgPro:
                // The six-month button only gets this listener once skuHalfYear is set, so the
                // flow is launched with loaded details. The returned code is ignored; the outcome
                // arrives in purchaseUpdateListener.
                BillingFlowParams sixMonthFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuHalfYear)
                        .build();
                billingClient.launchBillingFlow(this, sixMonthFlowParams).getResponseCode();
                break;
            case R.id.btnImgOneYear:
                BillingFlowParams yearFlowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(skuFullYear)
                        .build();
                billingClient.launchBillingFlow(this, yearFlowParams).getResponseCode();
                break;
            // Subscriptions are managed or cancelled on the Play Store account page, opened by any
            // app that handles the link.
            case R.id.openGooglePlay:
                Intent webIntent = new Intent(Intent.ACTION_VIEW);
                webIntent.setData(Uri.parse("https://play.google.com/store/account/subscriptions"));
                startActivity(webIntent);
                break;
            // The update-subscriptions button shares this listener and lands here, so its click
            // only triggers the readiness checks above.
            default:
                break;
        }
    }

    /**
     * Most codes are only logged. Only ERROR and ITEM_ALREADY_OWNED show a toast, and codes
     * without a case, such as OK, pass silently.
     */
    private void handleBillingResponse(int responseCode) {
        Log.d(LOG_TAG, "handleBillingResponse for responseCode: "+responseCode);
        switch (responseCode) {
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.d(LOG_TAG,"> User pressed back or canceled a dialog - BILLING_RESPONSE_RESULT_USER_CANCELED");
                break;
            case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                Log.d(LOG_TAG,"> Billing API version is not supported for the type requested - BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.ITEM_UNAVAILABLE:
                Log.d(LOG_TAG,"> Requested product is not available for purchase - BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.d(LOG_TAG,"> Invalid arguments provided to the API. This error can also indicate that the application was not correctly signed or properly set up for In-app Billing in Google Play, or does not have the necessary permissions in its manifest - BILLING_RESPONSE_RESULT_DEVELOPER_ERROR");
                break;
            case BillingClient.BillingResponseCode.ERROR:
                Toast.makeText(this, R.string.purchase_error,Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG,"> Fatal error during the API action - BILLING_RESPONSE_RESULT_ERROR");
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Toast.makeText(this, R.string.already_purchased,Toast.LENGTH_SHORT).show();
                Log.d(LOG_TAG,"> Failure to purchase since item is already owned - BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED");
                break;
            case BillingClient.BillingResponseCode.ITEM_NOT_OWNED:
                Log.d(LOG_TAG,"> Failure to consume since item is not owned - BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED");
                break;
        }
    }

    /**
     *  Update screen with subscribed Version information
     */
    private void updateTextViews(){
        // Listeners and views are looked up again on every call. This lets the method run after
        // setContent re-inflates the layout.
        findViewById(R.id.updateSubscriptionsButton).setOnClickListener(this);
        DateFormat format = android.text.format.DateFormat.getDateFormat(getApplicationContext());
        ImageView bmImageView = findViewById(R.id.currentType);
        if(skuHalfYear != null) {
            findViewById(R.id.btnImgPro).setOnClickListener(this);
            ((TextView) findViewById(R.id.priceForSixMonths)).setText(String.format("%s %s", skuHalfYear.getPrice(), getString(R.string.half_yearly)));
            ((TextView) findViewById(R.id.descForSixMonths)).setText(String.format("%s %s %s", skuHalfYear.getDescription(), getString(R.string.to), format.format(DateTime.now().plusMonths(6).toDate())));
        }
        if (skuFullYear != null) {
            ((TextView) findViewById(R.id.priceForOneYear)).setText(String.format("%s %s", skuFullYear.getPrice(), getString(R.string.yearly)));
            ((TextView) findViewById(R.id.descForOneYear)).setText(String.format("%s %s %s", skuFullYear.getDescription(), getString(R.string.to), format.format(DateTime.now().plusYears(1).toDate())));
            findViewById(R.id.btnImgOneYear).setOnClickListener(this);
        }
        // The one-year status needs a purchase seen in this activity instance. A version restored
        // only from preferences shows no status text. The text is your_product_to, plus the state
        // string, plus the renewal or cancelled note.
        if (Constants.VERSION_CHECKED && Constants.VERSION == Constants.TYPE.PRO_ONE_YEAR && purchaseFullYear != null) {
            TextView statusInfoTextView = findViewById(R.id.yourProduct);
            String status = getString(R.string.your_product_to) + getPurchaseState(purchaseFullYear);
            status += purchaseFullYear.isAutoRenewing() ? " " + getString(R.string.abo_is_renewed_automatically) : " " + getString(R.string.abo_is_cancelled);
            statusInfoTextView.setText(status);
            bmImageView.setImageResource(Constants.TYPE.PRO_ONE_YEAR.getImgResID());
            bmImageView.setContentDescription(getString(Constants.TYPE.PRO_ONE_YEAR.getStrResID()));
        }
        if (Constants.VERSION_CHECKED && Constants.VERSION == Constants.TYPE.PRO_HALF_YEAR) {
            if(purchaseHalfYear != null) {
                TextView statusInfoTextView = findViewById(R.id.yourProduct);
                String status = getString(R.string.your_product_to) + getPurchaseState(purchaseHalfYear);
                status += purchaseHalfYear.isAutoRenewing() ? " " + getString(R.string.abo_is_renewed_automatically) : " " + getString(R.string.abo_is_cancelled);
                statusInfoTextView.setText(status);
                bmImageView.setImageResource(Constants.TYPE.PRO_HALF_YEAR.getImgResID());
                bmImageView.setContentDescription(getString(Constants.TYPE.PRO_HALF_YEAR.getStrResID()));
            }
        } else {
            if(ActivityMain.DEBUG){
                // The label only tells LITE apart from every other type.
                String version = (Constants.VERSION == Constants.TYPE.LITE)?"limited features":"full features";
                ((TextView) findViewById(R.id.yourProduct)).setText("Developer mode - "+version);
                bmImageView.setImageResource(Constants.VERSION.getImgResID());
                bmImageView.setContentDescription(getString(Constants.VERSION.getStrResID()));
            }
        }
        // The feature list does not scroll on its own, only with the surrounding scroll view
        RecyclerView recyclerView = findViewById(R.id.recyclerViewFeatures);
        recyclerView.setLayoutManager(new LinearLayoutManager(this) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        // A new adapter is created on every redraw, so the feature list is rebuilt each time.
        recyclerView.setAdapter(new AdapterFeatures(this));
        recyclerView.setNestedScrollingEnabled(false);
        NestedScrollView homeScrollView = findViewById(R.id.scrollView);
        // The screen scrolls back to the top after each redraw.
        homeScrollView.scrollTo(0, homeScrollView.getTop());
        findViewById(R.id.openGooglePlay).setOnClickListener(this);
    }

    /**
     * Get the purchase status
     * @return purchase status
     */
    private String getPurchaseState(Purchase purchase){
        // States other than the three handled give an empty string, so the status text then shows
        // no state word.
        String purchaseState = "";
        if(purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            purchaseState = " " + getString(R.string.abo_is_active);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PENDING) {
            purchaseState = " " + getString(R.string.abo_is_pending);
        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE) {
            purchaseState = " " + getString(R.string.abo_is_unspecified);
        }
        return purchaseState;
    }
    
    /**
     *  Display a message as a long toast
     */
    private void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    /**
     * On back pressed
     */
    @Override
    public void onBackPressed(){
        // The parent call finishes this activity. ActivityMain is then started explicitly, so
        // going back always returns to the main screen.
        super.onBackPressed();
        Intent intent = new Intent(this, ActivityMain.class);
        startActivity(intent);
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The layout is re-inflated with fresh views. setContent does not fill prices, status or
        // button listeners; that only happens on the next updateTextViews call.
        setContent();
    }
}
