/*
 * Holds one saved biorhythm entry: a name, a date as epoch milliseconds, a favorite flag, a
 * display order and an id. The constructor leaves the id at 0 until setId assigns one. Gson stores
 * these fields by their field names, so renaming a field stops older stored JSON from filling it.
 */
package de.valsania.android.biorhythm;

import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;

public class BiorhythmObject {
    private String name;
    private long day;
    private boolean isFavorite;
    private int order;
    private int id;
    /**
     * Sorts in ascending order value. BioPreferences uses it for every list it returns.
     */
    public static Comparator<BiorhythmObject> OrderNo = Comparator.comparingInt(BiorhythmObject::getOrder);

    public BiorhythmObject(String name,
                           long day,
                           boolean isFavorite,
                           int order) {
        this.name = name;
        this.day = day;
        this.isFavorite = isFavorite;
        this.order = order;
    }

    public String getName() {
        return name;
    }

    public Date getDate() {
        // Converts the stored milliseconds through a Calendar in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(this.day);
        return cal.getTime();
    }

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean favorite) {
        isFavorite = favorite;
    }

    public int getOrder() {
        return order;
    }

    public int getId() {
        return id;
    }

    public void setValues(String name, long day, boolean favorite, int order) {
        this.name = name;
        this.day = day;
        this.isFavorite = favorite;
        this.order = order;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }
}
