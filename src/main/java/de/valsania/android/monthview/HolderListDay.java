/*
 * Binds one row of the month's list view, a fuller form of the day than the grid cells. A row
 * shows the date number and weekday abbreviation, the moon phase name, the sign text with an
 * optional second sign and rating, retrograde planet markers, and content descriptions for the
 * icons. The constructor looks up all views once. bindValues fills them from a CalendarDay, using
 * colorPrefs for rating colours and context for strings, and attaches a listener that opens the
 * day's detail dialog. Each optional part is shown or removed on every bind according to the day's
 * flags.
 */
package de.valsania.android.monthview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.calculations.Enums;

public class HolderListDay extends RecyclerView.ViewHolder {

    private final Context context;
    private final SharedPreferences colorPrefs;

    public View
            itemView,
            wrapper,
            rating1,
            rating2, divider;

    public LinearLayout
            signAndRating2,
            retrograde;

    public ImageView
            moonIcon,
            signIcon1,
            signIcon2,
            mercury,
            venus,
            mars;

    public TextView
            dateNo,
            phaseName,
            signChange,
            dayAbbrev, voc;

    public HolderListDay(Context context, @NonNull View itemView, SharedPreferences colorPrefs) {
        super(itemView);
        this.context = context;
        this.colorPrefs = colorPrefs;

        wrapper = itemView.findViewById(R.id.calDayBackground);
        signAndRating2 = itemView.findViewById(R.id.signImage2Wrapper);
        rating1 = itemView.findViewById(R.id.rating1);
        rating2 = itemView.findViewById(R.id.rating2);
        divider = itemView.findViewById(R.id.divider);

        dateNo = itemView.findViewById(R.id.dayNumber);
        dayAbbrev = itemView.findViewById(R.id.dayAbbrev);
        phaseName = itemView.findViewById(R.id.phaseName);
        signChange = itemView.findViewById(R.id.signChange);
        retrograde = itemView.findViewById(R.id.txtRetrograde);
        mercury = itemView.findViewById(R.id.txtMercury);
        venus = itemView.findViewById(R.id.txtVenus);
        mars = itemView.findViewById(R.id.txtMars);
        voc = itemView.findViewById(R.id.txtVoc);

        moonIcon = itemView.findViewById(R.id.moonIcon);
        signIcon1 = itemView.findViewById(R.id.signIcon1);
        signIcon2 = itemView.findViewById(R.id.signIcon2);

        this.itemView = itemView;

        // Marks the holder as not recyclable, so RecyclerView will not reuse it for another
        // position and its bound views stay with this day.
        setIsRecyclable(false);
    }

    public void bindValues(CalendarDay day, boolean showWeekday, String simpleDayFormat,
                           String simpleDateFormat, String simpleTimeFormat, String simpleDateTimeFormat, boolean showDivider) {
        // The caller decides whether a divider precedes this row; GONE removes it from the layout
        // rather than leaving blank space.
        divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        dateNo.setText(String.valueOf(day.getDateOfMonth()));
        // The pattern "E" formats the date as an abbreviated weekday name.
        dayAbbrev.setText(day.getToday().toString("E"));

        rating1.setBackgroundColor(day.getRating1().getColor(colorPrefs));
        // The content description gives screen readers the rating's name, since the strip itself
        // carries only a colour.
        rating1.setContentDescription(context.getString(day.getRating1().getStrResID()));

        // The second sign and rating area appears only on sign-change days, matching the fields
        // that are filled inside the sign-change branch below.
        signAndRating2.setVisibility(day.isSignChange() ? View.VISIBLE : View.GONE);

        // There is no else branch here, so rows without the stroke flag keep whatever background
        // the layout defines.
        if (day.isSetStroke())
            wrapper.setBackgroundResource(R.drawable.calendar_border);

        String strPhase = context.getString(day.getMoonPhaseNow().getStringResID());

        // The principal phases add their exact time after the phase name; for example, under an
        // "HH:mm" format a full moon reads as its name followed by "21:14".
        if (day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.FirstQuarter ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.LastQuarter)
            strPhase = strPhase + " " + day.getDtMoonPhaseCurrent().toString(simpleTimeFormat);
        phaseName.setText(strPhase);

        // The retrograde group is shown when any planet is retrograde, and each planet marker
        // inside it is shown only for its own planet.
        retrograde.setVisibility(day.isRetrogradePlanet() ? View.VISIBLE : View.GONE);
        mercury.setVisibility(day.isRetrogradeMercury() ? View.VISIBLE : View.GONE);
        venus.setVisibility(day.isRetrogradeVenus() ? View.VISIBLE : View.GONE);
        mars.setVisibility(day.isRetrogradeMars() ? View.VISIBLE : View.GONE);

        String strSign = day.getStrSignNow();
        // On a sign-change day the text becomes "<current>/<next> <from-word> <time>"; for
        // example, "Aries" changing to "Taurus" at 14:30 gives "Aries/Taurus", the localized
        // from-word and "14:30". The second icon and rating are filled only in this branch.
        if (day.isSignChange()) {
            strSign += String.format("/%s %s %s", day.getStrSignNext(), context.getString(R.string.from), day.getDtSignNext().toString(simpleTimeFormat));
            signChange.setVisibility(View.VISIBLE);
            signIcon2.setImageResource(day.getSignImg2());
            signIcon2.setContentDescription(day.getStrSignNext());

            rating2.setBackgroundColor(day.getRating2().getColor(colorPrefs));
            rating2.setContentDescription(context.getString(day.getRating2().getStrResID()));
        }

        signChange.setText(strSign);

        moonIcon.setImageResource(day.getMoonPhaseImg());
        // The moon icon's description repeats the phase name without the time.
        moonIcon.setContentDescription(context.getString(day.getMoonPhaseNow().getStringResID()));
        signIcon1.setImageResource(day.getSignImg1());
        signIcon1.setContentDescription(day.getStrSignNow());

        wrapper.setOnClickListener(new OnCalendarDayClickListener(day, context, colorPrefs,
                showWeekday, simpleDayFormat, simpleDateFormat, simpleTimeFormat, simpleDateTimeFormat));
    }
}
