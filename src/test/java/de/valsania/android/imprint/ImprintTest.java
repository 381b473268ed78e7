/*
 * Opens the about page from the drawer and checks where its buttons lead: the rating link, the
 * website, the feedback mail and the privacy page. openImprint starts the free main activity and
 * opens the drawer item. tap clicks a view and returns the next intent the shadow recorded, so
 * each check reads the intent a click produced rather than a launched screen.
 */
package de.valsania.android.imprint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.Html;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import de.valsania.android.AppTestBase;
import de.valsania.android.R;
import de.valsania.android.StartApp;
import de.valsania.android.activities.ActivityMain;

public class ImprintTest extends AppTestBase {

    private ActivityMain openImprint() {
        ActivityMain main = startMain();
        StartApp.openDrawerItem(main, R.id.nav_about);
        return main;
    }

    /**
     * Returns null if the click started nothing; a caller reading that intent would then fail with
     * a NullPointerException.
     */
    private static Intent tap(ActivityMain main, int id) {
        main.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void rateOpensTheStoreOrItsWebPageWithoutOne() {
        ActivityMain main = openImprint();
        // By default the shadow records any intent, resolvable or not, so the first tap yields the
        // market-scheme link.
        assertEquals("market://details?id=de.valsania.android", tap(main, R.id.rateNow).getDataString());

        // no store app: only a browser can take the link
        Application app = (Application) context;
        // With activity checking on, starting an intent that nothing resolves fails as on a
        // device. This pushes the rating button to its web fallback.
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        // The filter matches only VIEW with the https scheme and the default category that
        // implicit starts carry. The browser can therefore take the web link but not the market
        // one.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        assertEquals("https://play.google.com/store/apps/details?id=de.valsania.android", tap(main, R.id.rateNow).getDataString());
    }

    @Test
    public void websiteFeedbackAndPrivacy() {
        ActivityMain main = openImprint();
        Intent site = tap(main, R.id.openWebsite);
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://www.lunaris.example/en/", site.getDataString());

        // a phone of a known model is named as its maker sells it (the library's own database asset)
        ShadowBuild.setDevice("a52q");
        ShadowBuild.setModel("SM-A525F");
        Intent chooser = tap(main, R.id.sendFeedback);
        // The mail is wrapped in a chooser, so the SEND intent is read from the chooser's
        // EXTRA_INTENT.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{main.getString(R.string.email)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Feedback Lunaris Android 5.3", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith("Gerät: Galaxy A52"));

        Intent privacy = tap(main, R.id.openPrivacy);
        assertEquals(ActivityPrivacy.class.getName(), privacy.getComponent().getClassName());
        // Builds the privacy activity from the recorded intent to check the page it actually
        // renders.
        ActivityPrivacy page = Robolectric.buildActivity(ActivityPrivacy.class, privacy).setup().get();
        assertEquals(page.getString(R.string.privacy_title), ((TextView) page.findViewById(R.id.toolbarTxt)).getText().toString());
        String text = ((TextView) page.findViewById(R.id.txtPrivacy)).getText().toString();
        // The text must equal the resource rendered as legacy HTML; the length check keeps an
        // empty resource from passing this equality.
        assertEquals(Html.fromHtml(page.getString(R.string.privacy), Html.FROM_HTML_MODE_LEGACY).toString(), text);
        assertTrue(text.length() > 100);
    }
}
