/*
 * Shows one info topic, chosen by the Keys.Items ordinal in the "info_detail" extra. setContent
 * inflates that item's layout, fills in the toolbar and background, and then fills topic-specific
 * views according to the item. HTML text goes either into TextViews through HtmlCompat or into
 * WebViews, where it is wrapped in a div colored for the theme. The activity is also the
 * Html.ImageGetter for several strings, so their img tags load app mipmaps or drawables scaled to
 * fit the screen. A configuration change applies the language again and runs setContent from
 * scratch.
 */
package de.valsania.android.info;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.DisplayMetrics;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;

public class ActivityInfoDetail extends AppCompatActivity implements Html.ImageGetter {

    /**
     * Holds either a drawable resource id or a color int from the "background" extra, and defaults
     * to the backwater mipmap. It is read on every setContent call.
     */
    private int background;
    /**
     * Topic shown on this screen. It is fixed once in onCreate and reused whenever setContent
     * rebuilds the views.
     */
    private Keys.Items item;
    /**
     * Image names that getDrawable looks up in the mipmap folder. Any other name is looked up as a
     * drawable.
     */
    private final String[] mipmaps = { "month_view", "info_biorhythm_edit", "info_biorhythm_sort",
            "info_biorhythm_lists", "ic_add_alarm", "ic_bio_additional", "ic_bio_all", "ic_pause_circle",
            "ic_share", "ic_star", "ic_star_border", "ic_trash", "biomode_sine", "biomode_asymmetrical"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);

        // A missing extra leaves the ordinal at 0, which selects the first Items constant. Any
        // ordinal passed in must be a valid index into Keys.Items.values().
        int ordinal = 0;
        background = R.mipmap.backwater;
        if (getIntent().hasExtra("info_detail"))
            ordinal = getIntent().getIntExtra("info_detail", 0);
        if (getIntent().hasExtra("background"))
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        item = Keys.Items.values()[ordinal];

        setContent();
    }

    @Override
    public void onConfigurationChanged(Configuration customConfig) {
        super.onConfigurationChanged(customConfig);
        Configuration config = new LanguageHelper().setLanguage(getApplicationContext());
        getResources().updateConfiguration(config, null);
        setContent();
    }

    private void setContent() {
        // Every item layout is expected to contain toolbarTxt, toolbarImg and elementBackground,
        // since they are looked up here for every topic.
        setContentView(item.getLayout());
        ((TextView) findViewById(R.id.toolbarTxt)).setText(item.getTitleResID());
        ((ImageView) findViewById(R.id.toolbarImg)).setImageResource(item.getIcon());
        ((ImageView) findViewById(R.id.toolbarImg)).setContentDescription(getString(item.getTitleResID()));
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            findViewById(R.id.elementBackground).setBackgroundResource(background);
        else
            findViewById(R.id.elementBackground).setBackgroundColor(background);

        // Opens a div whose text color suits the theme. Each WebView branch appends "</div>" to
        // close it.
        String fontColor = Constants.DARK_THEME ? "<div style=\"color: white\">" : "<div style=\"color: black\">";

        switch (item) {
            case Signs:
                // Portrait orientation gives a one-column grid. Any other orientation gives two
                // columns.
                int columns = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                        ? 1 : 2;
                final RecyclerView zodiacRecyclerView = findViewById(R.id.zodiacRecyclerView);
                zodiacRecyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), columns));
                final AdapterInfoZodiac adapterZodiac = new AdapterInfoZodiac(this);
                zodiacRecyclerView.setAdapter(adapterZodiac);
                break;
            case AboutTheMoon:
                ((TextView) findViewById(R.id.info_general)).setText(HtmlCompat.fromHtml(getString(R.string.info_general),
                        HtmlCompat.FROM_HTML_MODE_LEGACY));
                break;
            case MoonPhases:
                // A negative stored latitude swaps the two pictures: the waxing image shows
                // decreasing_7 and the waning image shows increasing_7. Zero or positive latitude
                // keeps the images from the layout.
                if (PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getFloat(
                        Enums.PREF_KEYS.Latitude.getKey(), (Float) Enums.PREF_KEYS.Latitude.getDefaultValue()) < 0.0) {
                    ((ImageView) findViewById(R.id.info_img_waxing_moon)).setImageResource(R.drawable.decreasing_7);
                    ((ImageView) findViewById(R.id.info_img_waning_moon)).setImageResource(R.drawable.increasing_7);
                }
                break;
            case RetrogradeMercury:
                WebView infoMercury = findViewById(R.id.info_mercury);
                // The WebView gets a transparent background so the activity background shows
                // behind the text.
                infoMercury.loadData(fontColor + getString(R.string.desc_info_retrograde_mercury)
                        + "</div>", "text/html", "utf-8");
                infoMercury.setBackgroundColor(Color.TRANSPARENT);
                break;
            case RetrogradeVenus:
                WebView infoVenus = findViewById(R.id.info_venus);
                infoVenus.loadData(fontColor + getString(R.string.desc_info_retrograde_venus) + "</div>", "text/html", "utf-8");
                infoVenus.setBackgroundColor(Color.TRANSPARENT);
                break;
            case RetrogradeMars:
                WebView infoMars = findViewById(R.id.info_mars);
                infoMars.loadData(fontColor + getString(R.string.desc_info_retrograde_mars) + "</div>", "text/html", "utf-8");
                infoMars.setBackgroundColor(Color.TRANSPARENT);
                break;
            case Biorhythm:
                WebView infoBio = findViewById(R.id.info_bio);
                infoBio.loadData(fontColor + getString(R.string.info_bio) + "</div>", "text/html", "utf-8");
                infoBio.setBackgroundColor(Color.TRANSPARENT);
                ((TextView) findViewById(R.id.info_bioguide)).setText(HtmlCompat.fromHtml(getString(R.string.info_bioguide), HtmlCompat.FROM_HTML_MODE_LEGACY, this, null));
                break;
            case CurveMode:
                TextView desc_bio_mode = findViewById(R.id.desc_bio_mode);
                desc_bio_mode.setText(HtmlCompat.fromHtml(getString(R.string.desc_bio_mode), HtmlCompat.FROM_HTML_MODE_LEGACY, this, null));
                desc_bio_mode.setMovementMethod(LinkMovementMethod.getInstance());
                break;
            case VoidOfCourse:
                WebView infoVoc = findViewById(R.id.info_voc);
                infoVoc.loadData(fontColor + getString(R.string.info_voc) + "</div>", "text/html", "utf-8");
                infoVoc.setBackgroundColor(Color.TRANSPARENT);
                break;
            case MonthView:
                TextView info_search = findViewById(R.id.info_search);
                // ActivityInfoDetail.this is the same instance as this, so the ImageGetter here is
                // the activity too.
                info_search.setText(HtmlCompat.fromHtml(getString(R.string.info_search), HtmlCompat.FROM_HTML_MODE_LEGACY, ActivityInfoDetail.this, null));
                break;
            case Settings:
                TextView info_settings = findViewById(R.id.info_settings);
                // Joins two separate string resources with an HTML line break and renders them as
                // one text.
                info_settings.setText(HtmlCompat.fromHtml(getString(R.string.desc_info_settings)
                        + "<br>" + getString(R.string.info_calc_mode), HtmlCompat.FROM_HTML_MODE_LEGACY,
                        ActivityInfoDetail.this, null));
                break;
        }
    }

    @Override
    public Drawable getDrawable(String name) {
        // name is the src value of an img tag. Names in the mipmaps list are looked up as mipmaps,
        // and all other names as drawables.
        String ressourceType = isInMipmap(name) ? "mipmap" : "drawable";
        // With the light theme, mipmap names gain a "_light" suffix, so "ic_share" is looked up as
        // "ic_share_light". Drawable names are never changed.
        if (ressourceType.equalsIgnoreCase("mipmap") && !Constants.DARK_THEME) name += "_light";
        int id = Functions.getResource(getApplicationContext(), name, ressourceType);
        try {
            Drawable d = AppCompatResources.getDrawable(getApplicationContext(), id);

            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // The image may be at most the screen size minus 20 dp. For example, a 1080 px wide
            // screen at density 2.0 gives maxWidth 1080 - 40 = 1040.
            float maxHeight = displayMetrics.heightPixels - (int) (20 * displayMetrics.density);
            float maxWidth = displayMetrics.widthPixels - (int) (20 * displayMetrics.density);

            int w1 = d.getIntrinsicWidth();
            int h1 = d.getIntrinsicHeight();
            float w2 = w1;
            float h2 = h1;

            // First scales down by width, keeping the aspect ratio, and then scales down again by
            // height if the image is still too tall. Images that already fit are never enlarged.
            // For example, a 2080x1000 image with maxWidth 1040 gets ratio 0.5 and becomes
            // 1040x500. With maxHeight 1900 the height step then leaves it unchanged.
            if(w1 > maxWidth) {
                float ratio = maxWidth / w1;
                w2 = w1 * ratio;
                h2 = h1 * ratio;
            }
            
            if(h2 > maxHeight) {
                float ratio = maxHeight / h2;
                w2 = w2 * ratio;
                h2 = h2 * ratio;
            }
            // The span that shows the image uses these bounds as its size. Fractional sizes are
            // truncated.
            d.setBounds(0, 0, (int)w2, (int)h2);
            return d;
        } catch (Resources.NotFoundException e) {
            return AppCompatResources.getDrawable(getApplicationContext(), R.drawable.ic_launcher);
        }
    }

    /**
     * Case-insensitive linear search through the mipmaps array.
     */
    private boolean isInMipmap(String name) {
        for (String s : mipmaps)
            if (s.equalsIgnoreCase(name))
                return true;
        return false;
    }
}
