/*
 * Defines the rows of the store screen's feature list as a fixed, ordered enum of section headers
 * and features. Each constant carries string and drawable resource ids and a row type.
 * AdapterFeatures uses declaration order as row order and the row type to pick a holder, so
 * reordering or inserting constants changes the list directly. Four header constants split the 24
 * constants into sections, each followed by its features.
 */
package de.valsania.android.billing;

import de.valsania.android.R;

public class Features {

    /**
     * Row-type codes compared with getItemType by the adapter; each constant copies the value when
     * the enum is initialized, so reassigning these later leaves existing constants' types
     * unchanged.
     */
    public static int HEADER_ITEM = 0;
    public static int FEATURE_ITEM = 1;

    public enum FEATURE {
        /**
         * Header constants pass 0 for description and icon; for header rows the adapter reads only
         * the title.
         */
        DailyView(R.string.daily_view, 0, 0, HEADER_ITEM),
        DatePeriod(R.string.feature_title_period, R.string.feature_desc_period, R.drawable.ic_settings_calendar, FEATURE_ITEM),
        RiseSet(R.string.rise_and_set, R.string.feature_desc_rise_and_set, R.drawable.sunrise, FEATURE_ITEM),
        DailyMeals(R.string.meals, R.string.feature_desc_meals, R.drawable.ic_meal_all, FEATURE_ITEM),
        TippsExtended(R.string.feature_title_hints_extended, R.string.feature_desc_hints_extended, R.drawable.ic_bio_all, FEATURE_ITEM),
        TippsFavorites(R.string.favorites, R.string.feature_desc_favorites, R.drawable.ic_star, FEATURE_ITEM),
        TippsToCalendar(R.string.feature_title_appointments, R.string.feature_desc_appointments, R.drawable.ic_add_appointment, FEATURE_ITEM),
        AdditionalQualityInfo(R.string.feature_title_additional_qualities_info, R.string.feature_desc_additional_qualities_info, R.drawable.ic_info, FEATURE_ITEM),
        RetrogradePlanets(R.string.info_retrograde_planets, R.string.desc_feature_retrograde_planets, R.drawable.ic_guide_retrogrades, FEATURE_ITEM),
        AscDesc(R.string.ascdscmoon, R.string.feature_desc_ascdscmoon, R.drawable.ic_guide_asc_desc_moon, FEATURE_ITEM),
        // Month View
        MonthView(R.string.month_view, 0, 0, HEADER_ITEM),
        SwipeMonths(R.string.month_view, R.string.feature_desc_monthview, R.drawable.ic_guide_monthly_view, FEATURE_ITEM),
        SelectActivities(R.string.activities, R.string.feature_desc_activities, R.drawable.ic_bio_all, FEATURE_ITEM),
        MonthDayQuickView(R.string.feature_title_quickview, R.string.feature_desc_quickview, R.drawable.ic_info, FEATURE_ITEM),
        // Biorhythm
        Biorhythm(R.string.biorhythm, 0, 0, HEADER_ITEM),
        UnlimitedBiorhythms(R.string.feature_title_unlimited_biorhythms, R.string.feature_desc_unlimited_biorhythms, R.drawable.ic_biorhythm, FEATURE_ITEM),
        BiorhythmAdditional(R.string.additional, R.string.feature_desc_biorhythm_additional, R.drawable.ic_bio_additional, FEATURE_ITEM),
        BiorhythmAverage(R.string.average, R.string.feature_desc_biorhythm_average, R.drawable.ic_bio_average, FEATURE_ITEM),
        BiorhythmCompare(R.string.feature_title_biorhythm_compare, R.string.feature_desc_biorhythm_compare, R.drawable.ic_bio_compare, FEATURE_ITEM),
        BiorhythmCalcMode(R.string.bio_mode, R.string.feature_desc_biorhythm_calcmode, R.drawable.ic_bio_asymmetric, FEATURE_ITEM),
        BiorhythmWidget(R.string.bio_for_widget, R.string.feature_desc_biorhythm_widget, R.drawable.ic_widget, FEATURE_ITEM),
        // Settings
        Settings(R.string.settings, 0, 0, HEADER_ITEM),
        CalcMode(R.string.calc_mode, R.string.desc_calc_mode, R.drawable.ic_calc_mode, FEATURE_ITEM),
        Coords(R.string.location, R.string.desc_location, R.drawable.ic_location, FEATURE_ITEM),
        ;

        /**
         * All four values are fixed per constant at enum initialization and exposed only through
         * the getters below.
         */
        private final int titleResID;
        private final int descResID;
        private final int iconResID;
        private final int itemType;

        /**
         * Stores the resource ids and row type unchanged; nothing checks that headers use 0 ids or
         * that features supply real ones.
         */
        FEATURE(int titleResID, int descResID, int iconResID, int itemType) {
            this.titleResID = titleResID;
            this.descResID = descResID;
            this.iconResID = iconResID;
            this.itemType = itemType;
        }

        public int getTitleResID() {
            return titleResID;
        }

        public int getDescResID() {
            return descResID;
        }

        public int getIconResID() {
            return iconResID;
        }

        /**
         * Returns HEADER_ITEM or FEATURE_ITEM for every declared constant; the adapter uses it as
         * the RecyclerView view type.
         */
        public int getItemType() {
            return itemType;
        }
    }

}
