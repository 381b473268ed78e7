/*
 * Handles taps for one bound calendar day. A tap on the day cell builds and shows a detail dialog,
 * and taps on buttons inside that dialog either send an event draft to an activity that edits
 * calendar events or switch the host activity to the daily view. The same instance is registered
 * on the cell and on the dialog's buttons, so onClick tells them apart by view id. The dialog
 * field links the two paths: buildDailyInformationDialog sets it before any dialog button can be
 * pressed. On the CalendarDay, setDailyDetails is called when the dialog is built and closeDB when
 * it is dismissed.
 */
package de.valsania.android.monthview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;

import java.util.Calendar;

/**
 * Holds the day and the display formats captured at bind time; every field is final except dialog.
 */
class OnCalendarDayClickListener implements View.OnClickListener {
    private final SharedPreferences colorPrefs;
    private final boolean showWeekday;
    private final String simpleDayFormat,
            simpleDateFormat,
            simpleTimeFormat,
            simpleDateTimeFormat;
    private final CalendarDay day;
    private final Context context;
    /**
     * Set by buildDailyInformationDialog and read only in the daily-view branch of onClick, which
     * is reached from a button inside this same dialog.
     */
    private Dialog dialog;

    public OnCalendarDayClickListener(CalendarDay day, Context context, SharedPreferences colorPrefs,
                                      boolean showWeekday, String simpleDayFormat, String simpleDateFormat,
                                      String simpleTimeFormat, String simpleDateTimeFormat) {
        this.day = day;
        this.context = context;
        this.colorPrefs = colorPrefs;
        this.showWeekday = showWeekday;
        this.simpleDayFormat = simpleDayFormat;
        this.simpleDateFormat = simpleDateFormat;
        this.simpleTimeFormat = simpleTimeFormat;
        this.simpleDateTimeFormat = simpleDateTimeFormat;
    }

    @Override
    public void onClick(View view) {
        // Dispatches by id: the cell background opens the dialog, and the two calendar buttons
        // choose which of the day's two descriptions and time ranges become the event.
        if (view.getId() == R.id.calDayBackground) {
            buildDailyInformationDialog();
        } else if (view.getId() == R.id.btn_into_calendar1) {
            setActivityToCalendar(true);
        } else if (view.getId() == R.id.btn_into_calendar2) {
            setActivityToCalendar(false);
        } else if (view.getId() == R.id.btn_switchToDailyView) {
            // Switching happens only when the context is ActivityMain; otherwise the tap does
            // nothing and the dialog stays open. The instanceof test is already false for null.
            if (context != null && context instanceof ActivityMain) {
                ((ActivityMain) context).switchToDailyView(day.getToday());
                dialog.dismiss();
            }
        }
    }

    private void buildDailyInformationDialog() {
        // Called before any of the day's getters below are read; the dismiss listener at the end
        // pairs it with closeDB.
        day.setDailyDetails();


        // A new Dialog is built on every tap of the cell, themed dark or light to match the
        // app-wide flag.
        dialog = new Dialog(context, Constants.DARK_THEME ?
                R.style.Theme_App_Dark : R.style.Theme_App_Light);
        dialog.setContentView(R.layout.dialog_quickview);
        // Themes other than plain dark and light use a single colour from Functions. Dark and
        // light use a background resource chosen by the element of the current sign.
        if (Constants.THEME != Enums.Themes.dark &&
                Constants.THEME != Enums.Themes.light) {
            dialog.findViewById(R.id.dialogBackground).setBackgroundColor(
                    Functions.getBackroundColor(context));
        } else {
            dialog.findViewById(R.id.dialogBackground).setBackgroundResource(
                    Functions.getBackgroundResource(context, day.geteSignNow().getSignElement()));

        }

        // With showWeekday true, only the date format is used. When it is false, the day pattern
        // is prepended, giving "<day>, <date>".
        String date = (showWeekday) ?
                day.getToday().toString(simpleDateFormat) :
                String.format("%s, %s", day.getToday().toString(simpleDayFormat),
                        day.getToday().toString(simpleDateFormat));
        ((TextView) dialog.findViewById(R.id.toolbarTxt)).setText(date);

        String strPhase = day.getStrPhaseCurrent();
        // The principal phases append the localized exact-at word and the time, for example the
        // phase text followed by "<exact at> 21:14" under an "HH:mm" format.
        if (day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.FirstQuarter ||
                day.getMoonPhaseNow() == Enums.MoonPhaseComplete.LastQuarter)
            strPhase += String.format(" %s %s", context.getString(R.string.exact_at), day.getDtMoonPhaseCurrent().toString(simpleTimeFormat));

        ((TextView) dialog.findViewById(R.id.moonPhaseToday)).setText(
                context.getString(R.string.moonphase));

        ((TextView) dialog.findViewById(R.id.txtPhaseNow)).setText(strPhase);
        ((ImageView) dialog.findViewById(R.id.moonNowImg)).setImageResource(day.getMoonPhaseImg());

        ImageView signNowImg = dialog.findViewById(R.id.signNowImg),
                signNextImg = dialog.findViewById(R.id.signNextImg);

        signNowImg.setImageResource(day.getSignImg1());
        TextView signNowSince = dialog.findViewById(R.id.signNowSince);
        TextView signNow = dialog.findViewById(R.id.signNow);

        // On a sign-change day both signs are named and the second icon is shown along with the
        // change time. Otherwise the second icon is removed, and the first gets new layout params
        // so it fills the row's height, with main_margin on the left and half of it on the right.
        // For example, 16 px gives 16 and 8, and 17 px gives 17 and 8 by integer division.
        if (day.isSignChange()) {
            signNow.setText(String.format("%s/%s", day.getStrSignNow(), day.getStrSignNext()));
            signNowSince.setText(String.format("%s %s",
                    context.getString(R.string.change_at),
                    day.getDtSignNext().toString(simpleTimeFormat)));
            signNextImg.setVisibility(View.VISIBLE);
            signNextImg.setImageResource(day.getSignImg2());
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int margin = (int) context.getResources().getDimension(R.dimen.main_margin);
            lp.setMargins(margin, 0, margin / 2, 0);
            signNowImg.setLayoutParams(lp);
            signNextImg.setVisibility(View.GONE);
            signNow.setText(day.getStrSignNow());
            signNowSince.setText(R.string.all_day_long);
        }

        ((TextView) dialog.findViewById(R.id.moonRise)).setText(day.getMoonRiseStr());
        ((TextView) dialog.findViewById(R.id.moonSet)).setText(day.getMoonSetStr());
        ((TextView) dialog.findViewById(R.id.sunSet)).setText(day.getSunSetStr());
        ((TextView) dialog.findViewById(R.id.sunRise)).setText(day.getSunRiseStr());
        ((TextView) dialog.findViewById(R.id.vocFrom)).setText(
                context.getString(R.string.from_to,
                        day.getDtVocStart().toString(simpleDateTimeFormat),
                        day.getDtVocEnd().toString(simpleDateTimeFormat)));

        // LITE hides the rise/set block and the vocFrom row after they have been filled, so their
        // text is set but never shown.
        if (Constants.VERSION == Constants.TYPE.LITE) {
            dialog.findViewById(R.id.riseSetWrapper).setVisibility(View.GONE);
            dialog.findViewById(R.id.vocFrom).setVisibility(View.GONE);
        }

        // Each planet's row is shown with its from-to date range only if that planet is
        // retrograde. When no planet is retrograde, all three rows are hidden without reading
        // their ranges.
        if (day.isRetrogradePlanet()) {
            if (day.isRetrogradeMercury()) {
                dialog.findViewById(R.id.retrogradeMercuryWrapper).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.dataRetrogradeMercury)).setText(
                        context.getString(R.string.from_to,
                                day.getMercuryStart().toString(simpleDateFormat),
                                day.getMercuryEnd().toString(simpleDateFormat)));
            } else dialog.findViewById(R.id.retrogradeMercuryWrapper).setVisibility(View.GONE);

            if (day.isRetrogradeVenus()) {
                dialog.findViewById(R.id.retrogradeVenusWrapper).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.dataRetrogradeVenus)).setText(
                        context.getString(R.string.from_to,
                                day.getVenusStart().toString(simpleDateFormat),
                                day.getVenusEnd().toString(simpleDateFormat)));
            } else dialog.findViewById(R.id.retrogradeVenusWrapper).setVisibility(View.GONE);

            if (day.isRetrogradeMars()) {
                dialog.findViewById(R.id.retrogradeMarsWrapper).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.dataRetrogradeMars)).setText(
                        context.getString(R.string.from_to,
                                day.getMarsStart().toString(simpleDateFormat),
                                day.getMarsEnd().toString(simpleDateFormat)));
            } else dialog.findViewById(R.id.retrogradeMarsWrapper).setVisibility(View.GONE);
        } else {
            dialog.findViewById(R.id.retrogradeMercuryWrapper).setVisibility(View.GONE);
            dialog.findViewById(R.id.retrogradeVenusWrapper).setVisibility(View.GONE);
            dialog.findViewById(R.id.retrogradeMarsWrapper).setVisibility(View.GONE);
        }


        // The descriptions, their calendar buttons and the daily-view button are wired only
        // outside LITE, so in LITE none of these buttons gets a listener from here.
        if (Constants.VERSION != Constants.TYPE.LITE) {
            // The description section appears when at least one description is non-null; each
            // block below then applies its own stricter test.
            if (day.getDescription1() != null || day.getDescription2() != null) {
                dialog.findViewById(R.id.description).setVisibility(View.VISIBLE);

                LinearLayout ll1 = dialog.findViewById(R.id.descriptionWrapper1);
                LinearLayout ll2 = dialog.findViewById(R.id.descriptionWrapper2);

                // The first block needs a rating other than None and a non-null first description;
                // its button books the first time range.
                if (day.getRating1() != Enums.RATING.None && day.getDescription1() != null) {
                    ll1.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.titleWrapper1).setBackgroundColor(
                            day.getRating1().getColor(colorPrefs));
                    ((ImageView) ll1.findViewById(R.id.iconDO1)).setImageResource(
                            day.getRating1().getIconResource());
                    ((TextView) ll1.findViewById(R.id.title1)).setText(day.getActivity().getHeadline());
                    ((TextView) ll1.findViewById(R.id.description1)).setText(day.getDescription1());
                    ll1.findViewById(R.id.btn_into_calendar1).setOnClickListener(this);
                }

                // The second block is also skipped when descriptionsAreEqual, so the same text is
                // not shown twice. Both blocks use the activity headline as their title.
                if (day.getRating2() != Enums.RATING.None && !day.descriptionsAreEqual() && day.getDescription2() != null) {
                    ll2.setVisibility(View.VISIBLE);
                    dialog.findViewById(R.id.titleWrapper2).setBackgroundColor(
                            day.getRating2().getColor(colorPrefs));
                    ((ImageView) ll2.findViewById(R.id.iconDO2)).setImageResource(
                            day.getRating2().getIconResource());
                    ((TextView) ll2.findViewById(R.id.title2)).setText(day.getActivity().getHeadline());
                    ((TextView) ll2.findViewById(R.id.description2)).setText(day.getDescription2());
                    ll2.findViewById(R.id.btn_into_calendar2).setOnClickListener(this);
                }

                // In landscape with both blocks visible, the first block gets right and bottom
                // padding of half_margin, in pixels as returned by getDimensionPixelSize.
                if (ll1.getVisibility() == View.VISIBLE &&
                        ll2.getVisibility() == View.VISIBLE &&
                        context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    int margin = context.getResources().getDimensionPixelSize(R.dimen.half_margin);
                    dialog.findViewById(R.id.descriptionWrapper1)
                            .setPadding(0, 0, margin, margin);

                }
            }

            dialog.findViewById(R.id.btn_switchToDailyView).setOnClickListener(this);
        }

        // Every dismissal, including the one after switching to the daily view, calls closeDB on
        // the day.
        dialog.setOnDismissListener(di -> day.closeDB());
        dialog.show();
    }

    /**
     * Fills an ACTION_EDIT intent of type vnd.android.cursor.item/event, titled with the activity
     * headline. With getDO1 true the event runs from 00:00 to 23:59, ending instead at the
     * sign-change time when the sign changes; with it false the event runs from the sign-change
     * time to 23:59. For example, a change at 14:30 gives 00:00–14:30 for the first button and
     * 14:30–23:59 for the second.
     */
    private void setActivityToCalendar(boolean getDO1) {

        // Starts from the day's own date as a Calendar. The same instance is reused for the end
        // time below, so begin and end always share the date.
        Calendar beginTime = day.getToday().toGregorianCalendar();


        Intent createEvent = new Intent(Intent.ACTION_EDIT);
        createEvent.setType("vnd.android.cursor.item/event");
        createEvent.putExtra("title", day.getActivity().getHeadline());

        int beginHour = 0, beginMinute = 0, endHour = 23, endMinute = 59;

        if (getDO1) {
            createEvent.putExtra("description", day.getDescription1());
            if (day.isSignChange()) endHour = day.getDtSignNext().getHourOfDay();
            if (day.isSignChange()) endMinute = day.getDtSignNext().getMinuteOfHour();
        } else {
            createEvent.putExtra("description", day.getDescription2());
            // This branch always reads getDtSignNext, so the second range starts at the
            // sign-change time.
            beginHour = day.getDtSignNext().getHourOfDay();
            beginMinute = day.getDtSignNext().getMinuteOfHour();
        }

        beginTime.set(Calendar.DAY_OF_MONTH, day.getDateOfMonth());
        beginTime.set(Calendar.HOUR_OF_DAY, beginHour);
        beginTime.set(Calendar.MINUTE, beginMinute);
        // The extras carry epoch milliseconds. The begin value is read out before hour and minute
        // are overwritten for the end.
        createEvent.putExtra("beginTime", beginTime.getTimeInMillis());

        beginTime.set(Calendar.HOUR_OF_DAY, endHour);
        beginTime.set(Calendar.MINUTE, endMinute);
        createEvent.putExtra("endTime", beginTime.getTimeInMillis());

        context.startActivity(createEvent);
    }

}
