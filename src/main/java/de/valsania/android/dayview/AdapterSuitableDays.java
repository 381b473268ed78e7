/*
 * Lists days as rows, each showing the formatted date, a dot in the positive-rating colour, and a
 * button that opens the device calendar to insert an event for that day. Each row stores its
 * CalendarDay as the button's tag. The shared click handler recovers the day from the tapped view
 * and derives a time window from the day's two ratings and an optional sign change. It then hands
 * the begin and end times to a calendar insert Intent. The date pattern and colour preferences are
 * read once in the constructor and reused for every row.
 */
package de.valsania.android.dayview;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.monthview.CalendarDay;
import de.valsania.android.objects.RatingDot;

import java.util.ArrayList;
import java.util.GregorianCalendar;

class AdapterSuitableDays extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private final ArrayList<CalendarDay> objects;
    /**
     * Pattern used to format each row's date, taken from the date_format preference with
     * dd.MM.yyyy as fallback. It is read only once, so a changed setting appears only in a newly
     * built adapter.
     */
    private final String simpleDateFormat;
    private final SharedPreferences colorPrefs;
    private final FirebaseAnalytics mFirebaseAnalytics;

    public AdapterSuitableDays(Context context, ArrayList<CalendarDay> objects) {
        this.context = context;
        this.objects = objects;
        simpleDateFormat = PreferenceManager.getDefaultSharedPreferences(context).getString("date_format", "dd.MM.yyyy");
        colorPrefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DateViewHolder(LayoutInflater.from(context).inflate(R.layout.item_suitable_day, parent, false));
    }

    /**
     * The second argument is true for every row but the last, so dividers appear only between
     * rows. With three items, position 2 gives 3 > 3, which is false, so that row's divider is
     * hidden.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        ((DateViewHolder)holder).bindValues(objects.get(position), objects.size() > (position+1), colorPrefs);
    }

    @Override
    public int getItemCount() {
        return objects.size();
    }

    private class DateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        View divider;
        TextView textView;
        RatingDot rating;
        View btnAlert;


        public DateViewHolder(View rowView) {
            super(rowView);
            divider = rowView.findViewById(R.id.divider);
            textView = rowView.findViewById(R.id.textBlock);
            rating = rowView.findViewById(R.id.dot);
            btnAlert = rowView.findViewById(R.id.btn_addAlert);
            // Holders are never recycled, so each bound row keeps its own views and click
            // listener.
            setIsRecyclable(false);
        }

        public void bindValues(CalendarDay object, boolean isNextItem, SharedPreferences colorPrefs) {
            textView.setText(object.getToday().toString(simpleDateFormat));
            // Every row gets the positive colour, whatever the day's own ratings are.
            rating.setColor(Enums.RATING.Positive.getColor(colorPrefs));
            btnAlert.setTag(object);
            btnAlert.setOnClickListener(this);
            divider.setVisibility(isNextItem?View.VISIBLE:View.GONE);
        }

        @Override
        public void onClick(View view) {
            CalendarDay object = (CalendarDay) view.getTag();
            GregorianCalendar gc;
            long startTime, endTime;
            int beginStunde, beginMinute, endeStunde, endeMinute;
            gc = object.getToday().toGregorianCalendar();
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(Events.CONTENT_URI);
            intent.putExtra(Events.TITLE, object.getActivity().getHeadline());
            intent.putExtra(Events.AVAILABILITY, Events.AVAILABILITY_BUSY);
            // Picks the event window. A positive first rating covers the whole day, cut off at the
            // next sign change when there is one. Otherwise, a positive second rating runs from
            // that sign change to 23:59. For example, a sign change at 14:30 gives 00:00 to 14:30
            // in the first case and 14:30 to 23:59 in the second.
            if(object.getRating1() == Enums.RATING.Positive) {
                beginStunde = 0;
                beginMinute = 0;
                endeStunde = 23;
                endeMinute = 59;
                intent.putExtra(Events.DESCRIPTION, object.getDescription1());
                if(object.isSignChange()) {
                    beginStunde = 0;
                    beginMinute = 0;
                    endeStunde = object.getDtSignNext().getHourOfDay();
                    endeMinute = object.getDtSignNext().getMinuteOfHour();
                }
            }
            else if(object.getRating2() == Enums.RATING.Positive) {
                beginStunde = object.getDtSignNext().getHourOfDay();
                beginMinute = object.getDtSignNext().getMinuteOfHour();
                endeStunde = 23;
                endeMinute = 59;
                intent.putExtra(Events.DESCRIPTION, object.getDescription2());
            }
            else {
                // Neither rating is positive, so begin and end are both midnight and no
                // description is added.
                beginStunde = 0;
                beginMinute = 0;
                endeStunde = 0;
                endeMinute = 0;
            }
            // Moves the calendar to the day's date of month before setting the hours, so both
            // times fall on that day. The same calendar object is then reused for the end time
            // once the start has been read.
            gc.set(GregorianCalendar.DAY_OF_MONTH, object.getDateOfMonth());
            gc.set(GregorianCalendar.HOUR_OF_DAY, beginStunde);
            gc.set(GregorianCalendar.MINUTE, beginMinute);
            startTime = gc.getTimeInMillis();
            gc.set(GregorianCalendar.HOUR_OF_DAY, endeStunde);
            gc.set(GregorianCalendar.MINUTE, endeMinute);
            endTime = gc.getTimeInMillis();
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            context.startActivity(intent);

            // Records the tap as an analytics event under the APP_OPEN event type, with a fixed
            // item id and name.
            final Bundle params = new Bundle();
            params.putString(FirebaseAnalytics.Param.ITEM_ID, "Tipps");
            params.putString(FirebaseAnalytics.Param.ITEM_NAME, "Tipp in Kalender eintragen");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.APP_OPEN, params);
        }
    }
}
