/*
 * Binds one grid cell of the month view for a day with a single sign: the constructor looks up the
 * child views once, and bindValues fills them from a CalendarDay. It colours the rating strip from
 * colorPrefs and attaches a listener that opens the day's detail dialog. bindValues must run after
 * construction; until then the views show only their layout defaults.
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

public class HolderDayDefault extends RecyclerView.ViewHolder {

    private final Context context;
    private final SharedPreferences colorPrefs;

    public View
            itemView,
            wrapper,
            rating;

    public ImageView
            moonIcon,
            signIcon;

    public TextView
            dateNo,
            info;

    public HolderDayDefault(Context context, @NonNull View itemView, SharedPreferences colorPrefs) {
        super(itemView);
        this.context = context;
        this.colorPrefs = colorPrefs;

        wrapper = itemView.findViewById(R.id.calDayBackground);
        rating = itemView.findViewById(R.id.rating);

        dateNo = itemView.findViewById(R.id.calDay);
        info = itemView.findViewById(R.id.additionalValues);

        moonIcon = itemView.findViewById(R.id.moonIcon);
        signIcon = itemView.findViewById(R.id.signIcon);

        this.itemView = itemView;

        // Marks the holder as not recyclable, so RecyclerView will not reuse it for another
        // position and its bound views stay with this day.
        setIsRecyclable(false);
    }

    public void bindValues(CalendarDay day, boolean showWeekday, String simpleDayFormat,
                           String simpleDateFormat, String simpleTimeFormat, String simpleDateTimeFormat) {

        rating.setVisibility(View.VISIBLE);
        rating.setBackgroundColor(day.getRating1().getColor(colorPrefs));

        // Days with the stroke flag get the border drawable; all others get a plain black or white
        // background following the dark-theme flag.
        if (day.isSetStroke()) {
            wrapper.setBackgroundResource(R.drawable.calendar_border);
        } else {
            wrapper.setBackgroundColor(
                    (Constants.DARK_THEME) ? Color.BLACK : Color.WHITE);
        }


        String strInfo = "";
        // Only the four principal phases get their exact time, and only outside the LITE version.
        // For example, a full moon under an "HH:mm" time format with a retrograde planet gives
        // "21:14 R", while an ordinary day with neither gives an empty string.
        if ((day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.FirstQuarter ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.LastQuarter ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon) &&
                Constants.VERSION!=Constants.TYPE.LITE)
            strInfo = day.getDtMoonPhaseCurrent().toString(simpleTimeFormat) + " ";

        if (Constants.VERSION!=Constants.TYPE.LITE && day.isRetrogradePlanet())
            strInfo += "R";

        info.setText(strInfo);

        // Zero-pads to two digits, so the 5th shows as "05".
        dateNo.setText(String.format("%02d", day.getDateOfMonth()));
        moonIcon.setImageResource(day.getMoonPhaseImg());
        signIcon.setImageResource(day.getSignImg1());

        // A new listener is built on every bind, capturing this day and the format strings that
        // the detail dialog will use when the cell is tapped.
        wrapper.setOnClickListener(new OnCalendarDayClickListener(day, context, colorPrefs,
                showWeekday, simpleDayFormat, simpleDateFormat, simpleTimeFormat, simpleDateTimeFormat));
    }
}
