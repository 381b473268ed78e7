/*
 * Binds one grid cell of the month view for a day shown with two signs and two ratings, each drawn
 * as its own icon and colour strip. The constructor looks up the child views once. bindValues then
 * fills them from a CalendarDay, takes rating colours from colorPrefs and attaches a listener that
 * opens the day's detail dialog.
 */
package de.valsania.android.monthview;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;

public class HolderDaySignChange extends RecyclerView.ViewHolder {

    private final Context context;
    private final SharedPreferences colorPrefs;

    /**
     * The two rating strips correspond to getRating1 and getRating2, and the two sign icons to
     * getSignImg1 and getSignImg2.
     */
    public View
            itemView,
            wrapper,
            rating1,
            rating2;

    public ImageView
            moonIcon,
            signIcon1,
            signIcon2;

    public TextView
            dateNo,
            info;

    public HolderDaySignChange(Context context, @NonNull View itemView, SharedPreferences colorPrefs) {
        super(itemView);
        this.context = context;
        this.colorPrefs = colorPrefs;

        wrapper = itemView.findViewById(R.id.calDayBackground);
        rating1 = itemView.findViewById(R.id.rating1);
        rating2 = itemView.findViewById(R.id.rating2);

        dateNo = itemView.findViewById(R.id.calDay);
        info = itemView.findViewById(R.id.additionalValues);

        moonIcon = itemView.findViewById(R.id.moonIcon);
        signIcon1 = itemView.findViewById(R.id.signIcon1);
        signIcon2 = itemView.findViewById(R.id.signIcon2);

        this.itemView = itemView;

        // Marks the holder as not recyclable, so RecyclerView will not reuse it for another
        // position and its bound views stay with this day.
        setIsRecyclable(false);
    }


    public void bindValues(CalendarDay day, boolean showWeekday, String simpleDayFormat,
                           String simpleDateFormat, String simpleTimeFormat, String simpleDateTimeFormat) {

        // Zero-pads to two digits, so the 5th shows as "05".
        dateNo.setText(String.format("%02d", day.getDateOfMonth()));

        rating1.setVisibility(View.VISIBLE);
        rating1.setBackgroundColor(day.getRating1().getColor(colorPrefs));

        // The second strip is made visible and coloured through the same colorPrefs as the first,
        // so both ratings follow the user's colour settings.
        rating2.setVisibility(View.VISIBLE);
        rating2.setBackgroundColor(day.getRating2().getColor(colorPrefs));

        // Days with the stroke flag get the border drawable; all others get a plain black or white
        // background following the dark-theme flag.
        if (day.isSetStroke()) {
            wrapper.setBackgroundResource(R.drawable.calendar_border);
        } else {
            wrapper.setBackgroundColor(
                    (Constants.DARK_THEME) ? Color.BLACK : Color.WHITE);
        }


        String strInfo = "";
        // The info text follows the same rules as the single-sign cell: an exact time for the four
        // principal phases plus "R" for a retrograde planet, both suppressed in LITE.
        if ((day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.FirstQuarter ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.LastQuarter ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon) &&
                Constants.VERSION!=Constants.TYPE.LITE)
            strInfo = day.getDtMoonPhaseCurrent().toString(simpleTimeFormat) + " ";

        if (Constants.VERSION!=Constants.TYPE.LITE && day.isRetrogradePlanet())
            strInfo += "R";

        info.setText(strInfo);

        moonIcon.setImageResource(day.getMoonPhaseImg());
        signIcon1.setImageResource(day.getSignImg1());
        signIcon2.setImageResource(day.getSignImg2());

        // The listener captures this day and the format strings, so the dialog opened on tap
        // formats its times the same way as the cell.
        wrapper.setOnClickListener(new OnCalendarDayClickListener(day, context, colorPrefs,
                showWeekday, simpleDayFormat, simpleDateFormat, simpleTimeFormat, simpleDateTimeFormat));
    }
}
