/*
 * On each received broadcast, this receiver asks AppWidgetManager which widgets of the four
 * provider classes are placed. For every widget type that has at least one instance, it sets that
 * type's update alarm through Scheduler. The four lookups are independent and run in a fixed
 * order: Small, Medium, Large, Biorhythm. A widget type with no placed widget gets no alarm.
 */
package de.valsania.android.widget;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		AppWidgetManager manager = AppWidgetManager.getInstance(context);
		
		int[] appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProviderSmall.class));
		scheduleUpdateIfPlaced(appWidgetIds, context, WidgetActions.WidgetType.Small);
		
		appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProviderMedium.class));
		scheduleUpdateIfPlaced(appWidgetIds, context, WidgetActions.WidgetType.Medium);
		
		appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProviderLarge.class));
		scheduleUpdateIfPlaced(appWidgetIds, context, WidgetActions.WidgetType.Large);
		
		appWidgetIds = manager.getAppWidgetIds(new ComponentName(context, WidgetProviderBiorhythm.class));
		scheduleUpdateIfPlaced(appWidgetIds, context, WidgetActions.WidgetType.Biorhythm);
	}

	/**
	 * An empty id array means no widget of this type is placed, so Scheduler is not called for it.
	 */
	private void scheduleUpdateIfPlaced(int[] appWidgetIds, Context context, WidgetActions.WidgetType widgetType) {
		if (appWidgetIds.length > 0) {
        	Scheduler.scheduleUpdate(context, widgetType);
        }
	}
}
