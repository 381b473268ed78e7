/*
 * Holds the widget type enum, the intent action and category strings shared by the widget
 * providers and Scheduler, and a helper that builds the retrograde-planets text line.
 */
package de.valsania.android.widget;

import android.content.Context;

import de.valsania.android.R;
import de.valsania.android.objects.Day;

public class WidgetActions {
	/**
	 * Scheduler and BootReceiver map each value to one provider class.
	 */
	public enum WidgetType {Biorhythm, Small, Medium, Large}

	public static String UPDATE = "de.valsania.android.intent.action.UPDATE";
	public static String MAIN = "de.valsania.android.intent.action.MAIN";
	public static String LAUNCHER = "de.valsania.android.intent.category.LAUNCHER";
	public static String REFRESH = "de.valsania.android.intent.action.REFRESH";
	public static String MOON_TODAY = "de.valsania.android.intent.action.MOON_TODAY";
	public static String RETROGRADE = "de.valsania.android.intent.action.RETROGRADE";
	public static String START = "de.valsania.android.activities.Start";
	public static String ELEMENT = "de.valsania.android.intent.action.ELEMENT";
	public static String VOC = "de.valsania.android.intent.action.VOC";
	public static String QUALITIES = "de.valsania.android.intent.action.QUALITIES";
	public static String FOOD = "de.valsania.android.intent.action.FOOD";
	public static String FRUITS = "de.valsania.android.intent.action.FRUITS";

	/**
	 * Builds the localised label, then appends the names of retrograde Mercury, Venus and Mars in
	 * that order. The Mars condition reduces to "Venus or Mercury is retrograde", so a comma is
	 * added only after a name that was already written. For example, Mercury and Mars gives the
	 * label, then "Mercury, Mars". When no planet is retrograde, the result is the label followed
	 * by ": ".
	 */
	public static String buildRetrogradeString(Day day, Context context) {
		String retrogradeStr = context.getString(R.string.info_retrograde_planets) + ": ";
		if (day.isRetrogradeMercury()) retrogradeStr += context.getString(R.string.retrograde_mercury);
		if (day.isRetrogradeVenus()) {
			if (day.isRetrogradeMercury()) retrogradeStr += ", ";
			retrogradeStr += context.getString(R.string.retrograde_venus);
		}
		if (day.isRetrogradeMars()) {
			if (day.isRetrogradeVenus() || day.isRetrogradeMercury() && !day.isRetrogradeVenus())
				retrogradeStr += ", ";
			retrogradeStr += context.getString(R.string.retrograde_mars);
		}
		return retrogradeStr;
	}
}
