/*
 * Defines the fixed catalogue of guide entries. Groups gives each section heading its title string
 * resource. Items gives each entry a title string, an icon drawable, a content layout and the
 * Groups section it belongs to. Links run only from an item to its group, so a caller building
 * grouped sections has to filter Items.values() by getGroup(). The constant order in each enum is
 * the order values() returns.
 */
package de.valsania.android.info;

import de.valsania.android.R;

public class Keys {
    public enum Groups {
        MOON(R.string.moon),
        ZODIAC(R.string.zodiacSign),
        RETROGRADES(R.string.info_retrograde_planets),
        BIORHYTHM(R.string.biorhythm),
        MANUALS(R.string.manuals);

        /**
         * String resource ID of the section heading, not the text itself; callers resolve it
         * through resources.
         */
        private final int title;

        Groups(int title) {
            this.title = title;
        }

        public int getTitle() {
            return title;
        }
    }

    public enum Items {
        AboutTheMoon(R.string.about_the_moon, R.drawable.ic_guide_about_moon, R.layout.info_aboutthemoon, Groups.MOON),
        MoonPhases(R.string.moon_phases, R.drawable.ic_guide_moonphases, R.layout.info_moonphases, Groups.MOON),
        AscAndDescMoon(R.string.ascdscmoon, R.drawable.ic_guide_asc_desc_moon, R.layout.info_ascdscmoon, Groups.MOON),
        VoidOfCourse(R.string.voc, R.drawable.ic_guide_void_of_course, R.layout.info_voc, Groups.MOON),
        Signs(R.string.signs, R.drawable.ic_guide_zodiacs, R.layout.info_zodiacsigns, Groups.ZODIAC),
        Elements(R.string.elements, R.drawable.ic_guide_elements, R.layout.info_elements, Groups.ZODIAC),
        Qualities(R.string.day_quality, R.drawable.ic_guide_quality, R.layout.info_qualities, Groups.ZODIAC),
        ImageMap(R.string.info_legend, R.drawable.ic_guide_image_legend, R.layout.info_imagelegend, Groups.ZODIAC),
        Biorhythm(R.string.info_bioHeadline, R.drawable.ic_guide_biorhythm, R.layout.info_biorhythm, Groups.BIORHYTHM),
        CurveMode(R.string.bio_mode, R.drawable.ic_guide_biorhythm_mode, R.layout.info_biorhythm_modes, Groups.BIORHYTHM),
        RetrogradeMercury(R.string.retrograde_mercury, R.drawable.ic_guide_mercury, R.layout.info_retrograde_mercury, Groups.RETROGRADES),
        RetrogradeVenus(R.string.retrograde_venus, R.drawable.ic_guide_venus, R.layout.info_retrograde_venus, Groups.RETROGRADES),
        RetrogradeMars(R.string.retrograde_mars, R.drawable.ic_guide_mars, R.layout.info_retrograde_mars, Groups.RETROGRADES),
        MonthView(R.string.info_searchHeadline, R.drawable.ic_guide_monthly_view, R.layout.info_search, Groups.MANUALS),
        Settings(R.string.settings, R.drawable.ic_guide_preferences, R.layout.info_settings, Groups.MANUALS);

        private final int title;
        private final int icon;
        private final Groups group;
        private final int layout;

        /**
         * Arguments arrive as title, icon, layout, group, and every constant above passes them in
         * that order. All three ints share one type, so swapping two of them still compiles but
         * shows the wrong resource.
         */
        Items(int title, int icon, int layout, Groups group) {
            this.title = title;
            this.icon = icon;
            this.layout = layout;
            this.group = group;
        }

        /**
         * Returns the string resource ID of the entry title, which a caller must resolve to text.
         */
        public int getTitleResID() {
            return title;
        }

        public Groups getGroup() {
            return group;
        }

        /**
         * Layout resource ID holding this entry's content.
         */
        public int getLayout() {
            return layout;
        }

        public int getIcon() {
            return icon;
        }
    }
}
