/*
 * Edits the user's date format (order of day, month and year, optional weekday, digit counts,
 * month style and divider) and shows how the result looks. setContent loads each choice from the
 * default shared preferences into fields, checks the matching controls and then attaches
 * listeners; each listener updates its field, commits that choice, commits the combined pattern
 * through saveFormat and, except for the divider, refreshes the examples. buildPattern turns the
 * fields into a SimpleDateFormat pattern, which saveFormat stores and setDateformatExampleList
 * formats once per divider. A nonzero settings_key extra is required; without it the user is sent
 * back to the settings view of ActivityMain.
 */
package de.valsania.android.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ActivitySetDateFormat extends AppCompatActivity {

    private int background = 0;

    /**
     * Created in setContent and shared by every listener; it stays null when onCreate redirected,
     * and onDestroy uses that to skip saving.
     */
    private SharedPreferences.Editor editor;
    private SharedPreferences sharedPrefs;

    private String dateOrder;

    /**
     * Fixed when the activity is created, so every example and the year label show this same
     * moment.
     */
    private final Calendar calendar = Calendar.getInstance();
    private SimpleDateFormat yearFormat;
    /**
     * dividerChecked holds a DIVIDERS ordinal; monthEndian is 0 for MM, 1 for M and 2 for MMM.
     */
    private int dividerChecked, monthEndian;
    /**
     * divider is the separator currently used in the pattern; yearString only feeds the label of
     * the year checkbox.
     */
    private String divider, yearString;
    private boolean yearEndian, showWeekday, dayEndian, showYear;

    private CheckBox chboxYearEndian;
    /**
     * Its first three children double as the example slots, in DIVIDERS order.
     */
    private RadioGroup rgDateDivider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);

        int key = 0;
        if(getIntent().hasExtra("settings_key")) {
            key = getIntent().getIntExtra("settings_key", 0);
        }

        if(getIntent().hasExtra("background")) {
            background = getIntent().getIntExtra("background", R.mipmap.backwater);
        }

        if(key != 0) {
            sharedPrefs = PreferenceManager.getDefaultSharedPreferences(this);

            setContent();
        } else {
			Intent intent = new Intent(this, ActivityMain.class);
			intent.putExtra("showSettings", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            startActivity(intent);
            finish();
        }
    }

    private void setContent() {
        setContentView(R.layout.activity_set_dateformat);

        ((TextView) findViewById(R.id.toolbarTxt)).setText(getString(R.string.date_format));

        if(Constants.THEME != Enums.Themes.dark && Constants.THEME != Enums.Themes.light) {
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        } else {
            findViewById(R.id.elementBackground).setBackgroundResource(background);
		}

        // One editor is reused by all listeners, and each write through it is committed at once.
        editor = sharedPrefs.edit();

        /// DATE ORDER
        final RadioGroup rgDateOrder = findViewById(R.id.rg_date_order);
        // A stored value other than the four known orders checks the YDM button, while
        // buildPattern keeps the DMY order for it.
        dateOrder = sharedPrefs.getString(Enums.PREF_KEYS.DateOrder.getKey(), "DMY");
        if(dateOrder.equalsIgnoreCase("DMY")) {
            ((RadioButton) findViewById(R.id.rb_date_order_DMY)).setChecked(true);
        } else if(dateOrder.equalsIgnoreCase("MDY")) {
            ((RadioButton) findViewById(R.id.rb_date_order_MDY)).setChecked(true);
        } else if(dateOrder.equalsIgnoreCase("YMD")) {
            ((RadioButton) findViewById(R.id.rb_date_order_YMD)).setChecked(true);
        } else {
            ((RadioButton) findViewById(R.id.rb_date_order_YDM)).setChecked(true);
        }

        // Listeners are attached only after the initial setChecked calls, so loading the saved
        // state writes nothing back.
        rgDateOrder.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_date_order_DMY) {
                dateOrder = "DMY";
            } else if(checkedId == R.id.rb_date_order_MDY) {
                dateOrder = "MDY";
            } else if(checkedId == R.id.rb_date_order_YDM) {
                dateOrder = "YDM";
            } else {
                dateOrder = "YMD";
            }
            // buildPattern reads the fields, not preferences, so each listener must update its
            // field before saveFormat runs.
            editor.putString(Enums.PREF_KEYS.DateOrder.getKey(), dateOrder).commit();
            saveFormat();

            setDateformatExampleList();
        });

        // show weekday
        showWeekday = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateShowWeekday.getKey(), false);
        final CheckBox chboxShowWeekday = findViewById(R.id.chbox_show_weekday);
        chboxShowWeekday.setChecked(showWeekday);
        chboxShowWeekday.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showWeekday = isChecked;
            editor.putBoolean(Enums.PREF_KEYS.DateShowWeekday.getKey(), showWeekday).commit();
            saveFormat();

            setDateformatExampleList();
        });

        // day big endian
        dayEndian = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateDayBigEndian.getKey(), true);
        final CheckBox chboxDayEndian = findViewById(R.id.chbox_day_endian);
        chboxDayEndian.setChecked(dayEndian);
        chboxDayEndian.setOnCheckedChangeListener((buttonView, isChecked) -> {
            dayEndian = isChecked;
            editor.putBoolean(Enums.PREF_KEYS.DateDayBigEndian.getKey(), dayEndian).commit();
            saveFormat();

            setDateformatExampleList();
        });

        // show year
        showYear = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateShowYear.getKey(), true);
        final CheckBox chboxShowYear = findViewById(R.id.chbox_show_year);
        chboxShowYear.setChecked(showYear);
        chboxShowYear.setOnCheckedChangeListener((buttonView, isChecked) -> {
            showYear = isChecked;
            editor.putBoolean(Enums.PREF_KEYS.DateShowYear.getKey(), showYear).commit();
            saveFormat();

            setDateformatExampleList();
        });

        // year big endian
        yearEndian = sharedPrefs.getBoolean(Enums.PREF_KEYS.DateYearBigEndian.getKey(), true);
        chboxYearEndian = findViewById(R.id.chbox_year_endian);
        yearString = yearEndian ? "yyyy" : "yy";

        if(!showYear) {
            yearString = "";
        }
        // yearFormat only renders the label sample: the current year in four digits with yyyy, two
        // with yy.
        yearFormat = new SimpleDateFormat(yearString);
        chboxYearEndian.setText(getString(R.string.year_big_endian, yearFormat.format(calendar.getTime())));
        chboxYearEndian.setChecked(yearEndian);
        chboxYearEndian.setOnCheckedChangeListener((buttonView, isChecked) -> {
            yearEndian = isChecked;

            // showYear is not checked here, so after a toggle the label shows a year even when the
            // year is hidden.
            yearString = yearEndian ? "yyyy" : "yy";
            yearFormat.applyPattern(yearString);
            chboxYearEndian.setText(getString(R.string.year_big_endian, yearFormat.format(calendar.getTime())));
            editor.putBoolean(Enums.PREF_KEYS.DateYearBigEndian.getKey(), yearEndian).commit();
            saveFormat();

            setDateformatExampleList();
        });

        // month format endianess
        monthEndian = sharedPrefs.getInt(Enums.PREF_KEYS.DateMonthEndian.getKey(), 0);
        final RadioGroup rgMonthEndian = findViewById(R.id.rg_month_endian);

        // Stored values other than 1 and 2 check the MM button.
        switch(monthEndian) {
            case 1:
                ((RadioButton) findViewById(R.id.rb_month_small_endian)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.rb_month_medium_endian)).setChecked(true);
                break;
            default:
                ((RadioButton) findViewById(R.id.rb_month_big_endian)).setChecked(true);
                break;
        }

        rgMonthEndian.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_month_big_endian) {
                monthEndian = 0;
            } else if(checkedId == R.id.rb_month_small_endian) {
                monthEndian = 1;
            } else {
                monthEndian = 2;
            }
            editor.putInt(Enums.PREF_KEYS.DateMonthEndian.getKey(), monthEndian).commit();
            saveFormat();

            setDateformatExampleList();
        });

        // divider
        divider = sharedPrefs.getString(Enums.PREF_KEYS.DateDivider.getKey(), ".");
        // A stored divider other than the three known ones leaves dividerChecked at its previous
        // value (0 on first load), so the dot button is checked while divider keeps the stored
        // text.
        if(divider.equalsIgnoreCase(".")) {
            dividerChecked = DIVIDERS.DOT.ordinal();
        } else if(divider.equalsIgnoreCase("-")) {
            dividerChecked = DIVIDERS.HYPHEN.ordinal();
        } else if(divider.equalsIgnoreCase("/")) {
            dividerChecked = DIVIDERS.SLASH.ordinal();
        }

        rgDateDivider = findViewById(R.id.rg_date_divider);

        // Cases 1 and 2 are the HYPHEN and SLASH ordinals.
        switch(dividerChecked) {
            case 1:
                ((RadioButton) findViewById(R.id.rb_divider_hyphen)).setChecked(true);
                break;
            case 2:
                ((RadioButton) findViewById(R.id.rb_divider_slash)).setChecked(true);
                break;
            default:
                ((RadioButton) findViewById(R.id.rb_divider_dot)).setChecked(true);
                break;
        }

        // There is no example refresh here: the examples swap in each of the three dividers
        // anyway, so they look the same whichever divider is chosen.
        rgDateDivider.setOnCheckedChangeListener((group, checkedId) -> {
            if(checkedId == R.id.rb_divider_dot) {
                dividerChecked = DIVIDERS.DOT.ordinal();
            } else if(checkedId == R.id.rb_divider_hyphen) {
                dividerChecked = DIVIDERS.HYPHEN.ordinal();
            } else {
                dividerChecked = DIVIDERS.SLASH.ordinal();
            }

            divider = DIVIDERS.values()[dividerChecked].letter;
            editor.putString(Enums.PREF_KEYS.DateDivider.getKey(), DIVIDERS.values()[dividerChecked].letter).commit();
            saveFormat();
        });

        // Fills the examples once for the loaded state.
        setDateformatExampleList();
    }

    /**
     * Writes three sample dates into the divider radio buttons: the current pattern, with its
     * divider swapped for DIVIDERS value i, goes into child i. With pattern dd.MM.yyyy the hyphen
     * button shows the date formatted as dd-MM-yyyy.
     */
    private void setDateformatExampleList() {
        for(int i = 0; i < 3; i++) {
            String pattern = buildPattern().replace(divider, DIVIDERS.values()[i].letter);
            SimpleDateFormat format = new SimpleDateFormat(pattern);
            ((RadioButton) (rgDateDivider.getChildAt(i))).setText(format.format(calendar.getTime()));
        }
    }

    /**
     * Builds the pattern from the fields alone. order maps each of three positions to a part (0
     * day, 1 month, 2 year), and the parts are joined with divider after an optional weekday
     * prefix. For MDY with weekday, two-digit day, MM, four-digit year and divider / the result is
     * EEE, MM/dd/yyyy.
     */
    private String buildPattern() {
        final int[] order;
        // Starts as DMY, which an unrecognized dateOrder keeps.
        order = new int[]{0, 1, 2};

        if(dateOrder.equalsIgnoreCase("DMY")) {
            order[0] = 0;
            order[1] = 1;
            order[2] = 2;
        } else if(dateOrder.equalsIgnoreCase("MDY")) {
            order[0] = 1;
            order[1] = 0;
            order[2] = 2;
        } else if(dateOrder.equalsIgnoreCase("YMD")) {
            order[0] = 2;
            order[1] = 1;
            order[2] = 0;
        } else if(dateOrder.equalsIgnoreCase("YDM")) {
            order[0] = 2;
            order[1] = 0;
            order[2] = 1;
        }

        StringBuilder pattern = new StringBuilder();

        if(showWeekday) {
            // The comma after the weekday is fixed text and is not swapped when the divider
            // changes.
            pattern.append("EEE, ");
        }

        for(int i = 0; i < 3; i++) {
            switch(order[i]) {
                case 0:
                    pattern.append(buildDay());
                    break;
                case 1:
                    pattern.append(buildMonth());
                    break;
                case 2:
                    pattern.append(buildYear());
                    break;
            }

            // No divider goes after the last part, none after a month shown as a name
            // (monthEndian 2), and none next to a hidden year.
            if(i < 2 && (order[i] != 1 || monthEndian != 2) && (showYear || (order[i] != 2 && order[i + 1] != 2))) {
                // For DMY with month style 2 and a dot this gives dd.MMMyyyy; for YMD with the
                // year hidden, the empty year gets no divider and the month does, giving MM.dd.
                pattern.append(divider);
            }
        }

        return pattern.toString();
    }

    private String buildYear() {
        if(!showYear) {
            return "";
        }
        return yearEndian ? "yyyy" : "yy";
    }

    private String buildMonth() {
        return monthEndian == 0 ? "MM" : (monthEndian == 1 ? "M" : "MMM");
    }

    private String buildDay() {
        return dayEndian ? "dd" : "d";
    }

    /**
     * save new date format pattern to SharedPreferences
     */
    private void saveFormat() {
        // commit writes synchronously, so the stored pattern matches the controls before the
        // listener returns.
        editor.putString(Enums.PREF_KEYS.DateFormat.getKey(), buildPattern()).commit();
    }

    @Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// language settings changed
		final LanguageHelper languageHelper = new LanguageHelper();
		final Configuration languageConfig = languageHelper.setLanguage(getApplicationContext());
		//noinspection deprecation
		getResources().updateConfiguration(languageConfig, null);

		// reload views
		setContent();
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stores the pattern once more on leaving (when there was content to edit), then returns
        // to the settings view of ActivityMain.
        if(editor != null) saveFormat();

        Intent intent = new Intent(this, ActivityMain.class);
        intent.putExtra("showSettings", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
        finish();
    }

    /**
     * The constant order matters: ordinals are stored in dividerChecked, match the switch cases in
     * setContent and index the example buttons in rgDateDivider.
     */
    enum DIVIDERS {
        DOT("."),HYPHEN("-"),SLASH("/");

        /**
         * Separator text put into patterns and stored under the DateDivider key.
         */
        private final String letter;

        DIVIDERS(String letter) {
            this.letter = letter;
        }
    }

}
