/*
 * Home-screen widget provider that shows the three biorhythm values for the biorhythm id stored in
 * preferences, or a prompt to set one if none is found. On each broadcast, onReceive applies the
 * app language and creates the database. If the stored biorhythm exists, it also loads it into the
 * bioRhythm field. It then routes by action: UPDATE and REFRESH redraw every placed widget, while
 * BIO_BODY, BIO_SPIRIT and BIO_SOUL show a toast with the matching description. Each redraw wires
 * the tap intents and reschedules the Scheduler alarm. onEnabled starts that alarm and onDisabled
 * clears it.
 */
package de.valsania.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import de.valsania.android.R;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BioRhythm;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.calculations.CopyAssetfiles;
import de.valsania.android.calculations.DataBase;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.settings.Keys;

import java.util.Calendar;

public class WidgetProviderBiorhythm extends AppWidgetProvider {
	/**
	 * Passed to Scheduler so that this provider's alarm uses the midnight schedule.
	 */
	public static WidgetActions.WidgetType widgetType = WidgetActions.WidgetType.Biorhythm;

	public static String BIO_BODY = "de.valsania.android.intent.action.BIO_BODY";
	public static String BIO_SPIRIT = "de.valsania.android.intent.action.BIO_SPIRIT";
	public static String BIO_SOUL = "de.valsania.android.intent.action.BIO_SOUL";
	public static String REFRESH = "de.valsania.android.intent.action.REFRESH";

	/**
	 * Holds the values computed for the current day. It stays null until a stored biorhythm is
	 * found, and updateAppWidget uses it to choose between showing the value rows and showing the
	 * prompt.
	 */
	private BioRhythm bioRhythm;


	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		// Copies the asset files and creates the database before any widget is drawn.
		initApp(context);

		for (int appWidgetId : appWidgetIds) {
			updateAppWidget(context, appWidgetManager, appWidgetId);
		}
	}

	private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
		// Tapping the launch image opens this package's START activity without an animation.
		Intent launchApp = new Intent(WidgetActions.MAIN);
		launchApp.addCategory(WidgetActions.LAUNCHER);
		launchApp.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		launchApp.setComponent(new ComponentName(context.getPackageName(), WidgetActions.START));
		PendingIntent pendingLaunch = PendingIntent.getActivity(context, 0, launchApp, 0);

		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		// If no id is stored, 0 is used. When the lookup finds no biorhythm, bioRhythm is not set
		// here.
		int biorhythmId = prefs.getInt(Keys.KEY.bio_for_widget.getPrefKey(), 0);
		BioPreferences bioPrefs = BioPreferences.getInstance();
		BiorhythmObject biorhythm = bioPrefs.getBiorhythmObject(biorhythmId, context);
		if (biorhythm != null) {
			bioRhythm = new BioRhythm(context, null);
			// Values are computed from the stored biorhythm's date and the current Calendar time.
			bioRhythm.setBioRhythmValues(context, biorhythm.getDate().getTime(), Calendar.getInstance(), 0, true);
		}

		RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget_biorhythm);
		updateViews.setOnClickPendingIntent(R.id.imageLaunch, pendingLaunch);

		if (bioRhythm != null) {
			SharedPreferences defaultPrefs = PreferenceManager.getDefaultSharedPreferences(context);
			// The theme preference is stored as an ordinal of Enums.Themes, so reordering that
			// enum changes which theme a stored value selects.
			Enums.Themes theme = Enums.Themes.values()[defaultPrefs.getInt(Enums.PREF_KEYS.Theme.getKey(), (Integer) Enums.PREF_KEYS.Theme.getDefaultValue())];
			boolean dark = theme == Enums.Themes.dark || theme == Enums.Themes.dark_blank;
			context.setTheme(dark ? R.style.Theme_App_Dark : R.style.Theme_App_Light);

			// The dark colour pair is the default. Only light and light_blank switch to the light
			// pair.
			int layoutBackground = context.getResources().getColor(R.color.dark_transparent);
			int textColor = context.getResources().getColor(R.color.primary_text);
			if (theme == Enums.Themes.light || theme == Enums.Themes.light_blank) {
				layoutBackground = context.getResources().getColor(R.color.dark_transparent_light);
				textColor = context.getResources().getColor(R.color.primary_text_light);
			}
			updateViews.setInt(R.id.layout, "setBackgroundColor", layoutBackground);
			updateViews.setTextColor(R.id.txtBiorhythmName, textColor);

			updateViews.setTextViewText(R.id.txtBiorhythmName, biorhythm.getName());

			updateViews.setViewVisibility(R.id.txtPhysical, View.VISIBLE);
			updateViews.setTextViewText(R.id.txtPhysical, context.getString(R.string.body) + " " + bioRhythm.getBioBody());
			updateViews.setInt(R.id.txtPhysical, "setBackgroundColor", bioRhythm.getBodyColor());
			// Each value row broadcasts its own action back to this provider, and onReceive turns
			// that action into a toast.
			updateViews.setOnClickPendingIntent(R.id.txtPhysical, getPendingSelfIntent(context, BIO_BODY));

			updateViews.setViewVisibility(R.id.txtIntellectual, View.VISIBLE);
			updateViews.setTextViewText(R.id.txtIntellectual, context.getString(R.string.mind) + " " + bioRhythm.getBioSpirit());
			updateViews.setInt(R.id.txtIntellectual, "setBackgroundColor", bioRhythm.getSpiritColor());
			updateViews.setOnClickPendingIntent(R.id.txtIntellectual, getPendingSelfIntent(context, BIO_SPIRIT));

			updateViews.setViewVisibility(R.id.txtEmotional, View.VISIBLE);
			updateViews.setTextViewText(R.id.txtEmotional, context.getString(R.string.soul) + " " + bioRhythm.getBioSoul());
			updateViews.setInt(R.id.txtEmotional, "setBackgroundColor", bioRhythm.getSoulColor());
			updateViews.setOnClickPendingIntent(R.id.txtEmotional, getPendingSelfIntent(context, BIO_SOUL));
		} else {
			// Without a biorhythm, the name line shows the prompt and all three value rows are
			// hidden.
			updateViews.setTextViewText(R.id.txtBiorhythmName, context.getString(R.string.set_biorhythm_in_settings));
			updateViews.setViewVisibility(R.id.txtPhysical, View.GONE);
			updateViews.setViewVisibility(R.id.txtIntellectual, View.GONE);
			updateViews.setViewVisibility(R.id.txtEmotional, View.GONE);
		}

		// The refresh icon and the name line both send REFRESH, whichever branch ran above.
		updateViews.setOnClickPendingIntent(R.id.refresh, getPendingSelfIntent(context, REFRESH));
		updateViews.setOnClickPendingIntent(R.id.txtBiorhythmName, getPendingSelfIntent(context, REFRESH));

		appWidgetManager.updateAppWidget(appWidgetId, updateViews);
		// An AlarmManager set() alarm fires once, so it is rescheduled after every redraw to keep
		// the next one pending.
		Scheduler.scheduleUpdate(context, widgetType);
	}

	/**
	 * All self intents share request code 0 and differ only by action, so each action gets its own
	 * PendingIntent. FLAG_UPDATE_CURRENT reuses any existing one for the same action.
	 */
	private static PendingIntent getPendingSelfIntent(Context context, String action, String... extras) {
		Intent intent = new Intent(context, WidgetProviderBiorhythm.class);
		intent.setAction(action);
		return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// The locale is applied before any string is read, so the toasts and widget texts follow
		// the app's language setting.
		updateLanguage(context);
		// The database is created before the biorhythm lookup below runs.
		DataBase.getInstance(context).createDataBase();

		SharedPreferences prefs =  PreferenceManager.getDefaultSharedPreferences(context);
		int biorhythmId = prefs.getInt(Keys.KEY.bio_for_widget.getPrefKey(), 0);
		BioPreferences bioPrefs = BioPreferences.getInstance();
		BiorhythmObject bioObject = bioPrefs.getBiorhythmObject(biorhythmId, context);
		if (bioObject != null) {
			bioRhythm = new BioRhythm(context, null);
			bioRhythm.setBioRhythmValues(context, bioObject.getDate().getTime(), Calendar.getInstance(), 0, true);
		}

		// UPDATE comes from the Scheduler alarm. A value row tapped after its biorhythm was deleted
		// has no text to show.
		if (WidgetActions.UPDATE.equals(intent.getAction())) {
			onUpdate(context);
		} else if (BIO_BODY.equals(intent.getAction()) && bioRhythm != null) {
			Toast.makeText(context, bioRhythm.getTxtBody().getDesc(), Toast.LENGTH_LONG).show();
		} else if (BIO_SPIRIT.equals(intent.getAction()) && bioRhythm != null) {
			Toast.makeText(context, bioRhythm.getTxtSpirit().getDesc(), Toast.LENGTH_LONG).show();
		} else if (BIO_SOUL.equals(intent.getAction()) && bioRhythm != null) {
			Toast.makeText(context, bioRhythm.getTxtSoul().getDesc(), Toast.LENGTH_LONG).show();
		} else if (REFRESH.equals(intent.getAction())) {
			// REFRESH redraws the widgets first, then confirms with a toast.
			onUpdate(context);
			Toast.makeText(context, R.string.refreshed, Toast.LENGTH_LONG).show();
		}
		// Passing the intent on lets AppWidgetProvider dispatch the standard widget broadcasts to
		// onUpdate, onEnabled, onDisabled and the other callbacks.
		super.onReceive(context, intent);
	}

	private void updateLanguage(Context context) {
		LanguageHelper helper = new LanguageHelper();
		Configuration config = helper.setLanguage(context);
		Resources resources = context.getResources();
		// Pushes the language configuration into the resources used for every later getString
		// call.
		resources.updateConfiguration(config, null);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
	}

	/**
	 * Finds every placed instance of this provider and redraws each one. An empty array redraws
	 * nothing.
	 */
	private void onUpdate(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName thisAppWidget = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onEnabled(Context context) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Applies the stored theme the same way as updateAppWidget. onEnabled then sets the first
		// alarm, since AppWidgetProvider calls it when the first instance is placed.
		Enums.Themes theme = Enums.Themes.values()[prefs.getInt(Enums.PREF_KEYS.Theme.getKey(), (Integer) Enums.PREF_KEYS.Theme.getDefaultValue())];
		boolean dark = theme == Enums.Themes.dark || theme == Enums.Themes.dark_blank;
		context.setTheme(dark ? R.style.Theme_App_Dark : R.style.Theme_App_Light);
		Scheduler.scheduleUpdate(context, widgetType);
	}

	@Override
	public void onDisabled(Context context) {
		// AppWidgetProvider calls this when the last instance is removed, so the pending alarm is
		// cancelled.
		Scheduler.clearUpdate(context, widgetType);
	}

	/**
	 * Creates the database, then closes the instance again.
	 */
	private void initApp(Context context) {
		new CopyAssetfiles(context).copy();
		final DataBase db = DataBase.getInstance(context);
		db.createDataBase();
		db.close();
	}
}
