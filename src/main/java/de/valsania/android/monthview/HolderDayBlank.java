/*
 * Holds a calendar cell's day-number label and fills it with the day of the month padded to two
 * digits, so day 5 shows as 05.
 */
package de.valsania.android.monthview;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.R;

class HolderDayBlank extends RecyclerView.ViewHolder {
	private final TextView dayNumber;

	public HolderDayBlank(View itemView) {
		super(itemView);
		dayNumber = itemView.findViewById(R.id.dayNumber);
	}

	public void bindValues(CalendarDay day) {
		dayNumber.setText(String.format("%02d", day.getDateOfMonth()));
	}
}
