/*
 * Drives a small home-screen widget that shows today's moon data. onUpdate first prepares the
 * asset files and the database, then for each widget id builds today's Day through Moon and
 * renders it into RemoteViews. Taps on the widget's images send broadcasts back to this same
 * provider, each carrying an action string. onReceive rebuilds today's Day, then either re-runs
 * the full update (update and refresh actions) or shows a Toast describing the tapped item. Each
 * render also asks Scheduler for the next update, and enabling or disabling the provider schedules
 * or clears that update.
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
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import de.valsania.android.R;
import de.valsania.android.calculations.CopyAssetfiles;
import de.valsania.android.calculations.DataBase;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.Moon;

import org.joda.time.DateTime;

public class WidgetProviderSmall extends AppWidgetProvider {

    /**
     * Identifies this provider's widget size to Scheduler whenever an update is scheduled or
     * cleared.
     */
    public static WidgetActions.WidgetType widgetType = WidgetActions.WidgetType.Small;
    /**
     * Holds the most recent Day, computed either by updateAppWidget or by onReceive.
     */
    private Day day;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        // Runs once per update call, before the loop, so the asset copy and database creation
        // happen before any Moon is built for the ids below.
        initApp(context);
        // Perform this loop procedure for each App Widget that belongs to this provider
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Uses the current instant in the default time zone, so every widget id in one update
        // shows the same day.
        DateTime today = DateTime.now();
        Moon moon = new Moon(context);
        day = moon.getDayForOneDate(today);
        setView(context, day, appWidgetManager, appWidgetId);
    }

    private void setView(Context context, Day day, AppWidgetManager appWidgetManager, int appWidgetId){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // The theme is stored as an enum ordinal, so the stored or default value must be an
        // Integer within the bounds of Themes.values(); otherwise the cast or the array index
        // throws.
        Enums.Themes theme = Enums.Themes.values()[sharedPreferences.getInt(Enums.PREF_KEYS.Theme.getKey(), (Integer) Enums.PREF_KEYS.Theme.getDefaultValue())];

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_small);

        Intent i = new Intent(WidgetActions.MAIN);
        i.addCategory(WidgetActions.LAUNCHER);
        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // The explicit component makes this launcher intent open the app's start activity, without
        // animation, when the launch image is tapped.
        i.setComponent(new ComponentName(context.getPackageName(), WidgetActions.START));
        PendingIntent pi = PendingIntent.getActivity(context, 0, i, 0);

        int backroundColor = context.getResources().getColor(R.color.dark_transparent);
        // Both light themes get a white background; every other theme keeps the dark transparent
        // colour set above.
        if(theme == Enums.Themes.light || theme == Enums.Themes.light_blank){
            backroundColor = context.getResources().getColor(android.R.color.white);
        }
        views.setInt(R.id.layout, "setBackgroundColor", backroundColor);

        views.setOnClickPendingIntent(R.id.imageLaunch, pi);
        // The sign, moon and ascending/descending images all send MOON_TODAY, so tapping any of
        // them shows the same phase-and-sign toast.
        views.setOnClickPendingIntent(R.id.imageSign, getPendingSelfIntent(context, WidgetActions.MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageMoon, getPendingSelfIntent(context, WidgetActions.MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageAscDesc, getPendingSelfIntent(context, WidgetActions.MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageVoc, getPendingSelfIntent(context, WidgetActions.VOC));
        views.setOnClickPendingIntent(R.id.imageElement, getPendingSelfIntent(context, WidgetActions.ELEMENT));
        views.setOnClickPendingIntent(R.id.imageQuality, getPendingSelfIntent(context, WidgetActions.QUALITIES));
        views.setOnClickPendingIntent(R.id.imageFruits, getPendingSelfIntent(context, WidgetActions.FRUITS));
        views.setOnClickPendingIntent(R.id.imageFood, getPendingSelfIntent(context, WidgetActions.FOOD));
        views.setOnClickPendingIntent(R.id.retrogrades, getPendingSelfIntent(context, WidgetActions.RETROGRADE));
        views.setOnClickPendingIntent(R.id.refresh, getPendingSelfIntent(context, WidgetActions.REFRESH));

        // GONE, not INVISIBLE, so the void-of-course and retrograde icons take up no space unless
        // the day sets their flag.
        views.setViewVisibility(R.id.imageVoc, day.isVoidOfCourse() ? View.VISIBLE :View.GONE);
        views.setViewVisibility(R.id.retrogrades, day.isRetrogradePlanet() ? View.VISIBLE : View.GONE);

        int[] imgMoonRessources = day.getMoonImages();
        views.setImageViewResource(R.id.imageSign, day.getImgSignNow());
        // Only the entry at index 2 of the moon image array is shown, so that array must hold at
        // least three entries.
        views.setImageViewResource(R.id.imageMoon, imgMoonRessources[2]);
        views.setImageViewResource(R.id.imageAscDesc, day.geteSignNow().getAscImg());
        views.setImageViewResource(R.id.imageElement, day.getElementImg());
        views.setImageViewResource(R.id.imageQuality, day.getQualityImg());
        views.setImageViewResource(R.id.imageFruits, day.getFruitsImg());
        views.setImageViewResource(R.id.imageFood, day.getFoodImg());

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
        // Every render schedules the next one, so the widget keeps refreshing as long as updates
        // succeed.
        Scheduler.scheduleUpdate(context, widgetType);
    }
    
    /**
     * Builds an explicit broadcast back to this provider class carrying only the action. All of
     * these share request code 0, and they differ by action, so each tap target keeps its own
     * PendingIntent. FLAG_UPDATE_CURRENT refreshes an existing one.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action,
					  String... widgetExtras) {
	     Intent intent = new Intent(context, WidgetProviderSmall.class);
	     intent.setAction(action);
	     
	     return(PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
	}

    @Override
    public void onEnabled(Context context) {
        Scheduler.scheduleUpdate(context, widgetType);
    }

    @Override
    public void onDisabled(Context context) {
        Scheduler.clearUpdate(context, widgetType);
    }
	
	/**
	 * Looks up every widget id registered for this class, via its package and runtime class name,
	 * and passes them to the public onUpdate.
	 */
	private void onUpdate(Context context) {
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		onUpdate(context, appWidgetManager, appWidgetManager.getAppWidgetIds(new ComponentName(context.getPackageName(), this.getClass().getName())));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Sets the language first, so the strings in the toasts use the chosen locale. The
		// database is created before Moon reads it. A fresh Day is computed for every broadcast,
		// including the system widget broadcasts.
		updateLanguage(context);
        DataBase.getInstance(context).createDataBase();
        Moon moon = new Moon(context);
        day = moon.getDayForOneDate(DateTime.now());
        // Actions not matched here fall through to super.onReceive, which dispatches the standard
        // AppWidget broadcasts to onUpdate, onEnabled and onDisabled.
        if (WidgetActions.UPDATE.equals(intent.getAction())) {
        	onUpdate(context);
        } else if (WidgetActions.MOON_TODAY.equals(intent.getAction())) {
        	Toast.makeText(context, day.getStrPhaseCurrent() + " in " + day.getStrSignNow() + ", " + context.getString(day.geteSignNow().getAscStr()), Toast.LENGTH_SHORT).show();
        } else if(WidgetActions.VOC.equals(intent.getAction())){
            Toast.makeText(context, context.getString(R.string.void_of_course), Toast.LENGTH_SHORT).show();
        }
        else if(WidgetActions.ELEMENT.equals(intent.getAction())){
        	Toast.makeText(context, day.getStrElement(), Toast.LENGTH_SHORT).show();
        } else if(WidgetActions.QUALITIES.equals(intent.getAction())){
            Toast.makeText(context, day.getStrDayElement(), Toast.LENGTH_SHORT).show();
        } else if(WidgetActions.FRUITS.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrPlantElement(), Toast.LENGTH_SHORT).show();
        } else if(WidgetActions.FOOD.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrFoodElement(), Toast.LENGTH_SHORT).show();
        } else if(WidgetActions.RETROGRADE.equals(intent.getAction())) {
            Toast.makeText(context, WidgetActions.buildRetrogradeString(day, context), Toast.LENGTH_SHORT).show();
        } else if(WidgetActions.REFRESH.equals(intent.getAction())){
            // Re-renders every instance with a freshly built Day, then confirms with a long toast.
            onUpdate(context);
            Toast.makeText(context, R.string.refreshed, Toast.LENGTH_LONG).show();
        }
        super.onReceive(context, intent);
	}

     /**
     * current language do update
     * @param context
     */
    private void updateLanguage(Context context){
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration config = languageHelper.setLanguage(context);
        // Applies the locale configuration from LanguageHelper to this context's resources, so
        // later getString calls resolve in that language.
        context.getResources().updateConfiguration(config, null);
    }

	@Override
    public void onAppWidgetOptionsChanged(Context context,
            AppWidgetManager appWidgetManager, int appWidgetId,
            Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    private void initApp(Context context){
        // Copies the bundled asset files, then creates the database and closes the handle used for
        // that.
        new CopyAssetfiles(context).copy();
        DataBase dataBase = DataBase.getInstance(context);
        dataBase.createDataBase();
        dataBase.close();
    }

}
