/*
 * Shows a themed dialog listing four qualities of a day's current sign element: element, quality,
 * plant and food. Each entry has its name, its icon and the day's matching description. The
 * constructor builds the whole view, so the dialog is ready to show once it is created. getItems
 * reads the day and context fields, which is why both are assigned before the adapter is built.
 */
package de.valsania.android.dayview;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.Day;

import java.util.ArrayList;

public class DialogDailyQualityDetail extends Dialog {

    private final Day day;
    private final Context context;

    public DialogDailyQualityDetail(Context context, Day day) {
        super(context, Constants.DARK_THEME?R.style.Theme_App_Dark:R.style.Theme_App_Light);
        this.context = context;
        this.day = day;

        setContentView(R.layout.dialog_daily_quality_detail);
        LinearLayout background = findViewById(R.id.dialogBackground);
        // The dialog background follows the element of the sign the day is in now.
        Functions.setBackgroundResource(background, context.getTheme(), day.geteSignNow().getSignElement());
        ((TextView)findViewById(R.id.toolbarTxt)).setText(context.getString(R.string.day_properties));
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        RecyclerView.LayoutManager layoutManager;
        // Landscape shows the entries in two columns; portrait shows a single list.
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            layoutManager = new GridLayoutManager(context, 2);
        else
            layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter gets the dialog's own themed context for inflating rows, while labels are
        // resolved through the context passed in.
        recyclerView.setAdapter(new AdapterDetail(getContext(), getItems()));
    }

    private ArrayList<ItemQuality> getItems() {
        Enums.SignElement sign = day.geteSignNow().getSignElement();
        ArrayList<ItemQuality> items = new ArrayList<>();

        items.add(new ItemQuality(context.getString(sign.getElementNameResID()), sign.getElementIconResID(), day.getElementDesc()));
        items.add(new ItemQuality(context.getString(sign.getQualityNameResID()), sign.getQualityIconResID(), day.getQualityDesc()));
        items.add(new ItemQuality(context.getString(sign.getPlantNameResID()), sign.getPlantIconResID(), day.getPlantsDesc()));
        items.add(new ItemQuality(context.getString(sign.getFoodNameResID()), sign.getFoodIconResID(), day.getFoodDesc()));

        return items;
    }
}
