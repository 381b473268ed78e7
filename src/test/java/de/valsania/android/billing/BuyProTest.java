/*
 * Checks the in-app store screen and the prompts that lead there, under Robolectric where no
 * billing service answers. One test opens the store from the drawer and reads its feature list,
 * the free plan and pull-to-refresh. Another passes a purchase whose signature does not verify
 * straight to the store's purchase listener, and a third follows the buy prompts from the day view
 * and the biorhythm editor. Each test checks the static Constants.VERSION and the stored
 * subscription flag, which AppTestBase resets to the free version before every test.
 */
package de.valsania.android.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import de.valsania.android.AppTestBase;
import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.StartApp;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.biorhythm.ActivityEditBiorhythms;
import de.valsania.android.info.InfoTest;

public class BuyProTest extends AppTestBase {

    /**
     * Starts the app in the free version and selects the buy item; follow returns the activity
     * that item started.
     */
    private ActivityBuyPro openStore() {
        Activity store = StartApp.openDrawerItem(startMain(), R.id.nav_buy);
        assertTrue(store instanceof ActivityBuyPro);
        return (ActivityBuyPro) store;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Simulates a finger pulling down from y 10 to y 1200 in 20-pixel steps: one down event, 60
     * moves spaced 20 ms apart and an up event at 1300 ms, all at the view's horizontal centre.
     */
    private static void pullDown(View view) {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int y = 20; y <= 1200; y += 20)
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, x, 1200, 0));
    }

    @Test
    public void storeShowsFeaturesPlanAndLinksWithoutTheBillingService() {
        ActivityBuyPro store = openStore();
        // Gives the store two seconds to finish its asynchronous setup before the screen is read.
        idle(2);
        assertEquals(store.getString(R.string.inapp_store), text(store.getWindow().getDecorView(), R.id.toolbarTxt));

        // the feature list: headlines, then rows with icon, title, description; a divider only between two rows
        RecyclerView features = InfoTest.allRows(store.findViewById(R.id.recyclerViewFeatures));
        // The adapter holds exactly one row per Features.FEATURE constant, so a constant's ordinal
        // is also its adapter position, which the divider check below relies on.
        assertEquals(Features.FEATURE.values().length, features.getAdapter().getItemCount());
        // Position 0 is a headline row, whose only visible text is the day view title.
        assertEquals(store.getString(R.string.daily_view),
                StartApp.texts(features.findViewHolderForAdapterPosition(0).itemView, new StringBuilder()).toString().trim());
        // Position 1 is the first feature row, with icon, title, description and a visible divider
        // because another feature row follows it.
        View period = features.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(store.getString(R.string.feature_title_period), text(period, R.id.title));
        assertEquals(store.getString(R.string.feature_desc_period), text(period, R.id.description));
        // getCreatedFromResId tells which drawable resource the ImageView was given.
        assertEquals(R.drawable.ic_settings_calendar, shadowOf(((ImageView) period.findViewById(R.id.icon)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, period.findViewById(R.id.divider).getVisibility());
        int ascDesc = Features.FEATURE.AscDesc.ordinal();     // the last row before the month view headline
        // AscDesc is followed by a headline, so its divider is hidden.
        assertEquals(View.GONE, features.findViewHolderForAdapterPosition(ascDesc).itemView.findViewById(R.id.divider).getVisibility());

        // no billing service here: no products, the free plan, and the app stays unpaid
        assertEquals(store.getString(R.string.pro_half_year), text(store.getWindow().getDecorView(), R.id.priceForSixMonths));
        // Without loaded products the pro button gets no click listener, so it cannot start a
        // purchase.
        assertFalse(store.findViewById(R.id.btnImgPro).hasOnClickListeners());
        // The current-plan icon shows the free plan while the version stays LITE.
        assertEquals(R.drawable.ic_free, shadowOf(((ImageView) store.findViewById(R.id.currentType)).getDrawable()).getCreatedFromResId());
        assertEquals(Constants.TYPE.LITE, Constants.VERSION);

        // pull to refresh asks for the purchases again and ends its spinner
        SwipeRefreshLayout pull = store.findViewById(R.id.swipe_container);
        pullDown(pull);
        // The pull has to reach the refreshing state before the listener is called.
        assertTrue(pull.isRefreshing());
        // the spinner's animation, which would then call the listener, is not drawn under Robolectric
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(pull, "mListener")).onRefresh();
        // Once the listener has asked for the purchases again, the spinner must be off; finding
        // none keeps the app unpaid.
        assertFalse(pull.isRefreshing());
        assertEquals(Constants.TYPE.LITE, Constants.VERSION);

        store.findViewById(R.id.openGooglePlay).performClick();
        // The manage-subscriptions button opens the store's subscription page through a view
        // Intent, not through the billing client.
        Intent manage = shadowOf(store).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, manage.getAction());
        assertEquals("https://play.google.com/store/account/subscriptions", manage.getDataString());
    }

    @Test
    public void aPurchaseWithAForgedSignatureLeavesTheAppUnpaid() throws Exception {
        ActivityBuyPro store = openStore();
        // A purchase with an OK response and a plausible product, but a signature that does not
        // match its JSON.
        Purchase forged = new Purchase("{\"orderId\":\"GPA.0\",\"packageName\":\"de.valsania.android\","
                + "\"productId\":\"valsania.abo.oneyear\",\"purchaseTime\":" + System.currentTimeMillis()
                + ",\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "Zm9yZ2Vk");
        // Calls the listener directly, as the billing client would after a purchase.
        store.purchaseUpdateListener.onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(forged));
        // The failed check is reported as a toast, and neither the static version nor the stored
        // subscription flag changes.
        assertEquals("Error : invalid Purchase", ShadowToast.getTextOfLatestToast());
        assertEquals(Constants.TYPE.LITE, Constants.VERSION);
        assertFalse(PurchasePreferences.getSubscribeValueFromPref(context));
    }

    @Test
    public void theBuyPromptsLeadToTheStore() {
        ActivityMain main = startMain();
        // day view, general tab: the phase text links to the store
        main.findViewById(R.id.txtPhaseNow).performClick();
        assertEquals(ActivityBuyPro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // day quality tab: an icon tap asks to buy
        main.findViewById(R.id.btn_quality).performClick();
        // On the quality tab an element icon opens a dialog; its positive button leads to the
        // store after the main thread runs.
        main.findViewById(R.id.iconElement).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(ActivityBuyPro.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // biorhythm list editor, once the subscription has ended: adding asks to buy
        main.finish();
        // The editor is only reachable with a paid version, so the test starts in the one-year
        // plan and opens it from the biorhythm screen.
        main = startMain(Constants.TYPE.PRO_ONE_YEAR);
        StartApp.openDrawerItem(main, R.id.nav_biorhythm);
        main.findViewById(R.id.share).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        ActivityEditBiorhythms editor = Robolectric.buildActivity(ActivityEditBiorhythms.class, edit).setup().get();
        // Setting LITE after the editor is open imitates a subscription that ends while the editor
        // is showing.
        Constants.VERSION = Constants.TYPE.LITE;
        editor.findViewById(R.id.btn_add).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertEquals(ActivityBuyPro.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // Besides starting the store, the editor closes itself.
        assertTrue(editor.isFinishing());
    }
}
