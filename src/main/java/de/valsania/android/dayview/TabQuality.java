/*
 * Fills a scrollable daily panel from a Day: setDay writes the current sign element's element,
 * quality, plant and food names and icons, the organ, body-zone and yoga texts, an optional
 * biorhythm section and, for German, a meal text. setParent must be called before setDay whenever
 * the biorhythm section is shown, because the graph takes its calendar from the parent; the buy
 * dialog also uses the parent's activity. Taps on the four icons go to onClick, which offers the
 * upgrade dialog in LITE builds and otherwise opens a detail dialog for the stored day. That
 * dialog is kept in a field so onConfigurationChanged can dismiss it after reapplying the app
 * language.
 */
package de.valsania.android.dayview;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.text.HtmlCompat;
import androidx.preference.PreferenceManager;

import com.google.firebase.analytics.FirebaseAnalytics;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.activities.ActivityMain;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.biorhythm.BioPreferences;
import de.valsania.android.biorhythm.BioRhythm;
import de.valsania.android.biorhythm.BiorhythmObject;
import de.valsania.android.biorhythm.DialogBioQuickView;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.Day;
import de.valsania.android.settings.Keys;

class TabQuality extends ScrollView implements View.OnClickListener {
    private FirebaseAnalytics mFirebaseAnalytics;
    private FragmentDaily parent;

    private Day day;
    private Dialog dialog;

    public TabQuality(Context context){super(context);}

    /**
     * Inflates tab_quality with attachToRoot true, so the views that setDay looks up by id become
     * children of this ScrollView.
     */
    public TabQuality(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_quality, this, true);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public TabQuality(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public TabQuality(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
    }

    public void setParent(FragmentDaily parent){
        this.parent = parent;
    }

    public Day getDay() {
        return day;
    }

    /**
     * Each call rewrites every text and icon and re-registers the listeners, so calling it again
     * for another day replaces the old content rather than adding to it.
     */
    public void setDay(Day day){
        this.day = day;

        Enums.SignElement signElement = day.geteSignNow().getSignElement();

        ((TextView)findViewById(R.id.txtElement)).setText(getContext().getString(signElement.getElementNameResID()));
        ImageView iv = findViewById(R.id.iconElement);
        iv.setImageResource(day.geteSignNow().getSignElement().getElementIconResID());
        // All four icons share this view as their listener, so each tap opens the same dialog for
        // whichever day was last set.
        iv.setOnClickListener(this);

        ((TextView)findViewById(R.id.txtQuality)).setText(getContext().getString(day.geteSignNow().getSignElement().getQualityNameResID()));
        iv = findViewById(R.id.icon_quality);
        iv.setImageResource(day.geteSignNow().getSignElement().getQualityIconResID());
        iv.setOnClickListener(this);

        ((TextView)findViewById(R.id.txtPlants)).setText(getContext().getString(day.geteSignNow().getSignElement().getPlantNameResID()));
        iv = findViewById(R.id.icon_plant);
        iv.setImageResource(day.geteSignNow().getSignElement().getPlantIconResID());
        iv.setOnClickListener(this);

        ((TextView)findViewById(R.id.txtFood)).setText(getContext().getString(day.geteSignNow().getSignElement().getFoodNameResID()));
        iv = findViewById(R.id.icon_food);
        iv.setImageResource(day.geteSignNow().getSignElement().getFoodIconResID());
        iv.setOnClickListener(this);

        // The biorhythm block only appears in non-LITE builds when the ShowBioInDaily preference
        // is true, and that preference defaults to false.
        if(Constants.VERSION != Constants.TYPE.LITE){
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            if(prefs.getBoolean(Enums.PREF_KEYS.ShowBioInDaily.getKey(), false)){
                View view = findViewById(R.id.bioRhythm);
                view.setVisibility(View.VISIBLE);
                TextView txtName = view.findViewById(R.id.txtBiorhythmName);
                final BioRhythm graph = findViewById(R.id.curvesBiorhythm);
                // Reuses the biorhythm id stored under the widget key, defaulting to 0; if no
                // object is found for that id, the else branch shows a settings hint instead of
                // the graph.
                int biorhythmId = prefs.getInt(Keys.KEY.bio_for_widget.getPrefKey(), 0);
                BiorhythmObject bo = BioPreferences.getInstance().getBiorhythmObject(biorhythmId, getContext());
                if(bo != null) {
                    // Draws the curves from the object's date in milliseconds and the parent's
                    // calendar; parent is dereferenced here, so setParent must already have run.
                    graph.setBioRhythmValues(getContext(), bo.getDate().getTime(), parent.getCal().toGregorianCalendar(), ActivityMain.BACKGROUND, true);
                    graph.invalidate(); // refresh drawing

                    // The graph and the three value labels all open the same quick-view dialog and
                    // log the same SELECT_CONTENT event.
                    graph.setOnClickListener(v -> {
                        Dialog d = new DialogBioQuickView(getContext(), ActivityMain.BACKGROUND, graph);
                        d.show();
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Biorhythmus Details anzeigen");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    });

                    txtName.setText(getContext().getString(R.string.biorhythm_of, bo.getName()));

                    TextView txt = view.findViewById(R.id.txtEmotional);
                    // The value is read from the graph after setBioRhythmValues has run, so it
                    // matches the calendar passed above.
                    txt.setText(String.format("%s: %s", getContext().getString(R.string.soul), graph.getBioSoul()));
                    txt.setOnClickListener(v -> {
                        Dialog d = new DialogBioQuickView(getContext(), ActivityMain.BACKGROUND, graph);
                        d.show();
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Biorhythmus Details anzeigen");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    });
                    txt = view.findViewById(R.id.txtIntellectual);
                    txt.setText(String.format("%s: %s", getContext().getString(R.string.mind), graph.getBioSpirit()));
                    txt.setOnClickListener(v -> {
                        Dialog d = new DialogBioQuickView(getContext(), ActivityMain.BACKGROUND, graph);
                        d.show();
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Biorhythmus Details anzeigen");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    });
                    txt = view.findViewById(R.id.txtPhysical);
                    txt.setText(String.format("%s: %s", getContext().getString(R.string.body), graph.getBioBody()));
                    txt.setOnClickListener(v -> {
                        Dialog d = new DialogBioQuickView(getContext(), ActivityMain.BACKGROUND, graph);
                        d.show();
                        Bundle bundle = new Bundle();
                        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
                        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Biorhythmus Details anzeigen");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
                    });
                    // Hands the graph the three value labels and the three date labels taken from
                    // the biorhythm view.
                    graph.setTextFields(
                            (TextView) view.findViewById(R.id.txtPhysical),
                            (TextView) view.findViewById(R.id.txtIntellectual),
                            (TextView) view.findViewById(R.id.txtEmotional),
                            (TextView) view.findViewById(R.id.lastBiodate),
                            (TextView) view.findViewById(R.id.todayBiodate),
                            (TextView) view.findViewById(R.id.nextBiodate));
                }else{
                    txtName.setText(R.string.set_biorhythm_in_settings);
                    graph.setVisibility(GONE);
                    view.findViewById(R.id.values).setVisibility(GONE);
                    // In landscape the layout has an extra valuesBiorhythm container, which must
                    // also be hidden when no biorhythm is configured.
                    if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                        view.findViewById(R.id.valuesBiorhythm).setVisibility(GONE);
                }
            }
        }

        ((TextView)findViewById(R.id.txtOrgan)).setText(day.getStrOrgans());

        ((TextView)findViewById(R.id.txtBodyzone)).setText(day.getStrSignBodyzones());
        ((TextView)findViewById(R.id.txtBodyhealth)).setText(day.getBodyzoneDesc());
        TextView txt = findViewById(R.id.txtYoga);
        // The yoga string resource is parsed as legacy HTML, and LinkMovementMethod makes any
        // links in it tappable.
        txt.setText(HtmlCompat.fromHtml(getContext().getString(day.getYogaDesc()), HtmlCompat.FROM_HTML_MODE_LEGACY));
        txt.setMovementMethod(LinkMovementMethod.getInstance());

        ((ImageView)findViewById(R.id.icon_bodyzone)).setImageResource(day.getBodyzoneImg());

        // The meal text is filled only for German; in a LITE build it is still filled but then
        // hidden below.
        if(ActivityMain.LANG == Enums.Language.DE) {
            txt = findViewById(R.id.txtMeal);
            txt.setText(HtmlCompat.fromHtml(day.getTxtMeal(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            txt.setMovementMethod(LinkMovementMethod.getInstance());
        }

        // Hides the meal section for LITE builds and for every non-German language.
        if (Constants.VERSION == Constants.TYPE.LITE || ActivityMain.LANG != Enums.Language.DE) {
            findViewById(R.id.mealLayout).setVisibility(GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if(Constants.VERSION == Constants.TYPE.LITE){
            showBuyDialog();
        }else{
            // Stored in the field rather than a local so that onConfigurationChanged can dismiss
            // it.
            dialog = new DialogDailyQualityDetail(getContext(), day);
            dialog.show();
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, "Tagesansicht");
            bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, "Details anzeigen");
            mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, bundle);
        }

    }

    /** Dialog for buying the app */
    protected void showBuyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getContext().getString(R.string.titleGetFull));
        builder.setMessage(getContext().getString(R.string.functionDisabledBuyApp));
        builder.setPositiveButton(R.string.button_buy, (dialog, which) -> {
            // The intent is built with the parent's activity but started from this view's context,
            // so parent must be set.
            Intent intentPremium = new Intent(parent.getActivity(), ActivityBuyPro.class);
            getContext().startActivity(intentPremium);
        });
        // A null listener lets the neutral button simply close the dialog.
        builder.setNeutralButton(R.string.button_close, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LanguageHelper language = new LanguageHelper();
        // Reapplies the app's chosen language, because a configuration change can bring back the
        // system locale; the resources are updated with the returned configuration and null
        // display metrics.
        Configuration conf = language.setLanguage(getContext());
        getContext().getResources().updateConfiguration(conf, null);
        // Only the detail dialog opened by onClick is dismissed; the buy dialog is a local
        // variable and is not tracked.
        if(dialog != null){
            dialog.dismiss();
        }
    }
}
