/*
 * Describes one settings row: its KEY, title resource, current value held as an Object, and icon.
 * The value's real type depends on the key, and getDefaultValAsString casts it per key to build
 * the row's display text. getType uses the key to choose between the toggle row and the plain
 * settings row. The holders read getDefaultVal and getDefaultValAsString when binding.
 */
package de.valsania.android.settings;

import android.content.Context;

import de.valsania.android.R;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.DefaultItem;

import java.util.Locale;

public class ItemSettings extends DefaultItem {
    private final Keys.KEY key;
    private final int titleResId;
    private final Object defaultVal;
    private boolean isSelected = false;

    public ItemSettings(Keys.KEY key, int titleResId, Object defaultVal, int iconResId) {
        // The base receives the key's preference string and the icon; the localized title is kept
        // separately as titleResId.
        super(key.getPrefKey(), iconResId);
        this.titleResId = titleResId;
        this.key = key;
        this.defaultVal = defaultVal;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public Object getDefaultVal() {
        return defaultVal;
    }

    public String getDefaultValAsString(Context context) {
        // One case appends at most once; theme, show_description, colors and bio_in_daily add
        // nothing and return "".
        String valueString = "";
        switch(key) {
            case language:
                // Casting Object to int unboxes, so defaultVal must be an Integer here or a
                // ClassCastException is thrown.
                valueString += Functions.getLanguageByValue((int)defaultVal).getAbbrev();
                break;
            case location:
                // Expects a two-element double[], north value first; {52.52, 13.4} gives "52.52"
                // plus the north abbreviation, "/ 13.40" plus the east abbreviation, with the
                // default locale's decimal separator.
                double[] coords = (double[]) defaultVal;
                valueString += String.format(Locale.getDefault(), "%.2f%s/ %.2f%s",
                        coords[0], context.getString(R.string.abbrev_north),
                        coords[1], context.getString(R.string.abbrev_east));
                break;
            case date_format:
            case time_format:
                valueString += (String) defaultVal;
                break;
            case bio_mode:
                // The int is an ordinal into BioMode.values(); an out-of-range value throws
                // ArrayIndexOutOfBoundsException, and the same holds for the calc_mode, meals and
                // start_of_week cases.
                Enums.BioMode biomode = Enums.BioMode.values()[(int)defaultVal];
                valueString += context.getString(biomode.getStrResID());
                break;
            case calc_mode:
                Enums.CalculationModes calcmode = Enums.CalculationModes.values()[(int)defaultVal];
                valueString += context.getString(calcmode.getNameResID());
                break;
            case theme:
                break;
            case bio_for_widget:
                BioPreferences bioPrefs = BioPreferences.getInstance();
                // The int is handed to BioPreferences to look up a stored biorhythm; when that
                // returns null the text stays empty.
                BiorhythmObject bioVal = bioPrefs.getBiorhythmObject((int)defaultVal, context);
                if(bioVal != null) valueString += bioVal.getName();
                break;
            case meals:
                Enums.Meals meals = Enums.Meals.values()[(int)defaultVal];
                valueString += context.getString(meals.getStrResID());
                break;
            case start_of_week:
                Enums.WeekDay weekDay = Enums.WeekDay.values()[(int)defaultVal];
                valueString += weekDay.getAbbrev(context);
                break;
            case sorting:
                // true shows the rating sort name and false the A–Z name, matching the note on
                // Keys.KEY.sorting.
                valueString += context.getString((boolean)defaultVal ? Enums.Sorting.rating.getStrResID() : Enums.Sorting.az.getStrResID());
                break;
            case show_description:
                break;
            case colors:
                break;
            case bio_in_daily:
                break;
            case privacy:
                // true shows the send-data option's label and false the do-not-send label.
                valueString += context.getString(((boolean)defaultVal ? Enums.PrivacyOptions.doSendData.getStrResID() : Enums.PrivacyOptions.doNotSendData.getStrResID()));
                break;

        }
        return valueString;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public Keys.KEY getKey() {
        return key;
    }

    @Override
    public int getType() {
        // Only these two keys are toggles; privacy and sorting, though boolean, stay setting rows.
        int type;
        switch(key) {
            case bio_in_daily:
            case show_description:
                type = TYPE_ITEM_TOGGLE;
                break;
            default:
                type = TYPE_ITEM_SETTING;
                break;
        }
        return type;
    }
}
