/*
 * Builds one of several PDF exports as a BackgroundTask and then hands the file on to other apps.
 * Each constructor stores only the data that its export types need, and each reads the Privacy
 * preference through initFirebase. doInBackground shows a progress dialog, runs the matching PDF
 * constructor, which creates and saves the file, and logs a share event when Privacy is true.
 * onPostExecute closes the dialog and, if a file exists, opens a chooser with a FileProvider URI,
 * or only logs otherwise.
 */
package de.valsania.android.export;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.calculations.Enums;
import de.valsania.android.dayview.ItemText;
import de.valsania.android.monthview.CalendarDay;
import de.valsania.android.objects.Day;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.utils.BackgroundTask;

import java.util.ArrayList;
import java.util.List;

public class PDFProgress extends BackgroundTask {

    /**
     * Must be an Activity: each constructor and showDialog cast it, and a different Context throws
     * ClassCastException.
     */
    private Context context;

    private PDF pdf = null;
    private final int pdfType;
    /**
     * Set only by the day-list constructor and used by the month and week exports.
     */
    private ArrayList<CalendarDay> days;
    /**
     * Set only by the single-list constructor and used by the moon phase export.
     */
    private ArrayList<DefaultItem> items;
    /**
     * mercury, venus and mars are set together and used only by the retrograde export.
     */
    private ArrayList<DefaultItem> mercury;
    private ArrayList<DefaultItem> venus;
    private ArrayList<DefaultItem> mars;
    /**
     * Set only by the Day constructor for the day view export.
     */
    private Day day;
    private String activity;
    /**
     * Non-null only from the moment the posted UI task creates it until dismissDialog clears it.
     */
    private AlertDialog dialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read once at construction; gates both getting the analytics instance and logging the share
     * event.
     */
    private boolean privacy;

    public PDFProgress(int pdfType, Context context, ArrayList<DefaultItem> items) {
        super((Activity) context);
        this.context = context;
        this.pdfType = pdfType;
        this.items = items;
        initFirebase();
    }

    public PDFProgress(int pdfType, Context context, ArrayList<DefaultItem> mercury, ArrayList<DefaultItem> venus, ArrayList<DefaultItem> mars) {
        super((Activity) context);
        this.context = context;
        this.pdfType = pdfType;
        this.mercury = mercury;
        this.venus = venus;
        this.mars = mars;
        initFirebase();
    }

    public PDFProgress(Context context, int pdfType) {
        super((Activity) context);
        this.context = context;
        this.pdfType = pdfType;
        initFirebase();
    }

    public PDFProgress(Context context, int pdfType, int days, ItemText itemText) {
        super((Activity) context);
        this.context = context;
        this.pdfType = pdfType;
        initFirebase();
    }

    public PDFProgress(Context context, int pdfType, Day day) {
        super((Activity) context);
        this.context = context;
        this.pdfType = pdfType;
        this.day = day;
        initFirebase();
    }

    public PDFProgress(Context context, int pdfType, ArrayList<CalendarDay> days, String activity) {
        super((Activity) context);
        this.context = context;
        this.pdfType = pdfType;
        this.days = days;
        this.activity = activity;
        initFirebase();
    }

    private void initFirebase() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        privacy = settings.getBoolean(Enums.PREF_KEYS.Privacy.getKey(), (boolean) Enums.PREF_KEYS.Privacy.getDefaultValue());
        // The analytics instance is fetched only when privacy is true, and logEvent is called only
        // under the same check, so a null field is never used.
        mFirebaseAnalytics = (privacy) ? FirebaseAnalytics.getInstance(context) : null;
    }

    /**
     * Views are built on the calling thread, while creating and showing the dialog is posted to
     * the UI thread, so dialog is set only once that task runs.
     */
    public void showDialog(Context context, String message) {
        if (dialog == null) {

            LinearLayout ll = new LinearLayout(context);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setPadding(30, 30, 30, 30);
            ll.setGravity(Gravity.CENTER);

            LinearLayout.LayoutParams llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            ll.setLayoutParams(llParam);

            ProgressBar progressBar = new ProgressBar(context);
            progressBar.setIndeterminate(true);
            progressBar.setPadding(0, 0, 30, 0);
            progressBar.setLayoutParams(llParam);

            llParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            llParam.gravity = Gravity.CENTER;
            TextView tvText = new TextView(context);
            tvText.setText(message);
            tvText.setTextColor(Color.parseColor("#000000"));
            tvText.setTextSize(20);
            tvText.setLayoutParams(llParam);

            ll.addView(progressBar);
            ll.addView(tvText);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setView(ll);

            ((Activity) context).runOnUiThread(() -> {
                dialog = builder.create();
                dialog.show();
                // The window is shrunk to wrap its content, so the dialog is only as large as the
                // spinner and message.
                if (dialog.getWindow() != null) {
                    WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
                    layoutParams.copyFrom(dialog.getWindow().getAttributes());
                    layoutParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;
                    layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                    dialog.getWindow().setAttributes(layoutParams);
                }
            });
        }
    }

    /**
     * Clearing the field lets a later showDialog build a fresh dialog.
     */
    public void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    public void doInBackground() {
        showDialog(context, context.getString(R.string.create_pdf) + "\n" + context.getString(R.string.please_wait));
        String name = "";

        // Each PDF constructor creates and saves its file synchronously here. Types 0–2 and 8–9
        // pass pdfType on as a variant. An unknown type leaves pdf null, and a file that could not
        // be saved leaves its file null; onPostExecute then only logs.
        switch (pdfType) {
            case PDF.YEAR_AS_52_WEEKS:
            case PDF.YEAR_AS_12_MONTHS:
            case PDF.YEAR_AS_2x6_MONTHS:
                pdf = new PDFYear(pdfType, context);
                name = "PDF-Export Jahr";
                break;
            case PDF.MONTH_GRID_PORTRAIT:
                pdf = new PDFMonthviewGrid(context, days, activity);
                name = "PDF-Export Monatskalender";
                break;
            case PDF.MONTH_LIST_PORTRAIT:
                pdf = new PDFMonthviewList(context, days, activity);
                name = "PDF-Export Monatsliste";
                break;
            case PDF.WEEK_PORTRAIT:
                pdf = new PDFWeekview(context, days, activity);
                name = "PDF-Export Woche Hochformat";
                break;
            case PDF.WEEK_LANDSCAPE:
                pdf = new PDFWeekviewDouble(context, days, activity);
                name = "PDF-Export Woche Querformat";
                break;
            case PDF.DAY_PORTRAIT:
                pdf = new PDFDayview(context, day);
                name = "PDF-Export Tagesansicht";
                break;
            case PDF.BIORHYTHM_1_MONTH_LANDSCAPE:
            case PDF.BIORHYTHM_12_MONTHS_LANDSCAPE:
                pdf = new PDFBiorhythm(pdfType, context);
                name = "PDF-Export Biorhythmus";
                break;
            case PDF.MOONPHASES:
                pdf = new PDFMoonphases(context, items);
                name = "Mondphasen";
                break;
            case PDF.RETROGRADES:
                pdf = new PDFRetrogrades(context, mercury, venus, mars);
                name = "Rückläufige Planeten";
                break;
            default:
                pdf = null;
                break;
        }

        // The event uses the fixed item id and the export name chosen above; for an unknown type
        // the name stays empty.
        if (privacy) {
            Bundle props = new Bundle();
            props.putString(FirebaseAnalytics.Param.ITEM_ID, "Teilen");
            props.putString(FirebaseAnalytics.Param.ITEM_NAME, name);
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, props);
        }
    }

    @Override
    public void onPostExecute() {
        dismissDialog();
        if (pdf != null && pdf.getFile() != null) {
            // The authority is the package name plus ".provider", which must match a FileProvider
            // declared for the app; getUriForFile throws IllegalArgumentException for a file
            // outside its configured paths.
            Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".provider", pdf.getFile());

            // In debug builds the PDF opens in a viewer; otherwise it is offered for sharing.
            String action = ActivityMain.DEBUG ? Intent.ACTION_VIEW : Intent.ACTION_SEND;
            Intent intentShareFile = new Intent(action);
            intentShareFile.setDataAndType(uri, "application/pdf");
            // The URI is set both as data and as EXTRA_STREAM, so viewers reading the data and
            // share targets reading the stream both receive it.
            intentShareFile.putExtra(Intent.EXTRA_STREAM, uri);
            intentShareFile.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Intent chooser = Intent.createChooser(intentShareFile, context.getString(R.string.share));
            List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(chooser, PackageManager.MATCH_DEFAULT_ONLY);

            // Read and write access to the URI is granted explicitly to every package the query
            // returns, on top of the read flag carried by the intent.
            for (ResolveInfo resolveInfo : resInfoList) {
                String packageName = resolveInfo.activityInfo.packageName;
                context.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }

            context.startActivity(chooser);
            dismissDialog();
        } else
            Log.d("PDFProgress", "pdf NOT created");
    }
}
