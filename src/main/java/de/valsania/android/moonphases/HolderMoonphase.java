package de.valsania.android.moonphases;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;
import de.valsania.android.objects.MoonPhase;

import java.util.Locale;

/**
 * Holds views for a moon phase entry in the RecyclerView at the moonphases list.
 */
class HolderMoonphase extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView dateView;
    private final TextView phaseNameView;
    private final TextView dayAbbrev;
    private final TextView dayOfMonth;
    private final ImageView icon;
    private final ImageView addAlert;
    private final View divider;


    public HolderMoonphase(View view) {
        super(view);
        this.dayAbbrev = view.findViewById(R.id.dayAbbrev);
        this.dayOfMonth = view.findViewById(R.id.dayNumber);
        this.phaseNameView = view.findViewById(R.id.phaseName);
        this.dateView = view.findViewById(R.id.date);
        this.icon = view.findViewById(R.id.moonImage);
        this.addAlert = view.findViewById(R.id.btn_addAlert);
        this.divider = view.findViewById(R.id.divider);
        // Rows are never recycled, so each bound holder keeps its own tag and listener.
        this.setIsRecyclable(false);
    }

    /**
     * Sets values to the views.
     *
     * @param moonPhase the moon phase model
     * @param showDivider whether or not to show a divider. Divider is not required when list headers are present, i.e. the next line is a month name.
     */
    public void bindValues(MoonPhase moonPhase, boolean showDivider) {
        this.dayAbbrev.setText(moonPhase.getDateTime().toString("E").toUpperCase(Locale.getDefault()));
        // The day number is formatted with the default locale's digits.
        this.dayOfMonth.setText(String.format("%d", moonPhase.getDateTime().getDayOfMonth()));
        this.dateView.setText(moonPhase.getDateTimeStr());
        this.phaseNameView.setText(moonPhase.getTitle());
        this.icon.setImageResource(moonPhase.getIcon());
        // The tag carries the model so the shared click handler knows which phase was tapped.
        this.addAlert.setTag(moonPhase);
        this.addAlert.setOnClickListener(this);
        this.divider.setVisibility(showDivider ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_addAlert) {
            MoonPhase moonPhase = (MoonPhase) v.getTag();
            Intent intent = new Intent(Intent.ACTION_EDIT);
            // This opens a calendar insert screen for the phase. Begin and end are the same
            // instant, so the event has no duration.
            intent.setType("vnd.android.cursor.item/event");
            intent.putExtra("title", moonPhase.getTitle());
            intent.putExtra("beginTime", moonPhase.getDateTime().getMillis());
            intent.putExtra("endTime", moonPhase.getDateTime().getMillis());
            v.getContext().startActivity(intent);
        }
    }
}
