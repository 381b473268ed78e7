/*
 * Builds the week strip of a widget. getDays asks Moon for the current week's days, taking now in
 * the device's default zone. setWeekGrid inflates one list_item_widget per day, sets its
 * background, weekday label and sign icon, and appends each cell to gridWeek.
 */
package de.valsania.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.RemoteViews;

import de.valsania.android.R;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;

import java.util.ArrayList;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WidgetWeekGrid {

    public static void setWeekGrid(RemoteViews remoteViews, Context context, ArrayList<Day> week, boolean isLightTheme,
                                   int textColor){
        // Always renders exactly seven cells, so week must hold at least seven days, or get throws
        // IndexOutOfBoundsException.
        for (int i = 0; i < 7; i++) {
            final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.list_item_widget);
            int backroundColor;
            if(isLightTheme){
                backroundColor = context.getResources().getColor(R.color.dark_transparent_light);
            } else backroundColor = context.getResources().getColor(R.color.dark_transparent);
            rv.setInt(R.id.widgetGridItem, "setBackgroundColor", backroundColor);
            rv.setTextColor(R.id.dayNumber, textColor);
            // The Joda pattern "E" gives the short weekday name in the current locale, for example
            // "Mon" under an English locale.
            rv.setTextViewText(R.id.dayNumber, week.get(i).getToday().toString("E"));
            // Cell 3, the middle of seven, overrides the transparent background with solid white
            // or black to stand out. Both branches set the same sign icon.
            if(i==3){
                rv.setInt(R.id.widgetGridItem, "setBackgroundColor", isLightTheme ? Color.WHITE: Color.BLACK);
                rv.setImageViewResource(R.id.signIcon, week.get(i).getImgSignNow());
            } else {
                rv.setImageViewResource(R.id.signIcon, week.get(i).getImgSignNow());
            }
            remoteViews.addView(R.id.gridWeek, rv);
        }
    }

    public static ArrayList<Day> getDays(Context context) {
        Moon moon = new Moon(context);
        // withZone converts the current instant to the device's default zone before Moon computes
        // the week.
        return moon.getDaysForOneWeek(DateTime.now().withZone(DateTimeZone.getDefault()));
    }
}
