/*
 * Full-theme dialog that shows one day's body, spirit and soul values from a BioRhythm. Each value
 * is shown as a number on its own color, with the matching description below it. The header
 * background comes from the caller.
 */
package de.valsania.android.biorhythm;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;

public class DialogBioQuickView extends Dialog {

    public DialogBioQuickView(Context context, int cardHeaderColor, BioRhythm dayRhythm) {
        super(context, Constants.DARK_THEME ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
        setContentView(R.layout.dialog_biorhythm);
        // In the dark and light themes, cardHeaderColor is a drawable resource id. In any other
        // theme it is a color value, so the caller must pass the kind that matches the current
        // theme.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            findViewById(R.id.dialogBackground).setBackgroundResource(cardHeaderColor);
        else findViewById(R.id.dialogBackground).setBackgroundColor(cardHeaderColor);

        TextView txtBodyValue = findViewById(R.id.txtBodyValue);
        txtBodyValue.setText(String.valueOf(dayRhythm.getBioBody()));
        // getColorsHex is indexed with the BODY, SPIRIT and SOUL constants, one color per rhythm.
        txtBodyValue.setBackgroundColor(dayRhythm.getColorsHex()[BioRhythm.BODY]);
        ((TextView) findViewById(R.id.info_text_body)).setText(dayRhythm.getTxtBody().getDesc());

        TextView txtSpiritValue = findViewById(R.id.txtSpiritValue);
        txtSpiritValue.setText(String.valueOf(dayRhythm.getBioSpirit()));
        txtSpiritValue.setBackgroundColor(dayRhythm.getColorsHex()[BioRhythm.SPIRIT]);
        ((TextView) findViewById(R.id.info_text_spirit)).setText(dayRhythm.getTxtSpirit().getDesc());

        TextView txtSoulValue = findViewById(R.id.txtSoulValue);
        txtSoulValue.setText(String.valueOf(dayRhythm.getBioSoul()));
        txtSoulValue.setBackgroundColor(dayRhythm.getColorsHex()[BioRhythm.SOUL]);
        ((TextView) findViewById(R.id.info_text_soul)).setText(dayRhythm.getTxtSoul().getDesc());
    }
}
