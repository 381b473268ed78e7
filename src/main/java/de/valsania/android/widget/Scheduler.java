/*
 * Sets and clears the AlarmManager alarm that sends an UPDATE broadcast to one widget provider
 * class. scheduleUpdate cancels any matching earlier alarm before setting the new one, so each
 * widget type keeps a single pending alarm. The biorhythm widget fires at the next local midnight.
 * The other widgets fire one second after the earliest upcoming time among the current day's event
 * times and the next midnight.
 */
package de.valsania.android.widget;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;

public class Scheduler {

	public static void scheduleUpdate(Context context, WidgetActions.WidgetType widgetType) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent alarmIntent = getAlarmIntent(context, widgetType);

		if (widgetType == WidgetActions.WidgetType.Biorhythm) {
			// This is the start of tomorrow in the default time zone. For example, 15:20 on day D
			// gives 00:00:00.000 on day D+1.
			DateTime next = DateTime.now().plusDays(1).withTime(0, 0, 0, 0);
			alarmMgr.cancel(alarmIntent);
			alarmMgr.set(AlarmManager.RTC, next.getMillis(), alarmIntent);
		} else {
			Moon moon = new Moon(context);
			Day day = moon.getDayForOneDate(DateTime.now());
			alarmMgr.cancel(alarmIntent);
			alarmMgr.set(AlarmManager.RTC, getNextRun(day), alarmIntent);
		}
    }

	/**
	 * Each widget type maps to its own provider class. All four share request code 0 and the same
	 * action, so they differ only by component. That gives each type a separate PendingIntent,
	 * which clearUpdate can later match and cancel.
	 */
	private static PendingIntent getAlarmIntent(Context context, WidgetActions.WidgetType widgetType) {
		Intent intent = null;
		switch (widgetType) {
			case Small:
				intent = new Intent(context, WidgetProviderSmall.class);
				break;
			case Medium:
				intent = new Intent(context, WidgetProviderMedium.class);
				break;
			case Large:
				intent = new Intent(context, WidgetProviderLarge.class);
				break;
			case Biorhythm:
				intent = new Intent(context, WidgetProviderBiorhythm.class);
				break;
		}
		if (intent != null) {
			intent.setAction(WidgetActions.UPDATE);
		}
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	public static void clearUpdate(Context context, WidgetActions.WidgetType widgetType) {
		AlarmManager alarmmgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (alarmmgr != null) {
			alarmmgr.cancel(getAlarmIntent(context, widgetType));
		}
	}

	/**
	 * Collects the day's event times plus the next midnight, sorts them in ascending order, and
	 * returns the first one that is not in the past after adding one second. Midnight is always
	 * ahead of now, so the loop stops at midnight at the latest. For example, at 10:00 a sign
	 * change at 08:00 gives 08:00:01, which is skipped in favour of the next later time.
	 */
	public static long getNextRun(Day day) {
		DateTime midnight = DateTime.now().plusDays(1).withTime(0, 0, 0, 0);

		List<DateTime> datetimes = new ArrayList<>();
		datetimes.add(day.getDtMoonPhaseCurrent());
		datetimes.add(day.getDtMoonPhaseNext());
		datetimes.add(day.getDtSignNext());
		datetimes.add(day.getDtVocStart());
		datetimes.add(midnight);
		// The Mercury start and end times are added only when they are set.
		if (day.getMercuryStart() != null) datetimes.add(day.getMercuryStart());
		if (day.getMercuryEnd() != null) datetimes.add(day.getMercuryEnd());

		Collections.sort(datetimes, new Comparator<DateTime>() {
			@Override
			public int compare(DateTime lhs, DateTime rhs) {
				return lhs.compareTo(rhs);
			}
		});

		// first event (plus one second) that is not in the past
		DateTime next = new DateTime(datetimes.get(0).plusSeconds(1));
		int i = 0;
		while (next.isBefore(DateTime.now())) {
			next = new DateTime(datetimes.get(++i).plusSeconds(1));
		}
		return next.getMillis();
	}
}
