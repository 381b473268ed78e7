/*
 * List item for one retrograde period holding the planet's string resource id and the start and
 * end dates both as formatted strings and DateTimes; the start string also becomes the DefaultItem
 * title, and getType returns TYPE_ITEM_RETROGRADE.
 */
package de.valsania.android.objects;

import org.joda.time.DateTime;

public class Retrograde extends DefaultItem {

    private final String startDate, endDate;
    private final int planetResId;
    private final DateTime dtStartDate, dtEndDate;

    public Retrograde(int planetResId, String startDate, String endDate, DateTime dtStartDate, DateTime dtEndDate) {
        super(startDate);

        this.planetResId = planetResId;
        this.startDate = startDate;
        this.endDate = endDate;
        this.dtStartDate = dtStartDate;
        this.dtEndDate = dtEndDate;
    }

    public int getPlanetResId() {
        return planetResId;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public DateTime getDtStartDate() {
        return dtStartDate;
    }

    public DateTime getDtEndDate() {
        return dtEndDate;
    }

    @Override
    public int getType() {
        return TYPE_ITEM_RETROGRADE;
    }
}
