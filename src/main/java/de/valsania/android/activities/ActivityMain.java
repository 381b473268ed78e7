/*
 * Hosts the app's main screen: a navigation drawer around one fragment container (individual_view)
 * whose content is swapped as the user navigates. onCreate reads preferences and turns on
 * analytics when the Privacy preference is true. It imports settings when the activity is opened
 * on a file or content URI, then applies theme and language. It then either passes control to
 * Start or builds the drawer through setContent and handleExtras. Drawer selections and
 * handleExtras replace the fragment and call setTitle, whose title id decides which fragment's
 * share or edit actions the toolbar buttons trigger. The static fields BACKGROUND, LANG, CONTEXT
 * and DEBUG are public and shared with other classes.
 */
package de.valsania.android.activities;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.billing.PurchasePreferences;
import de.valsania.android.biorhythm.ActivityAddBiorhythm;
import de.valsania.android.biorhythm.ActivityEditBiorhythms;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.biorhythm.FragmentBiorhythm;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.dayview.FragmentDaily;
import de.valsania.android.imprint.FragmentImprint;
import de.valsania.android.info.FragmentInfo;
import de.valsania.android.monthview.FragmentMonthview;
import de.valsania.android.moonphases.FragmentMoonphases;
import de.valsania.android.objects.Moon;
import de.valsania.android.retrogrades.FragmentRetrograde;
import de.valsania.android.settings.FragmentSettings;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the drawer's item listener. The permission-result callback interface adds no overriding
 * method here.
 */
public class ActivityMain extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private static final String TAG = "ActivityMain";

    /**
     * Set by the first back press and cleared by a runnable posted 2000 ms later; a second press
     * while it is true exits.
     */
    private boolean doubleBackToExitPressedOnce = false;

    /**
     * Created lazily and reused, so the daily view keeps its state across drawer navigation.
     * setTitle's share button and switchToDailyView both use this instance.
     */
    private FragmentDaily valsaNia;
    private DrawerLayout drawer;
    /**
     * This and the next two fragments are created on their first drawer selection and then reused.
     * setTitle's share listeners call them directly, so each must be set before its title is
     * shown.
     */
    private FragmentMonthview fragmentMonthview;
    private FragmentMoonphases fragmentMoonphases;
    private FragmentRetrograde fragmentRetrogrades;

    /**
     * Maps biorhythm ids found in an imported file to the ids newly assigned on this device. It is
     * filled by setBioPreferences and read by the ShowBioInDaily entry, so the key-99 entry must
     * come earlier in the same file.
     */
    private HashMap<Integer, Integer> bioRhythmIDs;

    /**
     * Holds a drawable resource id or a colour value, depending on the theme. It is set from the
     * moon in setContent and from the sign element in switchToDailyView, and passed to the
     * biorhythm activities as the "background" extra.
     */
    public static int BACKGROUND = R.mipmap.backwater;
    public static Enums.Language LANG;

    public static Context CONTEXT;
    /**
     * When true, onCreate marks the version as checked and forces the one-year pro type.
     */
    public static boolean DEBUG;

    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Read once in onCreate. mFirebaseAnalytics is only created when this is true, so every
     * logEvent call is guarded by it.
     */
    private boolean privacy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");

        //initialize PRIVACY
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to the enum's own default when the preference was never stored.
        privacy = pref.getBoolean(Enums.PREF_KEYS.Privacy.getKey(), (Boolean) Enums.PREF_KEYS.Privacy.getDefaultValue());
        if (privacy) {
            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.setAnalyticsCollectionEnabled(true);
        }

        // A VIEW action with a file or content scheme means a settings file was opened with the
        // app. The import runs before the theme is read below, so an imported Theme takes effect
        // in this same start.
        Intent intent = getIntent();
        String action = intent.getAction();
        if (action != null && action.compareTo(Intent.ACTION_VIEW) == 0) {
            String scheme = intent.getScheme();
            if (scheme.compareTo(ContentResolver.SCHEME_FILE) == 0 || scheme.compareTo(ContentResolver.SCHEME_CONTENT) == 0) {
                importPreferences(intent, pref);
            }
        }
        // The theme is stored as an ordinal of Themes; for example, a stored 1 selects
        // Themes.values()[1].
        Constants.THEME = Enums.Themes.values()[pref.getInt(Enums.PREF_KEYS.Theme.getKey(), (Integer) Enums.PREF_KEYS.Theme.getDefaultValue())];
        // Both dark variants count as dark for theme selection and colour choices elsewhere.
        Constants.DARK_THEME = (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.dark_blank);

        //initialize LANGUAGE
        LanguageHelper localizer = new LanguageHelper();
        // The locale is applied before setContentView, so the inflated layout already uses the
        // chosen language.
        Configuration config = localizer.setLanguage(getApplicationContext());
        this.getResources().updateConfiguration(config, null);

        // setTheme must run before setContentView; a theme set afterwards would not style the
        // inflated views.
        if (Constants.DARK_THEME) {
            setTheme(R.style.Theme_App_Dark);
        } else {
            setTheme(R.style.Theme_App_Light);
        }
        setContentView(R.layout.activity_main);

        if (DEBUG) {
            Log.d(TAG, "VERSION: " + Constants.VERSION.toString());
            Log.d(TAG, "DEBUG MODE - setContent");
            Constants.VERSION_CHECKED = true;
            Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
        } else if (!Constants.VERSION_CHECKED) {
            // When the version has not been checked yet, Start is opened and this instance
            // finishes without building the drawer.
            Intent intent1 = new Intent(this, Start.class);
            startActivity(intent1);
            finish();
        } else {
            setContent();
        }
    }

    /**
     * importiert Einstellungen aus einer JSON-Datei
     */
    private void importPreferences(Intent intent, SharedPreferences pref) {
        // The URI arrives as the intent data and is read through the ContentResolver, which serves
        // both file and content schemes.
        Uri uri = intent.getData();

        // Stays false if reading fails, because an IOException skips the point where it is first
        // set true, so the failure toast is shown.
        boolean success = false;
        String content = "";
        try {
            ContentResolver cr = getContentResolver();
            InputStream is = cr.openInputStream(uri);
            // available() may count only what is buffered, so the stream is read to its end
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];

            // Copies the stream in 4096-byte chunks until read returns -1.
            for (int n; (n = is.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
            is.close();

            content = new String(bytes.toByteArray(), StandardCharsets.UTF_8);

            JSONArray importedPreferences;
            // From here each entry's result is ANDed in. One bad entry makes the whole import
            // report failure, but the other valid entries are still written.
            success = true;

            try {
                // Expects a top-level array of objects, each with an int "key" and a "value" whose
                // type depends on the key.
                importedPreferences = new JSONArray(content);
                int l = importedPreferences.length();
                for (int i = 0; i < l; i++) {
                    JSONObject po = null;

                    try {
                        po = importedPreferences.getJSONObject(i);
                        int keyIndex = po.getInt("key");
                        // Key 99 is not a PREF_KEYS index; it carries the biorhythm list.
                        // setBioPreferences is evaluated before success, so it runs even after an
                        // earlier failure.
                        if (keyIndex == 99) {
                            success = setBioPreferences(po) && success;
                            continue;
                        }
                        Enums.PREF_KEYS[] prefKeys = Enums.PREF_KEYS.values();
                        // Rejects indexes outside the enum. For example, -1 or values().length
                        // mark the import failed and move on to the next entry.
                        if (keyIndex < 0 || keyIndex >= prefKeys.length) {
                            success = false;
                            continue;
                        }
                        // The key is an ordinal of PREF_KEYS, so reordering that enum changes what
                        // existing export files mean.
                        Enums.PREF_KEYS key = prefKeys[keyIndex];

                        // Keys not listed in any case are skipped without affecting success.
                        switch (key) {
                            case DateShowWeekday:
                            case DateDayBigEndian:
                            case DateShowYear:
                            case DateYearBigEndian:
                            case TimeLeadingZero:
                            case ShowDescription:
                            case Sorting:
                                // Each write is applied asynchronously on its own editor.
                                pref.edit().putBoolean(key.getKey(), po.getBoolean("value"))
                                        .apply();
                                break;
                            case StartOfWeek:
                            case DateMonthEndian:
                            case CalculationMode:
                            case Theme:
                            case Meals:
                                // getInt throws when the value is missing or not numeric; the
                                // per-entry catch then marks the import failed.
                                int value = po.getInt("value");
                                // theme, meals, week start and calculation mode are indexes into their enums
                                int count = key == Enums.PREF_KEYS.Theme ? Enums.Themes.values().length
                                        : key == Enums.PREF_KEYS.Meals ? Enums.Meals.values().length
                                        : key == Enums.PREF_KEYS.StartOfWeek ? Enums.WeekDay.values().length
                                        : key == Enums.PREF_KEYS.CalculationMode ? Enums.CalculationModes.values().length : Integer.MAX_VALUE;
                                // For example, a Theme value equal to Themes.values().length is
                                // rejected. DateMonthEndian gets Integer.MAX_VALUE as its bound,
                                // so only negative values fail for it. This break leaves the
                                // switch before the write.
                                if (value < 0 || value >= count) {
                                    success = false;
                                    break;
                                }
                                pref.edit().putInt(key.getKey(), value)
                                        .apply();
                                break;
                            case DateOrder:
                            case DateFormat:
                            case DateDivider:
                            case TimeFormat:
                            case FavoriteActivities:
                                pref.edit().putString(key.getKey(), po.getString("value"))
                                        .apply();
                                break;
                            case Latitude:
                            case Longitude:
                                // Stored as a float, so the JSON double loses precision.
                                pref.edit().putFloat(key.getKey(), (float) po.getDouble("value"))
                                        .apply();
                                break;
                            case ShowBioInDaily:
                                // The "widget" object is optional. When it is missing, the
                                // exception is only logged and the flag itself is still stored.
                                boolean useBio = po.getBoolean("value");
                                JSONObject widgets = null;
                                try {
                                    widgets = po.getJSONObject("widget");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                if (useBio && widgets != null) {
                                    int bioRhythmId = widgets.getInt("bioid");
                                    // Looks the file's id up in the mapping built by the key-99
                                    // entry. For example, with existing ids 2 and 6, imported ids
                                    // 3 and 5 became 7 and 8, so bioid 5 stores 8. A missing
                                    // mapping or an unknown id fails the import.
                                    Integer mappedBioId = (bioRhythmIDs != null) ? bioRhythmIDs.get(bioRhythmId) : null;
                                    if (mappedBioId != null) {
                                        // The target preference name comes from the file's
                                        // "keyname" field.
                                        pref.edit().putInt(widgets.getString("keyname"), mappedBioId).apply();
                                    } else {
                                        success = false;
                                    }
                                }
                                // Written whether or not the widget mapping succeeded.
                                pref.edit().putBoolean(key.getKey(), useBio)
                                        .apply();
                                break;
                            case Colors:
                                boolean useColor = po.getBoolean("value");
                                pref.edit().putBoolean(key.getKey(), useColor)
                                        .apply();
                                // Colours are only imported when the flag is true; their result
                                // joins the overall success.
                                if (useColor) success = setColorPreferences(po) && success;
                                break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        success = false;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                success = false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A single toast reports the result of the whole import.
        Toast.makeText(getBaseContext(), (success) ? R.string.preferences_import_done : R.string.preferences_import_failed, Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Reads "biorhythm" as a string holding a JSON array and parses it with Gson. Each parsed
     * object gets a fresh id, is appended to the stored list, and the combined list is saved. The
     * mapping is replaced on each call, so a second key-99 entry discards the first one's mapping.
     * A missing field or malformed JSON returns false before anything is saved.
     */
    private boolean setBioPreferences(JSONObject po) {
        Log.d(TAG, "setBioPreferences");
        try {
            String bio = po.getString("biorhythm");
            List<BiorhythmObject> _bios = Arrays.asList(new Gson().fromJson(bio, BiorhythmObject[].class));
            // Copies the fixed-size Arrays.asList view into a regular list.
            List<BiorhythmObject> bios = new ArrayList<>(_bios);
            ArrayList<BiorhythmObject> cbios = BioPreferences.getInstance().getAllBiorhythms(getApplicationContext());
            // New ids start above every stored id, so imported entries never collide with existing
            // ones.
            int nextID = findNextID(cbios);
            bioRhythmIDs = new HashMap<>();
            for (BiorhythmObject b : bios) {
                bioRhythmIDs.put(b.getId(), nextID);
                b.setId(nextID);
                cbios.add(b);
                nextID++;
            }
            BioPreferences.getInstance().saveBiorhythms(getBaseContext(), cbios);
        } catch (JSONException | JsonParseException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns one more than the largest id, or 1 when the list is empty or every id is below 1;
     * for example, ids 2 and 6 give 7.
     */
    private int findNextID(ArrayList<BiorhythmObject> cbios) {
        int nextID = 1;
        for (BiorhythmObject b : cbios) {
            if (b.getId() >= nextID)
                nextID = b.getId() + 1;
        }
        return nextID;
    }

    /**
     * Writes each entry of the "colors" array as colorName to colorHexCode into the separate
     * "color_preferences" file. A malformed entry is skipped and makes the result false. A missing
     * array returns false with nothing written.
     */
    private boolean setColorPreferences(JSONObject po) {
        SharedPreferences colors = getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        boolean complete = true;
        try {
            JSONArray ja = po.getJSONArray("colors");
            int l = ja.length();
            for (int j = 0; j < l; j++) {
                try {
                    JSONObject p = ja.getJSONObject(j);
                    colors.edit()
                            .putString(p.getString("colorName"), p.getString("colorHexCode"))
                            .apply();
                } catch (JSONException e) {
                    e.printStackTrace();
                    complete = false;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return complete;
    }

    private void setContent() {
        Log.d(TAG, "setContent");
        Log.d(TAG, "context: " + getApplicationContext().toString());

        // The drawer field is assigned here; setBackground does nothing until this has run.
        drawer = findViewById(R.id.drawer_layout);
        ImageView toolBarImg = findViewById(R.id.toolbarImg);
        toolBarImg.setImageResource(R.drawable.ic_menu);
        // The toolbar icon toggles the drawer in place of an action-bar home button.
        toolBarImg.setOnClickListener((View view) -> {
            if (drawer.isDrawerOpen(GravityCompat.START)) {
                drawer.closeDrawer(GravityCompat.START);
            } else {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        NavigationView navigationView = findViewById(R.id.nav_view);
        // The list group is hidden only for the LITE version.
        navigationView.getMenu().setGroupVisible(R.id.group_lists, !(Constants.VERSION == Constants.TYPE.LITE));
        navigationView.setNavigationItemSelectedListener(this);

        Moon m = new Moon(this);
        // The initial background depends on the moon at the current time.
        BACKGROUND = m.getBackroundImg(DateTime.now());

        // The two plain themes use BACKGROUND as a drawable resource; every other theme applies it
        // as a colour.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            drawer.setBackgroundResource(BACKGROUND);
        } else {
            drawer.setBackgroundColor(BACKGROUND);
        }
        valsaNia = new FragmentDaily();

        handleExtras();
    }

    /**
     * Picks the first fragment from the launch intent's extras: showBioRhythm is checked before
     * showSettings, and the daily view is the default. commitAllowingStateLoss does not throw if
     * the activity state has already been saved, at the cost of possibly losing the transaction.
     */
    private void handleExtras() {
        Log.d(TAG, "handleExtras");
        FragmentManager fm = getSupportFragmentManager();

        // hasExtra guards the check, so the default true only matters when the extra exists but is
        // not a boolean.
        if (getIntent().hasExtra("showBioRhythm") && getIntent().getBooleanExtra("showBioRhythm", true)) {
            Log.d(TAG, "set FragmentBiorhythm");
            Log.d(TAG, "context: " + getApplicationContext().toString());
            Log.d(TAG, "manager: " + fm.toString());
            FragmentBiorhythm frag = new FragmentBiorhythm();
            fm.beginTransaction().replace(R.id.individual_view, frag, frag.getTag()).commitAllowingStateLoss();
            setTitle(R.string.biorhythm);
        } else if (getIntent().hasExtra("showSettings") && getIntent().getBooleanExtra("showSettings", true)) {
            Log.d(TAG, "set FragmentSettings");
            Log.d(TAG, "context: " + getApplicationContext().toString());
            Log.d(TAG, "manager: " + fm.toString());
            FragmentSettings frag = new FragmentSettings();
            fm.beginTransaction().replace(R.id.individual_view, frag, frag.getTag()).commitAllowingStateLoss();
            setTitle(R.string.settings);
        } else {
            if (valsaNia == null)
                valsaNia = new FragmentDaily();
            Log.d(TAG, "set FragmentDaily");
            Log.d(TAG, "context: " + getApplicationContext().toString());
            Log.d(TAG, "manager: " + fm.toString());
            fm.beginTransaction().replace(R.id.individual_view, valsaNia, valsaNia.getTag()).commitAllowingStateLoss();
            setTitle(R.string.daily_view);

            // The toast appears only when updateDone is present and false; a missing extra shows
            // nothing.
            if (getIntent().hasExtra("updateDone") && !getIntent().getBooleanExtra("updateDone", false)) {
                Toast.makeText(getApplicationContext(), R.string.update_error, Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Looked up again rather than using the field, so it also works if setContent never ran;
        // the null check covers a layout without the drawer.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                finish();
                // Called right after finish() and ends the whole process.
                System.exit(0);
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.press_again_for_exit), Toast.LENGTH_SHORT).show();
            // The no-argument Handler posts to the current thread's looper, which is the main
            // thread here; it clears the flag after 2000 ms.
            new Handler().postDelayed(() -> doubleBackToExitPressedOnce = false, 2000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Methode um zur Tagesansicht zu wechseln
     */
    public void switchToDailyView(DateTime time) {
        // Shifts the time by the offset in minutes that Functions computes for that time.
        int offset = (int) Functions.getOffsetMinutes(time);
        time = time.plusMinutes(offset);

        // A copy is needed because the lambda below can only capture an effectively final
        // variable.
        DateTime finalT = new DateTime(time);
        FragmentManager fm = getSupportFragmentManager();
        if (valsaNia == null)
            valsaNia = new FragmentDaily();
        // Unlike handleExtras, this uses commit, which throws if the activity state has already
        // been saved.
        fm.beginTransaction().replace(R.id.individual_view, valsaNia, valsaNia.getTag()).commit();

        // commit only schedules the transaction. The 25 ms delay gives it a chance to run before
        // the fragment is updated and queried.
        new Handler().postDelayed(() -> {
            valsaNia.doUpdate(finalT);
            valsaNia.setCompareTime(false);
            // The background follows the element of the day's current sign, replacing the
            // moon-based one set in setContent.
            BACKGROUND = Functions.getBackgroundResource(getApplicationContext(), valsaNia.getDay().geteSignNow().getSignElement());
            setBackground(BACKGROUND, (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light));
            setTitle(R.string.daily_view);
        }, 25);
    }

    /**
     * isres selects resource or colour, following the same theme rule as setContent.
     */
    public void setBackground(int BACKGROUND, boolean isres) {
        if (drawer != null) {
            if (isres) {
                drawer.setBackgroundResource(BACKGROUND);
            } else {
                drawer.setBackgroundColor(BACKGROUND);
            }
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Log.d(TAG, "onNavigationItemSelected VERSION_CHECKED" + Constants.VERSION_CHECKED);
        Log.d(TAG, "onNavigationItemSelected VERSION" + Constants.VERSION.toString());
        // When the version is unchecked, it is decided from the stored subscription: expired or
        // unknown products give LITE, and the two known product ids give the half-year or one-year
        // pro type. Start is then opened and this activity finishes.
        if (!Constants.VERSION_CHECKED) {
            if (PurchasePreferences.getSubscribeValueFromPref(getApplicationContext())) {
                if (PurchasePreferences.isExpired(getApplicationContext())) {
                    Constants.VERSION_CHECKED = true;
                    Constants.VERSION = Constants.TYPE.LITE;
                } else {
                    Constants.VERSION_CHECKED = true;
                    String sub = PurchasePreferences.getSubscribedVersion(getApplicationContext());
                    if (sub.equals("valsania.abo.halfyear"))
                        Constants.VERSION = Constants.TYPE.PRO_HALF_YEAR;
                    else if (sub.equals("valsania.abo.oneyear"))
                        Constants.VERSION = Constants.TYPE.PRO_ONE_YEAR;
                    else
                        Constants.VERSION = Constants.TYPE.LITE;
                }
            } else {
                Constants.VERSION_CHECKED = true;
                Constants.VERSION = Constants.TYPE.LITE;
            }
            Intent intent = new Intent(this, Start.class);
            startActivity(intent);
            finish();
        }

        // Each branch replaces the container and calls setTitle, which rewires the toolbar buttons
        // for the new fragment. Daily, month, moon and retrograde fragments are reused; the others
        // are created anew each time.
        int id = item.getItemId();

        FragmentManager fm = getSupportFragmentManager();
        Bundle params = new Bundle();

        if (id == R.id.nav_dailyview) {
            if (valsaNia == null) valsaNia = new FragmentDaily();
            fm.beginTransaction().replace(R.id.individual_view, valsaNia, valsaNia.getTag()).commit();
            setTitle(R.string.daily_view);
            // Analytics events are only logged when the Privacy flag was true at creation, the
            // only case where mFirebaseAnalytics exists.
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Tagesansicht");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_biorhythm) {
            FragmentBiorhythm frag = new FragmentBiorhythm();
            fm.beginTransaction().replace(R.id.individual_view, frag, frag.getTag()).commit();
            setTitle(R.string.biorhythm);
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Biorhythmus");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_monthview) {
            if (fragmentMonthview == null) fragmentMonthview = new FragmentMonthview();
            fm.beginTransaction().replace(R.id.individual_view, fragmentMonthview, fragmentMonthview.getTag()).commit();
            setTitle(R.string.month_view);
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Monatsansicht");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_guide) {
            FragmentInfo frag = new FragmentInfo();
            fm.beginTransaction().replace(R.id.individual_view, frag, frag.getTag()).commit();
            setTitle(R.string.info);
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Hilfe");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_moonphases) {
            if (fragmentMoonphases == null) fragmentMoonphases = new FragmentMoonphases();
            fm.beginTransaction().replace(R.id.individual_view, fragmentMoonphases, fragmentMoonphases.getTag()).commit();
            setTitle(R.string.moon_phases);
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Mondphasen");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_retrogrades) {
            if (fragmentRetrogrades == null) fragmentRetrogrades = new FragmentRetrograde();
            fm.beginTransaction().replace(R.id.individual_view, fragmentRetrogrades, fragmentRetrogrades.getTag()).commit();
            setTitle(R.string.info_retrograde_planets);
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Rückläufige Planeten");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_settings) {
            FragmentSettings frag = new FragmentSettings();
            fm.beginTransaction().replace(R.id.individual_view, frag, frag.getTag()).commit();
            setTitle(R.string.settings);
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Einstellungen");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_about) {
            FragmentImprint frag = new FragmentImprint();
            fm.beginTransaction().replace(R.id.individual_view, frag, frag.getTag()).commit();
            setTitle(R.string.imprint);
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Über ValsaNia");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
        } else if (id == R.id.nav_buy) {
            // The buy entry opens a separate activity and leaves the current fragment in place.
            if (privacy) {
                params.putString(FirebaseAnalytics.Param.SCREEN_CLASS, "Sidebar");
                params.putString(FirebaseAnalytics.Param.SCREEN_NAME, "Mein ValsaNia");
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, params);
            }
            startActivity(new Intent(this, ActivityBuyPro.class));
        }

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The drawer is closed after every selection, and returning true marks the item as
        // selected.
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Besides showing the text, the title resource id decides what the toolbar buttons do. The
     * LITE version only hides the share button.
     */
    @Override
    public void setTitle(int title) {
        TextView toolbarTxt = findViewById(R.id.toolbarTxt);
        toolbarTxt.setText(title);
        if (Constants.VERSION != Constants.TYPE.LITE) {
            ImageView opt = findViewById(R.id.opt1);
            ImageView img = findViewById(R.id.share);
            img.setImageResource(R.drawable.ic_share);
            img.setContentDescription(getString(R.string.share));
            img.setVisibility(View.VISIBLE);

            if (title == R.string.daily_view) {
                // Each share listener calls the fragment held in the matching field, so that field
                // must already be set when this title is shown.
                img.setOnClickListener(v -> valsaNia.startPDFProgess());
                opt.setVisibility(View.GONE);
            } else if (title == R.string.moon_phases) {
                img.setOnClickListener(v -> fragmentMoonphases.startPDFProgess());
                opt.setVisibility(View.GONE);
            } else if (title == R.string.info_retrograde_planets) {
                img.setOnClickListener(v -> fragmentRetrogrades.startPDFProgess());
                opt.setVisibility(View.GONE);
            } else if (title == R.string.month_view) {
                img.setOnClickListener(v -> fragmentMonthview.startPDFProgess());
                opt.setVisibility(View.GONE);
            } else if (title == R.string.biorhythm) {
                opt.setVisibility(View.VISIBLE);
                // The add button opens the add screen and finishes this activity.
                opt.setOnClickListener(view -> {
                    Intent i = new Intent(this, ActivityAddBiorhythm.class);
                    i.putExtra("background", BACKGROUND);
                    startActivity(i);
                    finish();
                });
                img.setImageResource(R.drawable.ic_folder);
                img.setContentDescription(getString(R.string.editBiorhythm));
                img.setVisibility(View.VISIBLE);
                img.setOnClickListener(v -> {
                    Intent i = new Intent(this, ActivityEditBiorhythms.class);
                    // With NO_HISTORY, the edit screen is not kept on the back stack once the user
                    // leaves it.
                    i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    i.putExtra("background", BACKGROUND);
                    startActivity(i);
                });
            } else {
                // Titles without a share action, such as settings, info and imprint, hide both
                // buttons.
                img.setVisibility(View.GONE);
                opt.setVisibility(View.GONE);
            }
        } else
            findViewById(R.id.share).setVisibility(View.GONE);
    }

    /**
     * Reapplies the app's chosen language after a configuration change, so the new configuration
     * does not switch back to the system locale.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper localizer = new LanguageHelper();
        Configuration config = localizer.setLanguage(getApplicationContext());
        this.getResources().updateConfiguration(config, null);
    }
}
