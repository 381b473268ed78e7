/*
 * Lets the user pick a category of activities in a dialog whose one-column list and embedded
 * ActivityPicker both use the passed adapter. The picker starts at the last selected category and
 * reports button presses through a callback. Each press stores the picker's current category in
 * FragmentMonthview.lastSelectedCategory, and only the positive button closes the dialog and loads
 * the chosen items into the adapter.
 */
package de.valsania.android.monthview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.dayview.ItemText;
import de.valsania.android.objects.ActivityPicker;

import java.util.ArrayList;

/**
 * Dialog for choosing a category of activities.
 */
class DialogActivityPicker extends Dialog {

    private final ActivityPicker activityPicker;

    public DialogActivityPicker(Context context, int themeResId,
                                final int lastSelectedCategory, final AdapterActivities adapterActivity) {
        super(context, themeResId);
        setCancelable(true);

        setContentView(R.layout.dialog_activity_chooser);

        // For the dark and light themes BACKGROUND is applied as a drawable resource id, for any
        // other theme as a color value, so each case needs its own setter.
        if (Constants.THEME == Enums.Themes.dark || Constants.THEME == Enums.Themes.light)
            findViewById(R.id.dialogBackground).setBackgroundResource(ActivityMain.BACKGROUND);
        else
            findViewById(R.id.dialogBackground).setBackgroundColor(ActivityMain.BACKGROUND);

        TextView toolbarTxt = findViewById(R.id.toolbarTxt);
        toolbarTxt.setText(R.string.choose_category);

        RecyclerView rView = findViewById(R.id.categoryAndActivityList);
        rView.setLayoutManager(new GridLayoutManager(context, 1));
        rView.setAdapter(adapterActivity);

        activityPicker = findViewById(R.id.activityPicker);
        activityPicker.setShowActivitiesWithRating(false);
        activityPicker.setViewElements();
        activityPicker.setAdapter(adapterActivity);
        // Set after the adapter so the picker opens on the category chosen the last time.
        activityPicker.setLastSelectedCategory(lastSelectedCategory);
        activityPicker.setCallback(new ActivityPicker.Callback() {
            @Override
            public void onButtonClick(int which, ArrayList<ItemText> data) {
                // This stores the category the picker shows now, whichever button was pressed.
                FragmentMonthview.lastSelectedCategory = activityPicker.getLastSelectedCategory();
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    dismiss();
                    // The whole item list is replaced, so the adapter is told that all of its data
                    // changed.
                    adapterActivity.setItems(data);
                    adapterActivity.notifyDataSetChanged();
                }
            }
        });

        // Keeps the soft keyboard hidden while the dialog is shown.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
}
