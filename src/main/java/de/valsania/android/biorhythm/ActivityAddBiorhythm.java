/*
 * Shows a form with a name field and a date picker, filled from the stored entry when an id is
 * passed, and on save writes the entry through BioPreferences. A new entry is placed after all
 * existing ones. Both saving and the back button go to ActivityMain with the "showBioRhythm" extra
 * and finish this activity. The background comes from the "background" extra and is read as either
 * a drawable or a colour, depending on Constants.THEME.
 */
package de.valsania.android.biorhythm;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;

import java.util.ArrayList;
import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

/**
 * Adds a biorhythm (name and birth date), or with the extra "biorhythmID" edits that one, then
 * returns to the biorhythm screen of ActivityMain.
 */
public class ActivityAddBiorhythm extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null while adding; set only when the intent carries "biorhythmID" and the lookup returns an
     * entry. This makes onClick update that entry instead of adding a new one.
     */
    private BiorhythmObject biorhythm;
    private EditText name;
    private DatePicker date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the inflated layout uses it.
        setTheme(Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
        setContentView(R.layout.activity_add_biorhythm);

        // The same int is a drawable resource for the dark and light themes but a colour value for
        // the blank themes, so the sender must match it to the current theme.
        int background = getIntent().getIntExtra("background", R.mipmap.backwater);
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light) {
            findViewById(R.id.elementBackground).setBackgroundResource(background);
        } else {
            findViewById(R.id.elementBackground).setBackgroundColor(background);
        }

        name = findViewById(R.id.name);
        date = findViewById(R.id.date);
        // Dates after today cannot be picked.
        date.setMaxDate(System.currentTimeMillis());
        if (getIntent().hasExtra("biorhythmID")) {
            // The default 0 is never used, since hasExtra has already confirmed the id.
            biorhythm = BioPreferences.getInstance().getBiorhythmObject(getIntent().getIntExtra("biorhythmID", 0), getApplicationContext());
        }
        if (biorhythm != null) {
            ((TextView) findViewById(R.id.toolbarTxt)).setText(R.string.editBiorhythm);
            name.setText(biorhythm.getName());
            // Calendar uses the default time zone and a 0-based month, the same as
            // DatePicker.updateDate, so the fields pass through unchanged.
            Calendar cal = Calendar.getInstance();
            cal.setTime(biorhythm.getDate());
            date.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        }
        findViewById(R.id.btn_save).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A name that is blank or only whitespace shows an error on the field and saves nothing.
        String text = name.getText().toString().trim();
        if (text.isEmpty()) {
            name.setError(getString(R.string.error_name_missing));
            return;
        }
        // BioRhythm counts whole UTC days, the lists show the local date: halfway between the chosen
        // day's local noon and its UTC noon lies an instant on that day in both, in any time zone.
        long day = (new DateTime(date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), 12, 0).getMillis()
                + new DateTime(date.getYear(), date.getMonth() + 1, date.getDayOfMonth(), 12, 0, DateTimeZone.UTC).getMillis()) / 2;
        BioPreferences prefs = BioPreferences.getInstance();
        if (biorhythm != null) {
            // Only the name and date change; the favourite flag and list position are kept.
            biorhythm.setValues(text, day, biorhythm.isFavorite(), biorhythm.getOrder());
            prefs.updateBiorhythm(getApplicationContext(), biorhythm);
        } else {
            ArrayList<BiorhythmObject> all = prefs.getAllBiorhythms(getApplicationContext());
            // The new entry goes one past the largest existing order, and at least 1. For example,
            // orders 1 and 3 give 4, and an empty list gives 1.
            int order = 1;
            for (BiorhythmObject b : all) order = Math.max(order, b.getOrder() + 1);
            // The third argument is true, in the position where setValues takes the favourite
            // flag.
            prefs.addNewBiorhythm(getApplicationContext(), new BiorhythmObject(text, day, true, order));
        }
        backToBiorhythms();
    }

    @Override
    public void onBackPressed() {
        backToBiorhythms();
    }

    private void backToBiorhythms() {
        Intent intent = new Intent(this, ActivityMain.class);
        // Clears any activities above an existing ActivityMain, so repeated saves do not pile up
        // screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("showBioRhythm", true);
        startActivity(intent);
        finish();
    }
}
