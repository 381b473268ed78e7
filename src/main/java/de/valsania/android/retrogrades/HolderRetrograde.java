/*
 * Binds one retrograde period to a list row, showing its start and end dates, and turns a tap on
 * the row's alert button into a calendar insert request. bindValues stores the bound Retrograde in
 * the button's tag and onClick reads it back from there, so a reused holder always acts on the
 * item it currently shows.
 */
package de.valsania.android.retrogrades;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.objects.Retrograde;

class HolderRetrograde extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final Context context;
    private final TextView startDate, endDate;
    private final ImageView btn_addAlert;

    public HolderRetrograde(View itemView) {
        super(itemView);

        context = itemView.getContext();
        startDate = itemView.findViewById(R.id.dateStart);
        endDate = itemView.findViewById(R.id.dateEnd);
        btn_addAlert = itemView.findViewById(R.id.btn_addAlert);
    }

    public void bindValues(Retrograde retrograde) {

        // Keeping the item on the view instead of in a field lets this one listener find the right
        // period when it is clicked.
        btn_addAlert.setTag(retrograde);
        btn_addAlert.setOnClickListener(this);

        startDate.setText(retrograde.getStartDate());
        endDate.setText(retrograde.getEndDate());
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();
        if (id == R.id.btn_addAlert) {

            final Retrograde retrograde = (Retrograde) v.getTag();

            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setData(CalendarContract.Events.CONTENT_URI);
            // The title is the planet name followed by the retrograde word, both taken from string
            // resources through the row's context.
            intent.putExtra(CalendarContract.Events.TITLE, String.format("%s %s", context.getString(retrograde.getPlanetResId()), context.getString(R.string.retrograde)));

            // Marks the event as free time so the receiving calendar does not show the user as
            // busy.
            intent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_FREE);

            //specify time:
            intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, retrograde.getDtStartDate().getMillis());
            // Begin and end come from the period's date objects in milliseconds, which the
            // receiving calendar app uses to prefill the event times.
            intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, retrograde.getDtEndDate().getMillis());

            context.startActivity(intent);
        }
    }
}
