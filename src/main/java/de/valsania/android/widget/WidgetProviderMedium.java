/*
 * Draws the medium home-screen widget: the day at index 3 of WidgetWeekGrid.getDays fills the
 * header icons and texts, and the full list fills the week grid. Taps on icons come back to this
 * provider as broadcasts whose action selects a toast built from the same day. onReceive applies
 * the language and prepares the database for every broadcast, refreshes the shared day and
 * gridDays fields, then handles the action and passes the intent on to the base class. Redraws go
 * through the public onUpdate, which runs initApp and then builds views per widget id, and each
 * build requests the next update from Scheduler.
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

import java.util.ArrayList;

public class WidgetProviderMedium extends AppWidgetProvider {

    /**
     * Tells Scheduler which widget size a schedule or clearing request belongs to.
     */
    public static WidgetActions.WidgetType widgetType = WidgetActions.WidgetType.Medium;

    /**
     * Set from gridDays.get(3) in both updateAppWidget and onReceive, so the toasts use the list
     * loaded at the start of the current broadcast.
     */
    private Day day;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Prepares assets and the database once before looping, so every id is drawn from the same
        // prepared data.
        initApp(context);
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private ArrayList<Day> gridDays;

    void updateAppWidget(Context context, AppWidgetManager appWidgetManager,
                         int appWidgetId) {

        gridDays = WidgetWeekGrid.getDays(context);
        // get(3) requires the list to hold at least four days; the rest of the list is used only
        // by setWeekGrid.
        day = gridDays.get(3);

        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_layout_medium);

        Intent startActivity = new Intent(WidgetActions.MAIN);
        startActivity.addCategory(WidgetActions.LAUNCHER);
        startActivity.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity.setComponent(new ComponentName(context.getPackageName(), WidgetActions.START));
        // The background tap opens the START component without animation; icon taps are set
        // separately below on the child views.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, startActivity, 0);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // The int preference is used as an index into Enums.Themes.values(), so the saved ordinal
        // and the enum's order must agree.
        Enums.Themes theme = Enums.Themes.values()[sharedPref.getInt(
                Enums.PREF_KEYS.Theme.getKey(),(Integer) Enums.PREF_KEYS.Theme.getDefaultValue())];

        // Dark colours by default; unlike the large layout, this one has no separate strip colour.
        int colBackground = context.getResources().getColor(R.color.dark_transparent);
        int colTextMain   = context.getResources().getColor(R.color.primary_text);
        int colTextSub    = context.getResources().getColor(R.color.secondary_text);

        // Only light and light_blank switch colours; any other theme keeps the dark set.
        if (theme == Enums.Themes.light || theme == Enums.Themes.light_blank) {
            colBackground = context.getResources().getColor(R.color.dark_transparent_light);
            colTextMain = context.getResources().getColor(R.color.primary_text_light);
            colTextSub = context.getResources().getColor(R.color.secondary_text_light);
        }
        // setBackgroundColor is looked up by name on the remote view, so the string must be an
        // int-taking View method.
        views.setInt(R.id.layout,"setBackgroundColor",colBackground);
        views.setTextColor(R.id.signNow,colTextMain);
        views.setTextColor(R.id.asc_desc,colTextSub);
        views.setTextColor(R.id.voc,colTextSub);
        views.setTextColor(R.id.signChange,colTextMain);
        views.setTextColor(R.id.voc,colTextSub);
        views.setTextColor(R.id.voc,colTextSub);
        views.setOnClickPendingIntent(R.id.layout, pendingIntent);

        // Each action string maps to one branch in onReceive; imageSign, imageMoon and
        // imageAscDesc all trigger the moon-and-sign toast.
        views.setOnClickPendingIntent(R.id.imageSign, getPendingSelfIntent(context, WidgetActions.MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageMoon, getPendingSelfIntent(context, WidgetActions.MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageAscDesc, getPendingSelfIntent(context, WidgetActions.MOON_TODAY));
        views.setOnClickPendingIntent(R.id.imageVoc, getPendingSelfIntent(context, WidgetActions.VOC));
        views.setOnClickPendingIntent(R.id.imageElement, getPendingSelfIntent(context, WidgetActions.ELEMENT));
        views.setOnClickPendingIntent(R.id.imageQuality, getPendingSelfIntent(context, WidgetActions.QUALITIES));
        views.setOnClickPendingIntent(R.id.imageFruits, getPendingSelfIntent(context, WidgetActions.FRUITS));
        views.setOnClickPendingIntent(R.id.imageFood, getPendingSelfIntent(context, WidgetActions.FOOD));
        views.setOnClickPendingIntent(R.id.retrogrades, getPendingSelfIntent(context, WidgetActions.RETROGRADE));

        // The void-of-course icon and label are shown as a pair, or hidden as a pair with GONE so
        // the row closes up.
        if(day.isVoidOfCourse()) {
	    	views.setViewVisibility(R.id.imageVoc, View.VISIBLE);
	        views.setTextViewText(R.id.voc, " • " + context.getString(R.string.void_of_course));
	        views.setViewVisibility(R.id.voc, View.VISIBLE);
        }else{
        	views.setViewVisibility(R.id.imageVoc, View.GONE);
        	views.setViewVisibility(R.id.voc, View.GONE); 
        }
        views.setViewVisibility(R.id.retrogrades, day.isRetrogradePlanet() ? View.VISIBLE : View.GONE);
        // The header reads as phase, the literal word "in", then the current sign name, the same
        // text the MOON_TODAY toast starts with.
        views.setTextViewText(R.id.signNow,
                day.getStrPhaseCurrent() + " in " + day.getStrSignNow());
        views.setTextViewText(R.id.asc_desc, context.getString(day.geteSignNow().getAscStr()));
        // The sign change time is formatted with the date pattern and the time pattern joined by
        // ", ".
        views.setTextViewText(R.id.signChange, context.getString(R.string.signChangeText,
                day.getStrSignNext(),
                day.getDtSignNext().toString(day.getSdf()+", "+day.getStf())));
        int[] imgs = day.getMoonImages();

        views.setImageViewResource(R.id.imageSign, day.getImgSignNow());
        // Index 2 of getMoonImages is the picture used, so the array must have at least three
        // entries.
        views.setImageViewResource(R.id.imageMoon, imgs[2]);
        views.setImageViewResource(R.id.imageAscDesc, day.geteSignNow().getAscImg());
        views.setImageViewResource(R.id.imageElement, day.getElementImg());
        views.setImageViewResource(R.id.imageQuality, day.getQualityImg());
        views.setImageViewResource(R.id.imageFruits, day.getFruitsImg());
        views.setImageViewResource(R.id.imageFood, day.getFoodImg());

        // Empties the hosted grid first so the cells setWeekGrid adds with these views do not pile
        // up on those from earlier updates.
        views.removeAllViews(R.id.gridWeek);
        WidgetWeekGrid.setWeekGrid(views, context, gridDays,
                theme == Enums.Themes.light || theme == Enums.Themes.light_blank, colTextSub);
        views.setOnClickPendingIntent(R.id.refresh, getPendingSelfIntent(context, WidgetActions.REFRESH));

        appWidgetManager.updateAppWidget(appWidgetId, views);

        // Runs for each id, so one onUpdate asks Scheduler as many times as there are placed
        // medium widgets.
        Scheduler.scheduleUpdate(context, widgetType);

    }

    /**
     * Finds all ids placed for this class and reruns the public onUpdate on them; used for the
     * UPDATE and REFRESH actions.
     */
    private void onUpdate(Context context) {
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        ComponentName cn = new ComponentName(context.getPackageName(), getClass().getName());
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);
        onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onEnabled(Context context) {
        // Runs when the first medium widget is added and starts its update schedule.
        Scheduler.scheduleUpdate(context, widgetType);
    }

    @Override
    public void onDisabled(Context context) {
        // Runs after the last medium widget is removed and clears its schedule.
        Scheduler.clearUpdate(context, widgetType);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The locale must be in place before any string is read for toasts or views in this
        // broadcast.
        updateLanguage(context);
        DataBase db = DataBase.getInstance(context);
        db.createDataBase();
        gridDays = WidgetWeekGrid.getDays(context);
        day = gridDays.get(3);
        // A broadcast with no action matches none of the constants and goes straight to the base
        // class.
        if (WidgetActions.UPDATE.equals(intent.getAction())) {
            onUpdate(context);
        } else if (WidgetActions.MOON_TODAY.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrPhaseCurrent() + " in " + day.getStrSignNow()+", "+context
                    .getString(day.geteSignNow().getAscStr()), Toast.LENGTH_SHORT).show();
        } else if (WidgetActions.VOC.equals(intent.getAction())){
        	Toast.makeText(context, context.getString(R.string.void_of_course), Toast.LENGTH_SHORT).show();
        } else if (WidgetActions.ELEMENT.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrElement(), Toast.LENGTH_SHORT).show();
        } else if (WidgetActions.QUALITIES.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrDayElement(), Toast.LENGTH_SHORT).show();
        } else if (WidgetActions.FRUITS.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrPlantElement(), Toast.LENGTH_SHORT).show();
        } else if (WidgetActions.FOOD.equals(intent.getAction())) {
            Toast.makeText(context, day.getStrFoodElement(), Toast.LENGTH_SHORT).show();
        } else if (WidgetActions.RETROGRADE.equals(intent.getAction())){
            Toast.makeText(context, WidgetActions.buildRetrogradeString(day, context), Toast.LENGTH_SHORT).show();
        } else if (WidgetActions.REFRESH.equals(intent.getAction())) {
            // The refresh button redraws all medium widgets, then confirms with a long toast.
            onUpdate(context);
            Toast.makeText(context, R.string.refreshed, Toast.LENGTH_LONG).show();
        }
        // Standard widget broadcasts are routed by the base class to the overridden callbacks;
        // custom actions end here unchanged.
        super.onReceive(context, intent);
    }

    /**
     * Request code 0 and FLAG_UPDATE_CURRENT make one PendingIntent per action string; two icons
     * with the same action share it.
     */
    private static PendingIntent getPendingSelfIntent(Context context, String action,
                                                      String... extras) {
        Intent intent = new Intent(context, WidgetProviderMedium.class);
        intent.setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void updateLanguage(Context context){
        LanguageHelper lh = new LanguageHelper();
        Configuration config = lh.setLanguage(context);
        // Applies the LanguageHelper configuration to this context's resources, with the current
        // display metrics kept.
        context.getResources().updateConfiguration(config, null);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
    }

    /**
     * Asset files are copied before the database is created and then closed, and this happens on
     * each onUpdate.
     */
    private void initApp(Context context) {
        CopyAssetfiles cp = new CopyAssetfiles(context);
        cp.copy();
        DataBase db = DataBase.getInstance(context);
        db.createDataBase();
        db.close();
    }

}
