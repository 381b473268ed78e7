/*
 * Adapter that shows the days of one month as a single-column list. Every day uses the same list
 * row layout, whatever its type. The date, time and weekday settings are read once from the
 * default preferences in the constructor, and each bind also gets a flag telling whether another
 * day follows.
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

public class AdapterCalendarList extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final ArrayList<CalendarDay> objects;
    private final Context context;

    private final SharedPreferences colorPrefs;
    private final String simpleDateTimeFormat, simpleDateFormat, simpleTimeFormat, simpleDayFormat;
    /**
     * Filled from getBoolean, which returns a primitive, so this boxed value is never null.
     */
    private final Boolean showWeekday;



    public AdapterCalendarList(Context context, ArrayList<CalendarDay> objects) {
        this.context = context;
        this.objects = objects;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        this.colorPrefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        this.showWeekday = prefs.getBoolean("date_show_weekday", true);
        this.simpleDayFormat = "EEE";
        this.simpleDateFormat = prefs.getString("date_format", "dd.MM.yyyy");
        this.simpleTimeFormat = prefs.getString("time_format", "HH:mm");
        // Combined date and time pattern, e.g. "dd.MM.yyyy, HH:mm" with the default settings.
        this.simpleDateTimeFormat = this.simpleDateFormat + ", " + this.simpleTimeFormat;
    }



    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new HolderListDay(context, LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_calendar_list_day, parent, false), colorPrefs);
    }



    /**
     * The last argument is false only for the final day; with 30 days, position 29 gives 30 > 30,
     * which is false.
     */
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        ((HolderListDay) viewHolder).bindValues(
                objects.get(position),
                showWeekday,
                simpleDayFormat,
                simpleDateFormat,
                simpleTimeFormat,
                simpleDateTimeFormat,
                objects.size() > position + 1
        );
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
        // Only changes the data; there is no notify call, so the caller must refresh the list.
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
