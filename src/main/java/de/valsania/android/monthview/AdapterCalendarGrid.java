/*
 * Adapter that shows the days of one month as a grid. Each CalendarDay's getType() picks one of
 * three layouts: a day with one zodiac sign, a day with a sign change, or a blank filler cell. The
 * date, time and weekday settings are read once in the constructor and passed to each bind, so a
 * preference change only takes effect in a newly built adapter. The color preferences are passed
 * to the two day holders.
 */
package de.valsania.android.monthview;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.dayview.ItemText;

import java.util.ArrayList;

/**
 * This class is used to display a series of CalendarDay classes in a RecyclerView
 * for one month.
 */
class AdapterCalendarGrid extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Same list instance as the caller's; getItems returns it unchanged.
     */
    private final ArrayList<CalendarDay> objects;
    private final Context context;

    private final SharedPreferences colorPrefs;
    private final String simpleDateTimeFormat, simpleDateFormat, simpleTimeFormat, simpleDayFormat;
    private final boolean showWeekday;



    public AdapterCalendarGrid(Context context, ArrayList<CalendarDay> objects) {
        this.context = context;
        this.objects = objects;

        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.colorPrefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        // Defaults apply when the user has never set a format, giving for example "dd.MM.yyyy" for
        // dates.
        this.simpleDateFormat = prefs.getString("date_format", "dd.MM.yyyy");
        this.simpleTimeFormat = prefs.getString("time_format", "HH:mm");
        this.showWeekday = prefs.getBoolean("date_show_weekday", true);
        this.simpleDayFormat = "EEE";
        // Combined pattern used for date plus time, e.g. "dd.MM.yyyy, HH:mm" with the default
        // settings.
        this.simpleDateTimeFormat = this.simpleDateFormat + ", " + this.simpleTimeFormat;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any type other than the two day types gets the blank holder.
        if(viewType == CalendarDay.DAY_1_SIGN) {
            return new HolderDayDefault(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_calendar_default, parent, false), colorPrefs);
        } else if(viewType == CalendarDay.DAY_2_SIGNS) {
            return new HolderDaySignChange(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_calendar_2_signs, parent, false), colorPrefs);
        }
        return new HolderDayBlank(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_calendar_blank, parent, false));
    }



    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        // The casts hold because onCreateViewHolder chose the holder class from the same
        // getItemViewType value.
        if (getItemViewType(position) == CalendarDay.DAY_1_SIGN) {
            ((HolderDayDefault) viewHolder).bindValues(objects.get(position), showWeekday, simpleDayFormat, simpleDateFormat, simpleTimeFormat, simpleDateTimeFormat);
        } else if(getItemViewType(position) == CalendarDay.DAY_2_SIGNS) {
            ((HolderDaySignChange) viewHolder).bindValues(objects.get(position), showWeekday, simpleDayFormat, simpleDateFormat, simpleTimeFormat, simpleDateTimeFormat);
        } else {
            ((HolderDayBlank) viewHolder).bindValues(objects.get(position));
        }
    }



    @Override
    public int getItemViewType(int position) {
        // The view type is the day's own type, which ties the layout choice to the CalendarDay
        // data.
        return objects.get(position).getType();
    }



    @Override
    public int getItemCount() {
        return objects.size();
    }



    /**
     * Sets an activity for every day.
     * @see ItemText
     */
    public void setActivity(ItemText item) {
        // Only changes the data; no notify call is made here, so the caller has to refresh the
        // view for new ratings to appear.
        for(CalendarDay day : objects) {
            day.setActivity(item);
        }
    }



    /**
     * Returns the list of all calendar days currently handled by the adapter.
     */
    public ArrayList<CalendarDay> getItems() {
        return objects;
    }
}
