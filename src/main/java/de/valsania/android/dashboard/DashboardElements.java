/*
 * Catalogue of the dashboard widgets as enum constants, each with a title, grid width and height,
 * an id, a layout resource and a mutable default flag. The adapters use the ordinal as the view
 * type, getResID to inflate, getTitle for lists, and write isDefault from their checkboxes.
 */
package de.valsania.android.dashboard;

import de.valsania.android.R;

public class DashboardElements {

    /**
     * Declaration order matters, because ordinals serve as RecyclerView view types and are looked
     * up again with values().
     */
    public enum ELEMENT {

        /**
         * Arguments are title, hSize, vSize, id, resID, isDefault, and the trailing number is the
         * id, which equals the ordinal for every constant. The three daily views have resID 0, and
         * DashboardAdapter never inflates getResID for them.
         */
        DailyViewBig("Tagesansicht 4x5", 4, 5, 0, 0, false), // 0
        DailyViewMedium("Tagesansicht 4x3",4, 3, 1, 0, true), // 1
        DailyViewSmall("Tagesansicht 2x2", 2, 2, 2, 0, false), // 2
        BiorhythmLinesMonth("Biorhythmus Wellen 4x3", 4, 2, 3,
                R.layout.element_biorhythm_lines, true), // 3
        BiorhythmCircles("Biorhythmus Kreise 3x2",
                3, 2, 4, R.layout.element_biorhythm_circles, false), // 4
        BiorhythmBars("Biorhythmus Kreise 3x2", 3, 2, 5,
                R.layout.element_biorhythm_bars, false), // 5
        BiorhythmValues("Biorhythmus 2x2", 2, 2, 6,
                R.layout.element_biorhythm_values, false), // 6
        BiorhythmLinesWeek("Biorhythmus 2x1", 1, 1, 7,
                R.layout.element_biorhythm_small, false), // 7
        SunRiseSet("Sonnenaufgang 2x1", 2, 1, 8,
                R.layout.element_sunriseset, true), // 8
        MoonRiseSet("Mondaufgang 2x1", 2, 1, 9,
                R.layout.element_moonriseset, true), // 9
        SignNowText("Zeichen Text 2x1", 2, 1, 10,
                R.layout.element_signnow_text, true), // 10
        SignNowImg("Zeichen Bild 2x2", 2, 2, 11, R.layout.element_signnow_img, false), // 11
        SignNextText("Zeichenwechsel Text 2x1", 2, 1, 12,
                R.layout.element_signnext_text, true), // 12
        SignNextImg("Zeichenwechsel Bild 1x1", 2, 1, 13,
                R.layout.element_signnext_img, false), // 13
        VoidOfCourse("Mondpause 2x1", 2, 1, 14,
                R.layout.element_voidofcourse, false), // 14
        MoonPhaseNow("Mondphase Text 2x1", 2, 1, 15,
                R.layout.element_moonphase_now, true), // 15
        MoonPhaseNext("Nächste Mondphase 1x1", 1, 1, 16,
                R.layout.element_moonphase_next, false); // 16

        // Hardcoded id and grid size of the element.
        int id, hSize, vSize;

        // Layout resource of the element.
        int resID;

        // Title we may need in the recycler.
        String title;

        // Whether this element is a default element
        public boolean isDefault;

        ELEMENT(String title, int hSize, int vSize, int id, int resID, boolean isDefault) {
            this.id = id;
            this.resID = resID;
            this.title = title;
            this.vSize = vSize;
            this.hSize = hSize;
            this.isDefault = isDefault;
        }

        /**
         * Returns the current value. It starts as the constructor flag, which is true for seven
         * constants, and changes whenever an adapter's checkbox writes the public field. Constants
         * are single instances, so a change lasts for the whole process.
         */
        public boolean isDefault() {
            return isDefault;
        }

        public int getResID() {
            return resID;
        }

        public int getId() {
            return id;
        }

        public int gethSize() {
            return hSize;
        }

        public String getTitle() {
            return title;
        }

        public int getvSize() {
            return vSize;
        }
    }
}
