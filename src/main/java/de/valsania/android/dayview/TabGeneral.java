/*
 * Renders one Day's moon and zodiac data into a scrollable tab and turns taps into navigation or
 * info dialogs. The owner must call setParent before setDay, because setDay fills every widget at
 * once and that fill reads date formats from the parent fragment. Taps on the previous, current or
 * next sign box ask the parent to reload around a sign change. Taps on the ascending/descending
 * box, the void-of-course box or a retrograde icon open a themed dialog. The open dialog is kept
 * in a field so a configuration change can close it, and both the dismiss handler and the
 * configuration handler reapply the app language to the context resources.
 */
package de.valsania.android.dayview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.billing.ActivityBuyPro;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.Day;

/**
 * General - tab in the daily view
 */
public class TabGeneral extends ScrollView implements View.OnClickListener {

    /**
     * Owning fragment. It supplies the date and time formats, the activity for the buy intent, and
     * setCompareTime/doUpdate for navigation. It must be set before setDay, since setViewElements
     * reads its formats.
     */
    private FragmentDaily parent;
    /**
     * Day currently shown; it is replaced only through setDay, which also redraws. onClick and
     * showDialog read it, so they act on the last day passed in.
     */
    private Day day;
    /**
     * Most recently created dialog, kept so onConfigurationChanged can dismiss it; each showDialog
     * call overwrites it.
     */
    private Dialog dialog;

    /**
     * Each constructor passes its arguments to the matching ScrollView constructor and then
     * inflates the same layout, so the child widgets exist right after construction, before any
     * Day is set.
     */
    public TabGeneral(Context context) {
        super(context);
        createView();
    }

    public TabGeneral(Context context, AttributeSet attrs) {
        super(context, attrs);
        createView();
    }

    public TabGeneral(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        createView();
    }

    public TabGeneral(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        createView();
    }

    /**
     * Inflates tab_general with attachToRoot true, so its root becomes the child of this
     * ScrollView and findViewById on this view reaches the layout's widgets. A ScrollView holds
     * only one direct child, so this runs once per instance.
     */
    private void createView(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.tab_general, this, true);
    }

    /**
     * Writes every widget from day in one pass and is called only by setDay. Order matters: the
     * pro sections are first shown or hidden by the day's data, and the later LITE checks hide
     * them again.
     */
    private void setViewElements(){
        // Indexes 0 to 4 are read for the five phase images, so the array must hold at least five
        // drawable IDs.
        int[] phases = day.getMoonImages();
        ImageView phaseImg = findViewById(R.id.moonPhase_1);
        phaseImg.setImageResource(phases[0]);
        phaseImg = findViewById(R.id.moonPhase_2);
        phaseImg.setImageResource(phases[1]);
        phaseImg = findViewById(R.id.moonPhase_3);
        phaseImg.setImageResource(phases[2]);
        phaseImg = findViewById(R.id.moonPhase_4);
        phaseImg.setImageResource(phases[3]);
        phaseImg = findViewById(R.id.moonPhase_5);
        phaseImg.setImageResource(phases[4]);
        TextView tv = findViewById(R.id.headlinePhaseNow);
        tv.setText(day.getStrPhaseCurrent());
        tv = findViewById(R.id.signNow);
        String signFormat = String.format("in %s", day.getStrSignNow());
        tv.setText(signFormat);
        // The listener is set in every version, but in LITE the wrapper is hidden further down and
        // so cannot be tapped.
        findViewById(R.id.ascDescWrapper).setOnClickListener(this);
        tv = findViewById(R.id.ascDescStr);
        tv.setText(getContext().getString(day.geteSignNow().getAscStr()));
        phaseImg = findViewById(R.id.ascDescImg);
        phaseImg.setContentDescription(getContext().getString(day.geteSignNow().getAscStr()));
        phaseImg.setImageResource(day.geteSignNow().getAscImg());
        tv = findViewById(R.id.vocFrom);
        String fromLabel = getContext().getString(R.string.from);
        // The range runs from the day's void-of-course time to the next sign change, both in the
        // parent's date-time format. Each label is joined with its value on its own line, giving
        // the localized "from <start>" and "to <end>" lines.
        String vocStart = day.getStrDtVoidOfCourse().toString(parent.getSimpleDateTimeFormat());
        String toLabel = getContext().getString(R.string.to);
        String vocEnd = day.getDtSignNext().toString(parent.getSimpleDateTimeFormat());
        String vocFormat = String.format("%s %s\n%s %s",
                fromLabel, vocStart, toLabel, vocEnd);
        tv.setText(vocFormat);
        // if void of course is present
        if (day.isVoidOfCourse()) {
            // Visibility and the listener are switched together, so a hidden box is not left
            // clickable from an earlier day when setDay reuses the tab.
            findViewById(R.id.vocWrapper).setVisibility(VISIBLE);
            findViewById(R.id.vocWrapper).setOnClickListener(this);
        } else {
            findViewById(R.id.vocWrapper).setVisibility(View.GONE);
            findViewById(R.id.vocWrapper).setOnClickListener(null);
        }
        //if retrograde planets are present
        if (day.isRetrogradePlanet()) {
            // The wrapper shows if any retrograde planet is present. Each icon gets a listener but
            // is visible only for its own flag, so a day with only Venus retrograde shows just the
            // Venus icon inside the wrapper.
            findViewById(R.id.retrogradePlanetsWrapper).setVisibility(VISIBLE);
            findViewById(R.id.retrograde_mercury_sign).setOnClickListener(this);
            findViewById(R.id.retrograde_mercury_sign).setVisibility(day.isRetrogradeMercury() ? VISIBLE : GONE);
            findViewById(R.id.retrograde_venus_sign).setOnClickListener(this);
            findViewById(R.id.retrograde_venus_sign).setVisibility(day.isRetrogradeVenus() ? VISIBLE : GONE);
            findViewById(R.id.retrograde_mars_sign).setOnClickListener(this);
            findViewById(R.id.retrograde_mars_sign).setVisibility(day.isRetrogradeMars() ? VISIBLE : GONE);
        } else {
            findViewById(R.id.retrogradePlanetsWrapper).setVisibility(GONE);
        }

        // LITE overrides the data-driven visibility above and hides all three pro sections even
        // when the day has void-of-course or retrograde data.
        if (Constants.VERSION == Constants.TYPE.LITE) {
            findViewById(R.id.ascDescWrapper).setVisibility(GONE);
            findViewById(R.id.vocWrapper).setVisibility(GONE);
            findViewById(R.id.retrogradePlanetsWrapper).setVisibility(GONE);
        }

        // The previous sign is derived from the current one through Functions.getPreviousSign
        // rather than read from Day. Its image, left line colour and name fill the left box.
        Enums.Sign signPrev = Functions.getPreviousSign(day.geteSignNow());
        phaseImg = findViewById(R.id.signPrevImg);
        phaseImg.setImageResource(signPrev.getSignImg());
        findViewById(R.id.signPrevImgLineLeft).setBackgroundColor(
                ContextCompat.getColor(getContext(), signPrev.getSignElement().getColor()));
        tv = findViewById(R.id.signPrevStr);
        tv.setText(getContext().getString(signPrev.getStrResID()));
        // The current-sign box is clickable in every version; onClick reloads just inside the
        // current sign.
        findViewById(R.id.nowSignWrapper).setOnClickListener(this);
        phaseImg = findViewById(R.id.signNowImg);
        phaseImg.setImageResource(day.geteSignNow().getSignImg());
        phaseImg.setContentDescription(day.getStrSignNow());
        // set Element color to lines
        findViewById(R.id.signNowImgLineLeft).setBackgroundColor(
                ContextCompat.getColor(getContext(), day.geteSignNow().getSignElement().getColor()));
        // The current sign's element colour goes on its right line and on the bottom lines under
        // the previous and next boxes. The previous box's left line and the next box's right line
        // take their own sign's element colour.
        findViewById(R.id.signNowImgLineRight).setBackgroundColor(
                ContextCompat.getColor(getContext(), day.geteSignNow().getSignElement().getColor()));
        findViewById(R.id.signPrevImgLineBottom).setBackgroundColor(
                ContextCompat.getColor(getContext(), day.geteSignNow().getSignElement().getColor()));
        findViewById(R.id.signNextImgLineBottom).setBackgroundColor(
                ContextCompat.getColor(getContext(), day.geteSignNow().getSignElement().getColor()));

        tv = findViewById(R.id.signNowStr);
        tv.setText(day.getStrSignNow());

        tv = findViewById(R.id.changePrevCur);
        // The start of the current sign is split into a date line and a time line using the
        // parent's separate formats, as "from <date>" followed by "<time>".
        String changeFormat = String.format("%s %s\n%s",
                getContext().getString(R.string.from),
                day.getDtSignNow().toString(parent.getSimpleDateFormat()),
                day.getDtSignNow().toString(parent.getSimpleTimeFormat())
        );
        tv.setText(changeFormat);

        tv = findViewById(R.id.txtPhaseNowHeadline);
        changeFormat = String.format("%s in %s",
                day.getStrPhaseCurrent(),
                day.getStrSignNow()
        );
        tv.setText(changeFormat);

        phaseImg = findViewById(R.id.signNextImg);
        phaseImg.setImageResource(day.geteSignNext().getSignImg());
        phaseImg.setContentDescription(day.getStrSignNext());
        // The previous and next listeners are attached only outside LITE, so in LITE tapping those
        // boxes does nothing.
        if (Constants.VERSION != Constants.TYPE.LITE) {
            findViewById(R.id.prevSignWrapper).setOnClickListener(this);
            findViewById(R.id.nextSignWrapper).setOnClickListener(this);
        }
        findViewById(R.id.signNextImgLineRight).setBackgroundColor(
                ContextCompat.getColor(getContext(), day.geteSignNext().getSignElement().getColor()));
        tv = findViewById(R.id.signNextStr);
        tv.setText(day.getStrSignNext());

        tv = findViewById(R.id.changeCurNext);
        changeFormat = String.format("%s %s\n%s",
                getContext().getString(R.string.to),
                day.getDtSignNext().toString(parent.getSimpleDateFormat()),
                day.getDtSignNext().toString(parent.getSimpleTimeFormat())
        );
        tv.setText(changeFormat);
        tv = findViewById(R.id.datePhaseNext);
        tv.setText(day.getDatePhaseNextStr());
        // set the text for the headline
        tv = findViewById(R.id.upcoming);
        // On a full or new moon day the headline shows that phase's name. For any other phase it
        // shows the generic upcoming label.
        if (day.geteMoonPhaseNow() == Enums.MoonPhase.fullmoon || day.geteMoonPhaseNow() == Enums.MoonPhase.newmoon) {
            tv.setText(day.geteMoonPhaseNow().getPhaseName(getContext()));
        } else {
            tv.setText(getContext().getString(R.string.upcoming));
        }

        tv = findViewById(R.id.txtPhaseNow);
        // This is the text if the current tab is shown in LITE version
        if (Constants.VERSION == Constants.TYPE.LITE) {
            tv.setText(getContext().getString(R.string.wantKnowMoreBuyApp));
            // Only the LITE teaser gets this listener. Tapping it starts ActivityBuyPro, with the
            // parent's activity as the intent's context, from this view's context.
            tv.setOnClickListener((View v) -> {
                getContext().startActivity(
                        new Intent(parent.getActivity(), ActivityBuyPro.class));
            });
        } else {
            tv.setText(day.getTxtPhaseNow());
        }

        tv = findViewById(R.id.moonRise);
        tv.setText(day.getMoonRiseStr());
        tv = findViewById(R.id.moonSet);
        tv.setText(day.getMoonSetStr());
        tv = findViewById(R.id.sunSet);
        tv.setText(day.getSunSetStr());
        tv = findViewById(R.id.sunRise);
        tv.setText(day.getSunRiseStr());

        // In LITE the rise and set times are filled first and then hidden as a whole block.
        if (Constants.VERSION == Constants.TYPE.LITE) {
            findViewById(R.id.riseSetWrapper).setVisibility(GONE);
        }

    }

    /**
     * Must be called before setDay, because drawing reads formats from the parent and the click
     * handlers call into it.
     */
    public void setParent(FragmentDaily parent){
        this.parent = parent;
    }

    public Day getDay(){
        return this.day;
    }

    /**
     * Storing the day and redrawing together keeps the widgets in step with getDay. Each call
     * reruns the whole fill, including the listener setup.
     */
    public void setDay(Day day){
        this.day = day;
        setViewElements();
    }

    @Override
    public void onClick(View view) {
        // Each sign-box tap first calls setCompareTime(false) and then reloads the parent 10
        // minutes away from a sign change, so the time lands inside the intended sign. For a sign
        // that began at 14:00, the previous box reloads for 13:50, the current box for 14:10, and
        // the next box for 10 minutes after the next change.
        if (view.getId() == R.id.prevSignWrapper) {
            parent.setCompareTime(false);
            parent.doUpdate(day.getDtSignNow().minusMinutes(10));
        } else if (view.getId() == R.id.nowSignWrapper) {
            parent.setCompareTime(false);
            parent.doUpdate(day.getDtSignNow().plusMinutes(10));
        } else if (view.getId() == R.id.nextSignWrapper) {
            parent.setCompareTime(false);
            parent.doUpdate(day.getDtSignNext().plusMinutes(10));
        } else {
            // Any other view with this listener (the asc/desc box, the void-of-course box or a
            // retrograde icon) opens a dialog keyed by its view id.
            showDialog(view.getId());
        }
    }

    private void showDialog(int viewId) {
        // The theme follows Constants.DARK_THEME as it stands at the moment of the tap.
        dialog = new Dialog(getContext(), Constants.DARK_THEME
                ? R.style.Theme_App_Dark
                : R.style.Theme_App_Light);
        // The asc/desc box uses the general layout. Every other id uses the detailed layout, which
        // holds the from_to and txt_detailed_description views that the other branches look up.
        dialog.setContentView(viewId == R.id.ascDescWrapper
                ? R.layout.dialog_general_information
                : R.layout.dialog_detailed_information);
        // The dialog background is chosen from the current sign's element, through
        // Functions.setBackgroundResource with the context theme.
        LinearLayout dialogBackground = dialog.findViewById(R.id.dialogBackground);
        Functions.setBackgroundResource(
                dialogBackground,
                getContext().getTheme(),
                day.geteSignNow().getSignElement());
        TextView toolbarTxt = dialog.findViewById(R.id.toolbarTxt);
        ImageView toolbarImg = dialog.findViewById(R.id.toolbarImg);
        TextView info_text = dialog.findViewById(R.id.info_text);
        if (viewId == R.id.ascDescWrapper) {
            toolbarTxt.setText(getContext().getString(day.geteSignNow().getAscStr()));
            toolbarImg.setImageResource(day.geteSignNow().getAscImg());
            toolbarImg.setContentDescription(getContext().getString(day.geteSignNow().getAscStr()));
            // The explanation is chosen by comparing the asc/desc image with R.drawable.ascending:
            // that image gives the ascsigns text, and any other image gives dscsigns.
            info_text.setText(getContext()
                    .getString(day.geteSignNow().getAscImg() == R.drawable.ascending
                            ? R.string.ascsigns
                            : R.string.dscsigns));
        } else if (viewId == R.id.retrograde_mercury_sign) {
            toolbarTxt.setText(getContext().getString(R.string.retrograde_mercury_active));
            toolbarImg.setImageResource(R.drawable.ic_mercury);
            toolbarImg.setContentDescription(getContext().getString(R.string.retrograde_mercury_active));
            TextView tv = dialog.findViewById(R.id.from_to);
            // The from_to resource is formatted with the retrograde start and end in the parent's
            // date-time format. The Venus and Mars branches repeat this pattern with their own
            // dates and strings.
            String fromTo = getContext().getString(R.string.from_to, day.getMercuryStart().toString(parent.getSimpleDateTimeFormat()),
                    day.getMercuryEnd().toString(parent.getSimpleDateTimeFormat()));
            tv.setText(fromTo);
            info_text = dialog.findViewById(R.id.info_text);
            // The title is repeated as an HTML h1 heading. The detailed resource is also parsed as
            // HTML in legacy mode, so markup inside the string resource is rendered.
            info_text.setText(HtmlCompat.fromHtml("<h1>" + getContext().getString(R.string.retrograde_mercury_active) + "</h1>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            );
            TextView detailed = dialog.findViewById(R.id.txt_detailed_description);
            detailed.setText(HtmlCompat.fromHtml(getContext().getString(R.string.desc_info_retrograde_mercury),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));

        } else if (viewId == R.id.retrograde_venus_sign) {
            toolbarTxt.setText(getContext().getString(R.string.retrograde_venus_active));
            toolbarImg.setImageResource(R.drawable.ic_venus);
            toolbarImg.setContentDescription(getContext().getString(R.string.retrograde_venus_active));
            TextView tv = dialog.findViewById(R.id.from_to);
            String fromTo = getContext().getString(R.string.from_to, day.getVenusStart().toString(parent.getSimpleDateTimeFormat()),
                    day.getVenusEnd().toString(parent.getSimpleDateTimeFormat()));
            tv.setText(fromTo);
            info_text = dialog.findViewById(R.id.info_text);
            info_text.setText(HtmlCompat.fromHtml("<h1>" + getContext().getString(R.string.retrograde_venus_active) + "</h1>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            );
            TextView detailed = dialog.findViewById(R.id.txt_detailed_description);
            detailed.setText(HtmlCompat.fromHtml(getContext().getString(R.string.desc_info_retrograde_venus),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));

        } else if (viewId == R.id.retrograde_mars_sign) {
            toolbarTxt.setText(getContext().getString(R.string.retrograde_mars_active));
            toolbarImg.setImageResource(R.drawable.ic_mars);
            toolbarImg.setContentDescription(getContext().getString(R.string.retrograde_mars_active));
            TextView tv = dialog.findViewById(R.id.from_to);
            String fromTo = getContext().getString(R.string.from_to, day.getMarsStart().toString(parent.getSimpleDateTimeFormat()),
                    day.getMarsEnd().toString(parent.getSimpleDateTimeFormat()));
            tv.setText(fromTo);
            info_text = dialog.findViewById(R.id.info_text);
            info_text.setText(HtmlCompat.fromHtml("<h1>" + getContext().getString(R.string.retrograde_mars_active) + "</h1>",
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            );
            TextView detailed = dialog.findViewById(R.id.txt_detailed_description);
            detailed.setText(HtmlCompat.fromHtml(getContext().getString(R.string.desc_info_retrograde_mars),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));

        } else if (viewId == R.id.vocWrapper) {
            toolbarTxt.setText(getContext().getString(R.string.void_of_course));
            toolbarImg.setContentDescription(getContext().getString(R.string.voc));
            toolbarImg.setImageResource(R.drawable.ic_pause_circle);
            TextView tv = dialog.findViewById(R.id.from_to);
            // The void-of-course dialog's range runs from getDtVocStart to the next sign change.
            String fromTo = getContext().getString(R.string.from_to,
                    day.getDtVocStart().toString(parent.getSimpleDateTimeFormat()),
                    day.getDtSignNext().toString(parent.getSimpleDateTimeFormat()));
            tv.setText(fromTo);
            TextView info_tv = dialog.findViewById(R.id.info_text);
            info_tv.setText(HtmlCompat.fromHtml("<h1>" + getContext().getString(R.string.info_vocHeadline),
                    HtmlCompat.FROM_HTML_MODE_LEGACY)
            );
            info_tv = dialog.findViewById(R.id.txt_detailed_description);
            info_tv.setText(HtmlCompat.fromHtml(getContext().getString(R.string.info_voc),
                    HtmlCompat.FROM_HTML_MODE_LEGACY));

        }
        // re-apply the app language when the dialog is dismissed
        dialog.setOnDismissListener(dialog -> {
            // A fresh LanguageHelper builds the app-language configuration and writes it into the
            // context resources, so strings loaded after the dialog closes use that language.
            LanguageHelper languageHelper = new LanguageHelper();
            Configuration config = languageHelper.setLanguage(getContext());
            getContext().getResources().updateConfiguration(config, null);
        });
        // Shown only after every branch has filled its views, so the dialog appears complete.
        dialog.show();
    }

    /**
     * @param newConfig The new device configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After the superclass call, the app language is reapplied the same way as on dialog
        // dismissal, before any open dialog is closed.
        LanguageHelper languageHelper = new LanguageHelper();
        Configuration config = languageHelper.setLanguage(getContext());
        getContext().getResources().updateConfiguration(config, null);
        // close the dialog on configuration change
        if(dialog != null){ dialog.dismiss(); }
    }
}
