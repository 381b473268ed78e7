/*
 * Immutable pairing of a moon phase event's instant with its phase type; the Julian day (UT) given
 * to the constructor is converted once through Functions.calcDateFromJulianDateUT, and the getters
 * return the stored values.
 */
package de.valsania.android.objects;

import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;

import org.joda.time.DateTime;

public class IXLunarPhaseModel {

    private final DateTime moonphaseDate;
    private final Enums.MoonPhaseComplete moonphaseType;

    public IXLunarPhaseModel(double phasedate, Enums.MoonPhaseComplete moonphaseType){
        this.moonphaseDate = Functions.calcDateFromJulianDateUT(phasedate);
        this.moonphaseType = moonphaseType;
    }


    public DateTime getMoonphaseDate() {
        return moonphaseDate;
    }

    public Enums.MoonPhaseComplete getMoonphaseType() {
        return moonphaseType;
    }

}
