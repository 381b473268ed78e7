/*
 * A plain value pair of an activity string and its integer id, both set once in the constructor.
 */
package de.valsania.android.monthview;

public class Activity {
    private String activity;
    private int id;

    public Activity(String activity, int id) {
        this.activity = activity;
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getActivity() {
        return activity;
    }
}
