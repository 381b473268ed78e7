/*
 * List item that pairs a moon phase's DateTime and its preformatted text with the title and image
 * held by DefaultItem; getType reports the fixed view type 6.
 */
package de.valsania.android.objects;

import org.joda.time.DateTime;

public class MoonPhase extends DefaultItem {

    private final DateTime dateTime;
    private final String dateTimeStr;

    public MoonPhase(DateTime dt, String title, int image, String dateTimeStr) {
        super(title, image);
        this.dateTime = dt;
        this.dateTimeStr = dateTimeStr;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public String getDateTimeStr() {
        return dateTimeStr;
    }

    @Override
    public int getType() {
        return 6;
    }
}
