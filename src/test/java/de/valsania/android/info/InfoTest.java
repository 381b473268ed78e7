/*
 * Walks the help list opened from the drawer and the topic pages it leads to. allRows lays a
 * RecyclerView out tall enough that the adapter binds every row, so
 * findViewHolderForAdapterPosition finds each position. Rows tagged with a Keys.Items value are
 * topics: a click records an intent whose info_detail extra is the item's ordinal, and open builds
 * ActivityInfoDetail from such an intent. The second test copies one recorded intent and swaps
 * that extra to reach other topics. It also commits a latitude to switch the moon pictures.
 */
package de.valsania.android.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import de.valsania.android.AppTestBase;
import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.StartApp;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;

public class InfoTest extends AppTestBase {

    /** Lays the list out tall enough that every row is a real view. */
    public static RecyclerView allRows(RecyclerView list) {
        // Both specs are EXACTLY, so the list takes 1000 by 20000 pixels whatever its layout
        // params; without this, off-screen rows would have no holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 20000);
        return list;
    }

    private static ActivityInfoDetail open(Intent intent) {
        // setup runs create, start and resume and makes the window visible, so the page's views
        // are bound before they are read.
        return Robolectric.buildActivity(ActivityInfoDetail.class, intent).setup().get();
    }

    private static String title(Activity screen) {
        return ((TextView) screen.findViewById(R.id.toolbarTxt)).getText().toString();
    }

    @Test
    public void helpListsTheGroupsAndOpensEachTopic() {
        ActivityMain main = startMain();
        StartApp.openDrawerItem(main, R.id.nav_guide);
        RecyclerView list = allRows(main.findViewById(R.id.recyclerView));

        List<String> rows = new ArrayList<>();
        List<Intent> opened = new ArrayList<>();
        // Every row is bound up front, so each position has a holder and the loop can read all
        // rows in order.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            TextView text = row.findViewById(R.id.title);
            // Group headers have a title view. Other rows lack one, so their text is gathered from
            // all their text views with StartApp.texts.
            rows.add(text != null ? text.getText().toString() : StartApp.texts(row, new StringBuilder()).toString().trim());
            // Only rows tagged with a Keys.Items value are clicked, so each recorded intent
            // belongs to one topic.
            if (row.getTag() instanceof Keys.Items) {
                row.performClick();
                opened.add(shadowOf(main).getNextStartedActivity());
            }
        }
        // One row per group plus one per item: the list holds headers and topics and nothing else.
        assertEquals(Keys.Groups.values().length + Keys.Items.values().length, rows.size());
        // Fixed positions pin the order. The moon group comes first with its first topic, the
        // retrograde group sits at index 10 followed by Mercury, and settings comes last.
        assertEquals(main.getString(R.string.moon), rows.get(0));
        assertEquals(main.getString(R.string.about_the_moon), rows.get(1));
        assertEquals(main.getString(R.string.info_retrograde_planets), rows.get(10));
        assertEquals(main.getString(R.string.retrograde_mercury), rows.get(11));
        assertEquals(main.getString(R.string.settings), rows.get(rows.size() - 1));

        // each topic opens its own page, titled as its row
        assertEquals(Keys.Items.values().length, opened.size());
        for (Intent intent : opened) {
            // The extra is an ordinal into Keys.Items. If a click left it out, the default of -1
            // would throw here.
            Keys.Items item = Keys.Items.values()[intent.getIntExtra("info_detail", -1)];
            assertEquals(main.getString(item.getTitleResID()), title(open(intent)));
            assertTrue(rows.contains(main.getString(item.getTitleResID())));
        }
    }

    @Test
    public void topicPagesShowTheirTextInlineImagesAndTheZodiacList() {
        ActivityMain main = startMain();
        StartApp.openDrawerItem(main, R.id.nav_guide);
        RecyclerView list = allRows(main.findViewById(R.id.recyclerView));
        Intent intent = null;
        // Runs until the CurveMode row is found. If no row has that tag, the holder past the end
        // is null and the loop fails there.
        for (int i = 0; intent == null; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (row.getTag() == Keys.Items.CurveMode) {
                row.performClick();
                intent = shadowOf(main).getNextStartedActivity();
            }
        }
        // inline images: the mipmap ones in their light form, the drawable ones as they are
        ActivityInfoDetail page = open(intent);
        Spanned text = (Spanned) ((TextView) page.findViewById(R.id.desc_bio_mode)).getText();
        ImageSpan[] images = text.getSpans(0, text.length(), ImageSpan.class);
        // The curve-mode text holds exactly two inline images, and the first comes from the mipmap
        // that matches the theme constant.
        assertEquals(2, images.length);
        assertEquals(Constants.DARK_THEME ? R.mipmap.biomode_sine : R.mipmap.biomode_sine_light,
                shadowOf(images[0].getDrawable()).getCreatedFromResId());
        assertTrue(text.toString().contains("Sine"));
        // new Intent(intent) copies the recorded intent, so only the info_detail extra changes for
        // each further topic.
        page = open(new Intent(intent).putExtra("info_detail", Keys.Items.Biorhythm.ordinal()));
        text = (Spanned) ((TextView) page.findViewById(R.id.info_bioguide)).getText();
        assertEquals(R.drawable.ic_folder,
                shadowOf(text.getSpans(0, text.length(), ImageSpan.class)[0].getDrawable()).getCreatedFromResId());

        // the zodiac page lists the twelve signs with name and description
        page = open(new Intent(intent).putExtra("info_detail", Keys.Items.Signs.ordinal()));
        RecyclerView zodiac = allRows(page.findViewById(R.id.zodiacRecyclerView));
        // Twelve rows, with Aries first and Pisces last, fix the zodiac order.
        assertEquals(12, zodiac.getAdapter().getItemCount());
        View aries = zodiac.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(page.getString(R.string.AR), ((TextView) aries.findViewById(R.id.zodiacName)).getText().toString());
        assertEquals(page.getString(R.string.desc_AR), ((TextView) aries.findViewById(R.id.zodiacDescription)).getText().toString());
        View pisces = zodiac.findViewHolderForAdapterPosition(11).itemView;
        assertEquals(page.getString(R.string.PI), ((TextView) pisces.findViewById(R.id.zodiacName)).getText().toString());

        // the moon phases page swaps its pictures south of the equator
        page = open(new Intent(intent).putExtra("info_detail", Keys.Items.MoonPhases.ordinal()));
        // The northern picture is read first with the default latitude. A negative latitude is
        // then committed before the page is built again.
        int north = shadowOf(((ImageView) page.findViewById(R.id.info_img_waxing_moon)).getDrawable()).getCreatedFromResId();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putFloat(Enums.PREF_KEYS.Latitude.getKey(), -33.9f).commit();
        page = open(new Intent(intent).putExtra("info_detail", Keys.Items.MoonPhases.ordinal()));
        assertEquals(R.drawable.decreasing_7,
                shadowOf(((ImageView) page.findViewById(R.id.info_img_waxing_moon)).getDrawable()).getCreatedFromResId());
        // The northern image must differ from the southern one, so the test fails if both
        // hemispheres show the same picture.
        assertNotEquals(R.drawable.decreasing_7, north);
    }
}
