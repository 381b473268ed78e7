/*
 * Draws a scrolling biorhythm chart for one person, optionally overlaid with a second, and keeps
 * attached text views in step with it. Callers first pass a birth time and reference day to
 * setBioRhythmValues, which turns the day count into quarter-day samples in the wave arrays and
 * integer values for the reference day; setSecond, setTextFields and setDetailViewTextFields then
 * rely on that state. onDraw only reads the arrays and values and scales them to the size stored
 * by onSizeChanged. Horizontal swipes move the reference day by one day, recompute, refresh the
 * text and redraw. Lifting the finger looks up descriptive texts in a SQLite table and, in detail
 * mode, notifies a swipe callback.
 */
package de.valsania.android.biorhythm;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.preference.PreferenceManager;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.DataBase;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.calculations.LanguageHelper;
import de.valsania.android.objects.Moon;
import de.valsania.android.settings.Keys;

import java.util.Calendar;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Duration;

public class BioRhythm extends AppCompatImageView {
    /**
     * Chart colors indexed by the BODY..ESTHETIC_2 constants, filled once by setColors in each
     * constructor.
     */
    private int[] colorsHex;
    /**
     * Grid column width in whole pixels (width / 32), set on each draw; it is also the least
     * horizontal finger travel that counts as a swipe.
     */
    private int raster;
    private int width, height;
    private boolean isTouchable;
    private boolean drawSecond;
    private boolean drawAverage;
    private boolean drawAdditional;
    private boolean detailMode;
    /**
     * Integer value of each cycle on the reference day, between -100 and 100; fields ending in 2
     * belong to the second birth time.
     */
    private int bioBody,
            bioMental,
            bioSoul,
            bioSpirit,
            bioAverage,
            bioIntuition,
            bioAwareness,
            bioEsthetic,
            bioEsthetic2,
            bioAwareness2,
            bioIntuition2,
            bioMental2,
            bioAverage2,
            bioBody2,
            bioSoul2,
            bioSpirit2;
    private Paint paint;
    private Path grid;
    private Bitmap bioImg;
    private TextView txtBody;
    private TextView txtSpirit;
    private TextView txtSoul;
    private TextView txtAverage;
    private TextView txtBody2;
    private TextView txtSpirit2;
    private TextView txtSoul2;
    private TextView txtMental;
    private TextView txtIntuition;
    private TextView txtAwareness;
    private TextView txtEsthetic;
    private TextView txtEsthetic2;
    private TextView txtAwareness2;
    private TextView txtIntuition2;
    private TextView txtMental2;
    private TextView txtAverage2;
    private TextView lastBiodate;
    private TextView todayBiodate;
    private TextView nextBiodate;

    /**
     * Descriptions matched to the current body, spirit and soul values; null when no row matched
     * or the lookup failed.
     */
    private BioText descBody, descSpirit, descSoul, descBody2, descSpirit2, descSoul2;
    private Context context;
    private Calendar today;
    private Enums.BioMode mode = Enums.BioMode.sine;
    /**
     * Position of the last accepted touch point; -1 until the first ACTION_DOWN.
     */
    private int mLastTouchX = -1;
    private int mLastTouchY = -1;
    /**
     * Birth times in epoch milliseconds, turned into whole days before the reference day by
     * getDaysFromBirth.
     */
    private long birth;
    private long birth2;
    private long days;
    private long days2;
    /**
     * Either the value the caller passed in or, after a swipe in detail mode, Moon.getBackroundImg
     * for the new day; exposed through getMoonBackground.
     */
    private int background;
    /**
     * Called when a swipe ends in detail mode, so it must be assigned before such a swipe.
     */
    protected ActivityBiorhythmDetail.SwipeCallback swipeCallback;

    /**
     * Cycle lengths in days; each sample uses sin(2π·day/length) or the asymmetric function with
     * the same period.
     */
    private final float bodyWaveLng = 23f;
    private final float soulWaveLng = 28f;
    private final float spiritWaveLng = 33f;
    private final float mentalWaveLng = 53f;
    private final float intuitionWaveLng = 38f;
    private final float awarenessWaveLng = 48f;
    private final float estheticWaveLng = 43f;
    /**
     * Capacity of each wave array; the quarter-day loops write the first 138 entries (t from -17
     * to 17.25), and index 68 holds the reference day.
     */
    int steps = 276;
    float[] bodyWave = new float[steps];
    float[] soulWave = new float[steps];
    float[] spiritWave = new float[steps];
    float[] averageWave = new float[steps];
    float[] mentalWave = new float[steps];
    float[] intuitionWave = new float[steps];
    float[] awarenessWave = new float[steps];
    float[] estheticWave = new float[steps];
    float[] bodyWave2 = new float[steps];
    float[] soulWave2 = new float[steps];
    float[] spiritWave2 = new float[steps];
    float[] averageWave2 = new float[steps];
    float[] mentalWave2 = new float[steps];
    float[] intuitionWave2 = new float[steps];
    float[] awarenessWave2 = new float[steps];
    float[] estheticWave2 = new float[steps];

    /**
     * Indexes into colorsHex; the first eight are the primary person's cycles and the last eight
     * the second person's, in the same order.
     */
    public static int BODY = 0,
            SPIRIT = 1,
            SOUL = 2,
            AVERAGE = 3,
            MENTAL = 4,
            INTUITION = 5,
            AWARENESS = 6,
            ESTHETIC = 7,
            BODY_2 = 8,
            SPIRIT_2 = 9,
            SOUL_2 = 10,
            AVERAGE_2 = 11,
            MENTAL_2 = 12,
            INTUITION_2 = 13,
            AWARENESS_2 = 14,
            ESTHETIC_2 = 15;

    /**
     * Reads the stored mode as an ordinal of Enums.BioMode (0 when unset) and loads the colors;
     * every overlay starts switched off.
     */
    public BioRhythm(Context context) {
        super(context, null);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mode = Enums.BioMode.values()[pref.getInt("bio_mode", 0)];
        setColors(context);
        drawSecond = false;
        drawAverage = false;
        drawAdditional = false;
        detailMode = false;
    }

    /**
     * Same setup as the single-argument constructor, used when the view is inflated from layout
     * XML.
     */
    public BioRhythm(Context context, AttributeSet attrs) {
        super(context, attrs);
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        mode = Enums.BioMode.values()[pref.getInt("bio_mode", 0)];
        setColors(context);
        drawSecond = false;
        drawAverage = false;
        drawAdditional = false;
        detailMode = false;
    }

    /**
     * Key index i fills colorsHex[i - 3], so the fourth key becomes colorsHex[BODY]. Each color is
     * the string saved under "color_" plus the key name in the color_preferences file. When none
     * is saved, the color resource of the same name is used instead. Either string is parsed by
     * Color.parseColor.
     */
    private void setColors(Context ctx) {
        SharedPreferences pref = ctx.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
        colorsHex = new int[16];
        // the first three color keys are not used for the chart
        for (int i = 3, j = 0; i < Keys.COLOR_KEY.values().length; i++, j++) {
            int res = Functions.getResource(ctx, Keys.COLOR_KEY.values()[i].toString(), "color");
            colorsHex[j] = Color.parseColor(pref.getString("color_" + Keys.COLOR_KEY.values()[i].toString(), ctx.getString(res)));
        }
    }

    /**
     * Must run before the other setters: it stores the context, reference day and background, then
     * computes days since birth and all waves. The second person's curves reuse the last days2, so
     * setSecond has to follow when drawSecond is on. Descriptions are looked up with each value
     * shifted by 100, so -100..100 becomes 0..200.
     */
    public void setBioRhythmValues(Context ctx, long birth, Calendar today, int background, boolean setDescription) {
        context = ctx;
        this.today = today;
        this.birth = birth;
        this.background = background;

        days = getDaysFromBirth(this.birth, today.getTimeInMillis());
        calculateCycles(days, days2);

        if (setDescription) {
            descBody = getBioTxt(bioBody + 100, "body");
            descSoul = getBioTxt(bioSoul + 100, "soul");
            descSpirit = getBioTxt(bioSpirit + 100, "mind");
        }
    }

    /**
     * Needs today from setBioRhythmValues. Both people's waves are recomputed, because
     * calculateCycles always refills the primary arrays; then the second person's descriptions are
     * fetched.
     */
    public void setSecond(long birth) {
        this.birth2 = birth;
        days2 = getDaysFromBirth(this.birth2, today.getTimeInMillis());
        calculateCycles(days, days2);
        descBody2 = getBioTxt(bioBody2 + 100, "body");
        descSoul2 = getBioTxt(bioSoul2 + 100, "soul");
        descSpirit2 = getBioTxt(bioSpirit2 + 100, "mind");
    }

    /**
     * Requires setBioRhythmValues first, because setTextFieldValues reads context and today. The
     * three date views are optional: with a null lastBiodate the date labels are skipped.
     */
    public void setTextFields(TextView txtBody, TextView txtSpirit, TextView txtSoul, TextView lastBiodate, TextView todayBiodate, TextView nextBiodate) {
        this.txtSoul = txtSoul;
        this.txtSpirit = txtSpirit;
        this.txtBody = txtBody;
        this.lastBiodate = lastBiodate;
        this.todayBiodate = todayBiodate;
        this.nextBiodate = nextBiodate;
        setTextFieldValues();

        this.txtBody.setBackgroundColor(colorsHex[BODY]);
        this.txtSpirit.setBackgroundColor(colorsHex[SPIRIT]);
        this.txtSoul.setBackgroundColor(colorsHex[SOUL]);
    }

    /**
     * Colors views supplied by the caller without keeping references to them.
     */
    public void setTextFieldColors(TextView body, TextView spirit, TextView soul) {
        body.setBackgroundColor(colorsHex[BODY]);
        spirit.setBackgroundColor(colorsHex[SPIRIT]);
        soul.setBackgroundColor(colorsHex[SOUL]);
    }

    /**
     * Keeps every detail view, paints it in its cycle color and then fills in the current values.
     * setTextFields must have run before, because the value pass also writes txtBody, txtSpirit
     * and txtSoul.
     */
    public void setDetailViewTextFields(TextView txtMental, TextView txtIntuition, TextView txtAwareness, TextView txtEsthetic,
                                        TextView txtAverage, TextView txtAverage2, TextView txtBody2, TextView txtSpirit2,
                                        TextView txtSoul2, TextView txtMental2, TextView txtIntuition2, TextView txtAwareness2, TextView txtEsthetic2) {
        this.txtBody2 = txtBody2;
        this.txtBody2.setBackgroundColor(colorsHex[BODY_2]);

        this.txtSpirit2 = txtSpirit2;
        this.txtSpirit2.setBackgroundColor(colorsHex[SPIRIT_2]);

        this.txtSoul2 = txtSoul2;
        this.txtSoul2.setBackgroundColor(colorsHex[SOUL_2]);

        this.txtMental2 = txtMental2;
        this.txtMental2.setBackgroundColor(colorsHex[MENTAL_2]);

        this.txtIntuition2 = txtIntuition2;
        this.txtIntuition2.setBackgroundColor(colorsHex[INTUITION_2]);

        this.txtAwareness2 = txtAwareness2;
        this.txtAwareness2.setBackgroundColor(colorsHex[AWARENESS_2]);

        this.txtEsthetic2 = txtEsthetic2;
        this.txtEsthetic2.setBackgroundColor(colorsHex[ESTHETIC_2]);

        this.txtAverage2 = txtAverage2;
        this.txtAverage2.setBackgroundColor(colorsHex[AVERAGE_2]);

        this.txtMental = txtMental;
        this.txtMental.setBackgroundColor(colorsHex[MENTAL]);

        this.txtIntuition = txtIntuition;
        this.txtIntuition.setBackgroundColor(colorsHex[INTUITION]);

        this.txtAwareness = txtAwareness;
        this.txtAwareness.setBackgroundColor(colorsHex[AWARENESS]);

        this.txtEsthetic = txtEsthetic;
        this.txtEsthetic.setBackgroundColor(colorsHex[ESTHETIC]);

        this.txtAverage = txtAverage;
        this.txtAverage.setBackgroundColor(colorsHex[AVERAGE]);

        setDetailViewTextFieldValues();
    }

    /**
     * Writes bare numbers. The average, additional and second-person views are only touched while
     * their flags are on, so they may stay null while the flags are off.
     */
    public void setDetailViewTextFieldValues() {
        txtSoul.setText(String.valueOf(bioSoul));
        txtSpirit.setText(String.valueOf(bioSpirit));
        txtBody.setText(String.valueOf(bioBody));

        if (drawAverage)
            txtAverage.setText(String.valueOf(bioAverage));

        if (drawAdditional) {
            txtMental.setText(String.valueOf(bioMental));
            txtIntuition.setText(String.valueOf(bioIntuition));
            txtAwareness.setText(String.valueOf(bioAwareness));
            txtEsthetic.setText(String.valueOf(bioEsthetic));
        }

        if (drawSecond) {
            txtSoul2.setText(String.valueOf(bioSoul2));
            txtSpirit2.setText(String.valueOf(bioSpirit2));
            txtBody2.setText(String.valueOf(bioBody2));

            if (drawAverage)
                txtAverage2.setText(String.valueOf(bioAverage2));

            if (drawAdditional) {
                txtMental2.setText(String.valueOf(bioMental2));
                txtIntuition2.setText(String.valueOf(bioIntuition2));
                txtAwareness2.setText(String.valueOf(bioAwareness2));
                txtEsthetic2.setText(String.valueOf(bioEsthetic2));
            }
        }
    }

    public void setTextFieldValues() {
        // Each value is followed by its localized cycle name, and the getters return the integers
        // computed for the reference day.
        txtSoul.setText(String.format("%s %s", getBioSoul(), context.getString(R.string.soul)));
        txtSpirit.setText(String.format("%s %s", getBioSpirit(), context.getString(R.string.mind)));
        txtBody.setText(String.format("%s %s", getBioBody(), context.getString(R.string.body)));

        // One Calendar is shifted back and forth to produce three labels: fifteen days before the
        // reference day, the reference day itself, and sixteen days after. Each is shown without
        // the year and with an abbreviated month.
        if (lastBiodate != null) {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(today.getTimeInMillis());
            cal.add(Calendar.DATE, -15);
            lastBiodate.setText(DateUtils.formatDateTime(context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
            cal.add(Calendar.DATE, +15);
            todayBiodate.setText(DateUtils.formatDateTime(context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
            cal.add(Calendar.DATE, +16);
            nextBiodate.setText(DateUtils.formatDateTime(context, cal.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_MONTH));
        }
    }

    /**
     * Finds the first row for the app language and the given category whose minval..maxval range
     * contains station. For example, a body value of -30 gives station 70 and matches a row with
     * minval 60 and maxval 80. Returns null when nothing matches or when SQLite throws.
     */
    private BioText getBioTxt(int station, String category) {
        // The station number is concatenated into the SQL text, while language and category are
        // bound as parameters.
        String query = "SELECT * FROM BioRhythm WHERE " +
                "minval" + " <= " + station + " AND " + "maxval" + " >= " + station + " AND " +
                "lang" + " = ? AND " +
                "cat" + " = ? " +
                "LIMIT 1";

        DataBase db = DataBase.getInstance(getContext());
        SQLiteDatabase database = db.getReadableDatabase();
        BioText bioTxt = null;

        try (Cursor cursor = database.rawQuery(query, new String[]{LanguageHelper.getLanguage(context), category})) {
            if (cursor.moveToFirst()) {
                bioTxt = new BioText(
                        cursor.getInt(cursor.getColumnIndexOrThrow("minval")),
                        cursor.getInt(cursor.getColumnIndexOrThrow("maxval")),
                        cursor.getString(cursor.getColumnIndexOrThrow("desc")));
                // Closes helper, cursor and database before the early return; the
                // try-with-resources then closes the cursor again on exit.
                db.close();
                cursor.close();
                database.close();
                return bioTxt;
            }
        } catch (SQLiteException e) {
            // Asks the helper to rebuild its database; this lookup still returns null.
            db.reInitDataBase();
        }

        // Reached when no row matched or after an exception.
        database.close();
        db.close();

        return null;
    }

    /**
     * Both instants are cut to midnight UTC before subtracting, so the time of day is ignored. For
     * example, a birth at 23:00 UTC and a reference of 01:00 UTC two calendar days later give 2.
     */
    private long getDaysFromBirth(long bday, long today) {
        DateTime date1 = new DateTime(bday, DateTimeZone.UTC).withTime(0, 0, 0, 0);
        DateTime date2 = new DateTime(today, DateTimeZone.UTC).withTime(0, 0, 0, 0);
        Duration duration = new Duration(date1, date2);
        return duration.getStandardDays();
    }

    private void calculateCycles(long days, long days2) {
        // Only sine uses the sine formula; every other mode value takes the asymmetric variant.
        if (mode == Enums.BioMode.sine)
            calculateSineCycles(days, days2);
        else
            calculateAsymmetricCycles(days, days2);
    }

    private void calculateAsymmetricCycles(long days, long days2) {
        // startPoint moves with t from 17 days before to 17.25 days after the reference day, so
        // index i samples day days + t. Steps of 0.25 are exact in binary, so the t == 0 test
        // matches exactly once, at i = 68.
        float startPoint = days - 17f;
        float startPoint2 = days2 - 17f;
        int i = 0;
        // 17 days before and after today in quarter-day steps
        for (float t = -17f; t < 17.5; t += 0.25) {
            bodyWave[i] = calcAsymmetricBodyValue(startPoint);
            soulWave[i] = calcAsymmetricSoulValue(startPoint);
            spiritWave[i] = calcAsymmetricSpiritValue(startPoint);
            averageWave[i] = (bodyWave[i] + soulWave[i] + spiritWave[i]) / 3f;

            mentalWave[i] = calcAsymmetricMentalValue(startPoint);
            intuitionWave[i] = calcAsymmetricIntuitionValue(startPoint);
            awarenessWave[i] = calcAsymmetricAwarenessValue(startPoint);
            estheticWave[i] = calcAsymmetricEstheticValue(startPoint);

            // With the additional cycles on, the average becomes the mean of all seven.
            // setDrawAdditional recalculates so that this stays current.
            if (drawAdditional)
                averageWave[i] = (bodyWave[i] + soulWave[i] + spiritWave[i] + mentalWave[i] + intuitionWave[i] + awarenessWave[i] + estheticWave[i]) / 7f;

            // Reference-day values are rounded here, so 71.6 becomes 72, while the sine mode
            // truncates.
            if (t == 0) {
                bioBody = Math.round(bodyWave[i]);
                bioSoul = Math.round(soulWave[i]);
                bioSpirit = Math.round(spiritWave[i]);
                bioAverage = Math.round(averageWave[i]);

                bioMental = Math.round(mentalWave[i]);
                bioIntuition = Math.round(intuitionWave[i]);
                bioAwareness = Math.round(awarenessWave[i]);
                bioEsthetic = Math.round(estheticWave[i]);

                if (drawAdditional)
                    bioAverage = Math.round(averageWave[i]);
            }

            // The second person's arrays are only refreshed while drawSecond is on; otherwise they
            // keep their earlier contents.
            if (drawSecond) {
                bodyWave2[i] = calcAsymmetricBodyValue(startPoint2);
                soulWave2[i] = calcAsymmetricSoulValue(startPoint2);
                spiritWave2[i] = calcAsymmetricSpiritValue(startPoint2);
                averageWave2[i] = (bodyWave2[i] + soulWave2[i] + spiritWave2[i]) / 3f;

                mentalWave2[i] = calcAsymmetricMentalValue(startPoint2);
                intuitionWave2[i] = calcAsymmetricIntuitionValue(startPoint2);
                awarenessWave2[i] = calcAsymmetricAwarenessValue(startPoint2);
                estheticWave2[i] = calcAsymmetricEstheticValue(startPoint2);

                if (drawAdditional)
                    averageWave2[i] = (bodyWave2[i] + soulWave2[i] + spiritWave2[i] + mentalWave2[i] + intuitionWave2[i] + awarenessWave2[i] + estheticWave2[i]) / 7f;

                if (t == 0) {
                    bioBody2 = Math.round(bodyWave2[i]);
                    bioSoul2 = Math.round(soulWave2[i]);
                    bioSpirit2 = Math.round(spiritWave2[i]);
                    bioAverage2 = Math.round(averageWave2[i]);

                    bioMental2 = Math.round(mentalWave2[i]);
                    bioIntuition2 = Math.round(intuitionWave2[i]);
                    bioAwareness2 = Math.round(awarenessWave2[i]);
                    bioEsthetic2 = Math.round(estheticWave2[i]);

                    if (drawAdditional)
                        bioAverage2 = Math.round(averageWave2[i]);
                }
            }

            startPoint += 0.25;
            startPoint2 += 0.25;
            i++;
        }
    }

    private void calculateSineCycles(long days, long days2) {
        float startPoint = days - 17f;
        float startPoint2 = days2 - 17f;
        int i = 0;
        // 17 days before and after today in quarter-day steps
        for (float t = -17f; t < 17.5; t += 0.25) {
            // Each value is 100·sin(2π·day/period). For the body cycle, day 0 gives 0 and day
            // 5.75, a quarter of 23, gives 100.
            bodyWave[i] = (float) (Math.sin(Math.PI * 2 * startPoint / bodyWaveLng) * 100);
            soulWave[i] = (float) (Math.sin(Math.PI * 2 * startPoint / soulWaveLng) * 100);
            spiritWave[i] = (float) (Math.sin(Math.PI * 2 * startPoint / spiritWaveLng) * 100);
            averageWave[i] = (bodyWave[i] + soulWave[i] + spiritWave[i]) / 3f;

            mentalWave[i] = (float) (Math.sin(Math.PI * 2 * startPoint / mentalWaveLng) * 100);
            intuitionWave[i] = (float) (Math.sin(Math.PI * 2 * startPoint / intuitionWaveLng) * 100);
            awarenessWave[i] = (float) (Math.sin(Math.PI * 2 * startPoint / awarenessWaveLng) * 100);
            estheticWave[i] = (float) (Math.sin(Math.PI * 2 * startPoint / estheticWaveLng) * 100);

            if (drawAdditional)
                averageWave[i] = (bodyWave[i] + soulWave[i] + spiritWave[i] + mentalWave[i] + intuitionWave[i] + awarenessWave[i] + estheticWave[i]) / 7f;

            if (t == 0) {
                // The cast truncates toward zero, so 99.7 becomes 99 and -99.7 becomes -99.
                bioBody = (int) bodyWave[i];
                bioSoul = (int) soulWave[i];
                bioSpirit = (int) spiritWave[i];
                bioAverage = (int) averageWave[i];

                bioMental = (int) mentalWave[i];
                bioIntuition = (int) intuitionWave[i];
                bioAwareness = (int) awarenessWave[i];
                bioEsthetic = (int) estheticWave[i];

                if (drawAdditional)
                    bioAverage = (int) averageWave[i];
            }

            if (drawSecond) {
                bodyWave2[i] = (float) (Math.sin(Math.PI * 2 * startPoint2 / bodyWaveLng) * 100);
                soulWave2[i] = (float) (Math.sin(Math.PI * 2 * startPoint2 / soulWaveLng) * 100);
                spiritWave2[i] = (float) (Math.sin(Math.PI * 2 * startPoint2 / spiritWaveLng) * 100);
                averageWave2[i] = (bodyWave2[i] + soulWave2[i] + spiritWave2[i]) / 3f;

                mentalWave2[i] = (float) (Math.sin(Math.PI * 2 * startPoint2 / mentalWaveLng) * 100);
                intuitionWave2[i] = (float) (Math.sin(Math.PI * 2 * startPoint2 / intuitionWaveLng) * 100);
                awarenessWave2[i] = (float) (Math.sin(Math.PI * 2 * startPoint2 / awarenessWaveLng) * 100);
                estheticWave2[i] = (float) (Math.sin(Math.PI * 2 * startPoint2 / estheticWaveLng) * 100);

                if (drawAdditional)
                    averageWave2[i] = (bodyWave2[i] + soulWave2[i] + spiritWave2[i] + mentalWave2[i] + intuitionWave2[i] + awarenessWave2[i] + estheticWave2[i]) / 7f;

                if (t == 0) {
                    bioBody2 = (int) bodyWave2[i];
                    bioSoul2 = (int) soulWave2[i];
                    bioSpirit2 = (int) spiritWave2[i];
                    bioAverage2 = (int) averageWave2[i];

                    bioMental2 = (int) mentalWave2[i];
                    bioIntuition2 = (int) intuitionWave2[i];
                    bioAwareness2 = (int) awarenessWave2[i];
                    bioEsthetic2 = (int) estheticWave2[i];

                    if (drawAdditional)
                        bioAverage2 = (int) averageWave2[i];
                }
            }

            startPoint += 0.25;
            startPoint2 += 0.25;
            i++;
        }
    }

    /**
     * Paints straight onto the supplied canvas on each frame: background, a 32 by 12 grid, axes
     * through the reference day and zero, then the curves and one marker per cycle at the
     * reference day. width and height come from onSizeChanged.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int bgColor = Color.parseColor("#00000000");
        int lineColor = Color.parseColor("#44ffffff");
        int axesColor = Color.parseColor("#ddffffff");

        // The light theme replaces the translucent dark-theme colors.
        if (!Constants.DARK_THEME) {
            bgColor = Color.parseColor("#ffffff");
            lineColor = Color.parseColor("#dedede");
            axesColor = Color.parseColor("#4d4d4d");
        }

        Canvas canvasRef = canvas;
        if (canvasRef == null)
            canvasRef = new Canvas();

        // One grid column is width/32 and one row is height/12. x1, at 17 columns, is where
        // drawWaves places the reference-day sample.
        float xz = width / 32f;
        float yz = height / 12f;

        int x = (int) xz;
        raster = x;
        float yAxis = yz * 6f;
        float x0 = xz * 16f;
        // yC maps ±100 to ±5 rows around yAxis at row 6, leaving one row free at top and bottom.
        // With height 1200, yz is 100 and yC is 5, so a value of 100 lands at y = 600 − 500 = 100.
        float yC = (height - ((yz * 2))) / 200f;
        float x1 = xz * 17f;

        bioImg = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        canvasRef.drawBitmap(bioImg, width, height, null);

        paint = new Paint();
        paint.setFlags(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(bgColor);
        canvasRef.drawRect(0, 0, width, height, paint);
        grid = new Path();

        // x is an int, so each compound addition truncates. With xz = 33.75 the lines fall at 33,
        // 66 and 99 rather than at exact multiples.
        while (x < width) {
            grid.moveTo(x, 0);
            grid.lineTo(x, height);
            x += xz;
        }

        // Horizontal grid lines advance the same way, truncated to whole pixels.
        int y = (int) yz;
        while (y < height) {
            grid.moveTo(0, y);
            grid.lineTo(width, y);
            y += yz;
        }

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(lineColor);
        paint.setStrokeWidth(1);
        canvasRef.drawPath(grid, paint);

        // The vertical axis sits at x0 + xz, which is 17 columns and matches x1 and the
        // reference-day sample.
        Path axes = new Path();
        axes.moveTo(x0 + xz, 0);
        axes.lineTo(x0 + xz, height);
        axes.moveTo(0, (yz * 6f));
        axes.lineTo(width, (yz * 6f));
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axesColor);
        paint.setStrokeWidth(1);
        canvasRef.drawPath(axes, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);

        // The second person is drawn first and dashed, so the primary's solid curves and markers
        // land on top. Within each set, the additional cycles go below the three main ones.
        if (drawSecond) {
            paint.setPathEffect(new DashPathEffect(new float[]{xz / 2f, yz / 2f}, 0));

            if (drawAdditional) {
                drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[MENTAL_2], mentalWave2);
                drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[INTUITION_2], intuitionWave2);
                drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[AWARENESS_2], awarenessWave2);
                drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[ESTHETIC_2], estheticWave2);
            }
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[BODY_2], bodyWave2);
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[SPIRIT_2], spiritWave2);
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[SOUL_2], soulWave2);
            if (drawAverage)
                drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[AVERAGE_2], averageWave2);

            if (drawAdditional) {
                drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[MENTAL_2], yAxis + (-bioMental2 * yC));
                drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[INTUITION_2], yAxis + (-bioIntuition2 * yC));
                drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[AWARENESS_2], yAxis + (-bioAwareness2 * yC));
                drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[ESTHETIC_2], yAxis + (-bioEsthetic2 * yC));
            }
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[BODY_2], yAxis + (-bioBody2 * yC));
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[SPIRIT_2], yAxis + (-bioSpirit2 * yC));
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[SOUL_2], yAxis + (-bioSoul2 * yC));
            if (drawAverage)
                drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[AVERAGE_2], yAxis + (-bioAverage2 * yC));
        }

        // Replacing the path effect ends the dashing for the primary curves, and the corner radius
        // of 2 softens the joints between samples.
        paint.setPathEffect(new CornerPathEffect(2f));

        if (drawAdditional) {
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[MENTAL], mentalWave);
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[INTUITION], intuitionWave);
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[AWARENESS], awarenessWave);
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[ESTHETIC], estheticWave);
        }
        drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[BODY], bodyWave);
        drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[SPIRIT], spiritWave);
        drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[SOUL], soulWave);
        if (drawAverage)
            drawWaves(canvasRef, xz, yz * 6f, paint, colorsHex[AVERAGE], averageWave);

        if (drawAdditional) {
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[MENTAL], yAxis + (-bioMental * yC));
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[INTUITION], yAxis + (-bioIntuition * yC));
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[AWARENESS], yAxis + (-bioAwareness * yC));
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[ESTHETIC], yAxis + (-bioEsthetic * yC));
        }
        drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[BODY], yAxis + (-bioBody * yC));
        drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[SPIRIT], yAxis + (-bioSpirit * yC));
        drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[SOUL], yAxis + (-bioSoul * yC));
        if (drawAverage)
            drawPoint(x1, paint, yz / 2f, canvasRef, colorsHex[AVERAGE], yAxis + (yC * -bioAverage));
    }

    /**
     * A white filled disc outlined in the cycle color, drawn with the paint's current stroke width
     * and path effect. The yz parameter is the radius, which callers pass as half a grid row.
     */
    private void drawPoint(float x1, Paint paint, float yz, Canvas canvasRef, int color, float y) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvasRef.drawCircle(x1, y, yz, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        canvasRef.drawCircle(x1, y, yz, paint);
    }

    /**
     * Joins the 138 samples with straight segments, stepping x a quarter column per sample. Sample
     * 68, the reference day, sits at 17 columns and the last sample at 34.25, past the 32-column
     * width. y2 is the zero line, and values are negated because canvas y grows downward, on the
     * same scale as onDraw's yC.
     */
    private void drawWaves(Canvas canvasRef, float xz, float y2, Paint paint, int colorHex, float[] waves) {
        float yC = (height - ((height / 12f) * 2)) / 200f;
        Path path = new Path();
        float x = 0f;
        int idx = 0;

        for (float t = -17f; t < 17.5; t += .25) {
            if (t == -17f)
                path.moveTo(x * xz, (-waves[idx] * yC) + y2);
            else
                path.lineTo(x * xz, (-waves[idx] * yC) + y2);
            idx++;
            x += .25;
        }

        paint.setColor(colorHex);
        canvasRef.drawPath(path, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The only place width and height are set; onDraw and the swipe threshold depend on them.
        width = w;
        height = h;
    }

    public int getBioBody() {
        return bioBody;
    }

    public int getBioSoul() {
        return bioSoul;
    }

    public int getBioSpirit() {
        return bioSpirit;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getAction();
        int currentX = (int) event.getX();
        int currentY = (int) event.getY();
        // Events are consumed only while the view is touchable; otherwise the method returns false
        // so they go elsewhere.
        if (isTouchable) {
            switch (action & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mLastTouchX = currentX;
                    mLastTouchY = currentY;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // A move counts only after more than one grid column of horizontal travel
                    // since the last accepted point. The point is then reset, so one long drag
                    // steps several days, and TouchHelper decides the direction.
                    if (Math.abs(mLastTouchX - currentX) > raster) {
                        TouchHelper.DIRECTION slope = TouchHelper.getSlope(mLastTouchX, mLastTouchY, currentX, currentY);
                        mLastTouchX = currentX;
                        mLastTouchY = currentY;

                        // Dragging right moves the reference day one day back, and dragging left
                        // one day forward. The stored Calendar is changed in place, which is the
                        // object the caller passed to setBioRhythmValues.
                        if (slope == TouchHelper.DIRECTION.right) {
                            today.add(Calendar.DATE, -1);
                            setBioRhythmValues(context, birth, today, background, false);
                            if (isDrawSecond())
                                setSecond(birth2);
                        }
                        if (slope == TouchHelper.DIRECTION.left) {
                            today.add(Calendar.DATE, 1);
                            setBioRhythmValues(context, birth, today, background, false);
                            if (isDrawSecond())
                                setSecond(birth2);
                        }

                        // Labels are refreshed after the recomputation and before invalidate
                        // triggers onDraw.
                        setTextFieldValues();

                        if (isDetailMode()) {
                            setDetailViewTextFieldValues();
                        }

                        invalidate();
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    // Moves pass false for descriptions, so the primary person's texts are only
                    // fetched here once the finger lifts.
                    descBody = getBioTxt(bioBody + 100, "body");
                    descSoul = getBioTxt(bioSoul + 100, "soul");
                    descSpirit = getBioTxt(bioSpirit + 100, "mind");

                    if (isDetailMode()) {
                        // In detail mode the background is recomputed for the new day and the
                        // callback is told, so swipeCallback must be non-null then.
                        background = new Moon(context).getBackroundImg(new DateTime(today));
                        swipeCallback.onBiorhythmSwipe();
                    }
                    break;
            }
            return true;
        }
        return false;
    }

    /**
     * The description getters return the last lookups, possibly null; the second person's
     * descriptions only change in setSecond.
     */
    public BioText getTxtSoul() {
        return descSoul;
    }

    public BioText getTxtSpirit() {
        return descSpirit;
    }

    public BioText getTxtBody() {
        return descBody;
    }

    public BioText getTxtBody2() {
        return descBody2;
    }

    public BioText getTxtSoul2() {
        return descSoul2;
    }

    public BioText getTxtSpirit2() {
        return descSpirit2;
    }

    /**
     * Nothing is recalculated, because the averages are always computed; the flag only gates
     * drawing and text output.
     */
    public void setDrawAverage(boolean drawAverage) {
        this.drawAverage = drawAverage;
    }

    /**
     * Nothing is computed here; setSecond has to be called afterwards so the second arrays hold
     * data.
     */
    public void setDrawSecond(boolean drawSecond) {
        this.drawSecond = drawSecond;
    }

    public void setDrawAdditional(boolean drawAdditional) {
        this.drawAdditional = drawAdditional;
        // Recalculates because the average switches between the three-cycle and the seven-cycle
        // mean.
        calculateCycles(days, days2);
    }

    public boolean isDrawAdditional() {
        return drawAdditional;
    }

    public boolean isDrawAverage() {
        return drawAverage;
    }

    /**
     * Flips between sine and asymmetrical and recomputes everything, descriptions included.
     * setTextFields and setDetailViewTextFields must have run first, because both text passes
     * follow. The new mode is not written back to preferences here.
     */
    public void switchMode() {
        mode = mode == Enums.BioMode.sine ? Enums.BioMode.asymmetrical : Enums.BioMode.sine;
        setBioRhythmValues(context, birth, today, background, true);
        if (isDrawSecond())
            setSecond(birth2);
        setTextFieldValues();
        setDetailViewTextFieldValues();
    }

    public Enums.BioMode getMode() {
        return mode;
    }

    /**
     * Returns the array itself, so changes made by a caller show up in later draws.
     */
    public int[] getColorsHex() {
        return colorsHex;
    }

    public boolean isDrawSecond() {
        return drawSecond;
    }

    public int getMoonBackground() {
        return background;
    }

    public boolean isDetailMode() {
        return detailMode;
    }

    public void setDetailMode(boolean detailMode) {
        this.detailMode = detailMode;
    }

    /**
     * Reduces x to its phase t in [0, 23) days via floor, which also handles negative day counts:
     * x = -2 gives xx ≈ -0.087, floor -1 and t = 21. Four parabolas build the curve: a positive
     * arch below 10.6, a steep drop from 10.6 to 11.5, a negative arch from 11.5 to 22.1 and a
     * steep rise up to 23. Exact boundaries such as 0 and 11.5 give 0. For example, t = 5 gives
     * 18.667·5 − 0.87·25 ≈ 71.6, and t = 10.5 gives about 100.1 before clamping.
     */
    private float calcAsymmetricBodyValue(float x) {
        float v;
        double xx = (x) / bodyWaveLng;
        float t = (float) (xx - Math.floor(xx));
        t *= bodyWaveLng;

        if (t > 0 && t < 11.5 - 0.9)
            v = (float) (18.667 * t - 0.87 * Math.pow(t, 2));
        else if (t > 11.5f && t < 23.0 - 0.9)
            v = (float) (0.87 * Math.pow(t, 2) - 38.6938 * t + 329.823);
        else if (t >= 10.5f && t < 11.5f)
            v = (float) (-60.571 * Math.pow(t, 2) + 1231.371 * t - 6150.771);
        else if (t >= 22f && t < 23f)
            v = (float) (60.571 * Math.pow(t, 2) - 2624.514 * t + 28322.114);
        else
            v = 0;

        return normalize(v);
    }

    /**
     * Same scheme with period 33: the arches split at 16.5, with steep pieces over the last 0.9
     * day of each half. For example, t = 8 gives 12.645·8 − 0.399·64 ≈ 75.6.
     */
    private float calcAsymmetricSpiritValue(float x) {
        float v;
        double xx = (x) / spiritWaveLng;
        float t = (float) (xx - Math.floor(xx));
        t *= spiritWaveLng;

        if (t > 0 && t < 16.5 - 0.9)
            v = (float) (12.645 * t - 0.399 * Math.pow(t, 2));
        else if (t > 16.5f && t < 33.0 - 0.9)
            v = (float) (0.399 * Math.pow(t, 2) - 25.831 * t + 317.431);
        else if (t >= 15.5f && t < 16.5f)
            v = (float) (-60.571 * Math.pow(t, 2) + 1837.085 * t - 13821.914);
        else if (t >= 32f && t < 33f)
            v = (float) (60.571 * Math.pow(t, 2) - 3835.942 * t + 60624.399);
        else
            v = 0;

        return normalize(v);
    }

    /**
     * Same scheme with period 28, split at 14. For example, t = 7 gives 15.076·7 − 0.568·49 ≈
     * 77.7.
     */
    private float calcAsymmetricSoulValue(float x) {
        float v;
        double xx = (x) / soulWaveLng;
        float t = (float) (xx - Math.floor(xx));
        t *= soulWaveLng;

        if (t > 0 && t < 14.0 - 0.9)
            v = (float) (15.076 * t - 0.568 * Math.pow(t, 2));
        else if (t > 14f && t < 28.0 - 0.9)
            v = (float) (0.568 * Math.pow(t, 2) - 30.982 * t + 322.414);
        else if (t >= 13f && t < 14f)
            v = (float) (-60.571 * Math.pow(t, 2) + 1534.228 * t - 9607.771);
        else if (t >= 27f && t < 28f)
            v = (float) (60.571 * Math.pow(t, 2) - 3230.228 * t + 42958.971);
        else
            v = 0;

        return normalize(v);
    }

    /**
     * Same scheme with period 53, split at 26.5. For example, t = 10 gives 7.686·10 − 0.147·100 ≈
     * 62.2.
     */
    private float calcAsymmetricMentalValue(float x) {
        float v;
        double xx = (x) / mentalWaveLng;
        float t = (float) (xx - Math.floor(xx));
        t *= mentalWaveLng;

        if (t > 0 && t < 26.5 - 0.9)
            v = (float) (7.686 * t - 0.147 * Math.pow(t, 2));
        else if (t > 26.5f && t < 53.0 - 0.9)
            v = (float) (0.147 * Math.pow(t, 2) - 15.51 * t + 307.363);
        else if (t >= 25.5f && t < 26.5f)
            v = (float) (-60.571 * Math.pow(t, 2) + 3048.514 * t - 38249.914);
        else if (t >= 52f && t < 53f)
            v = (float) (60.571 * Math.pow(t, 2) - 6258.799 * t + 161571.828);
        else
            v = 0;

        return normalize(v);
    }

    /**
     * Same scheme with period 38, split at 19. For example, t = 10 gives 10.888·10 − 0.296·100 ≈
     * 79.3.
     */
    private float calcAsymmetricIntuitionValue(float x) {
        float v;
        double xx = (x) / intuitionWaveLng;
        float t = (float) (xx - Math.floor(xx));
        t *= intuitionWaveLng;

        if (t > 0 && t < 19.0 - 0.9)
            v = (float) (10.888 * t - 0.296 * Math.pow(t, 2));
        else if (t > 19f && t < 38.0 - 0.9)
            v = (float) (0.296 * Math.pow(t, 2) - 22.148 * t + 313.851);
        else if (t >= 18f && t < 19f)
            v = (float) (-60.571 * Math.pow(t, 2) + 2139.942 * t - 18793.199);
        else if (t >= 37f && t < 38f)
            v = (float) (60.571 * Math.pow(t, 2) - 4441.657 * t + 81318.399);
        else
            v = 0;

        return normalize(v);
    }

    /**
     * Same scheme with period 43, split at 21.5. For example, t = 10 gives 9.56·10 − 0.228·100 =
     * 72.8.
     */
    private float calcAsymmetricEstheticValue(float x) {
        float v;
        double xx = (x) / estheticWaveLng;
        float t = (float) (xx - Math.floor(xx));
        t *= estheticWaveLng;

        if (t > 0 && t < 21.5 - 0.9)
            v = (float) (9.56 * t - 0.228 * Math.pow(t, 2));
        else if (t > 21.5f && t < 43.0 - 0.9)
            v = (float) (0.228 * Math.pow(t, 2) - 19.383 * t + 311.155);
        else if (t >= 20.5f && t < 21.5f)
            v = (float) (-60.571 * Math.pow(t, 2) + 2442.8 * t - 24521.528);
        else if (t >= 42f && t < 43f)
            v = (float) (60.571 * Math.pow(t, 2) - 5047.371 * t + 105040.971);
        else
            v = 0;

        return normalize(v);
    }

    /**
     * Same scheme with period 48, split at 24. For example, t = 10 gives 8.521·10 − 0.181·100 ≈
     * 67.1.
     */
    private float calcAsymmetricAwarenessValue(float x) {
        float v;
        double xx = (x) / awarenessWaveLng;
        float t = (float) (xx - Math.floor(xx));
        t *= awarenessWaveLng;

        if (t > 0 && t < 24.0 - 0.9)
            v = (float) (8.521 * t - 0.181 * Math.pow(t, 2));
        else if (t > 24f && t < 48.0 - 0.9)
            v = (float) (0.181 * Math.pow(t, 2) - 17.232 * t + 309.051);
        else if (t >= 23f && t < 24f)
            v = (float) (-60.571 * Math.pow(t, 2) + 2745.657 * t - 31007.199);
        else if (t >= 47f && t < 48f)
            v = (float) (60.571 * Math.pow(t, 2) - 5653.085 * t + 131792.114);
        else
            v = 0;

        return normalize(v);
    }

    /**
     * Clamps to -100..100 so that overshoots of the fitted parabolas stay inside the chart's
     * scale; 100.1 becomes 100.
     */
    private float normalize(float value) {
        if (value > 100)
            value = 100;
        if (value < -100)
            value = -100;
        return value;
    }

    /**
     * Returns the same Calendar that swipes change in place.
     */
    public Calendar getToday() {
        return today;
    }

    public int getBodyColor() {
        return colorsHex[BODY];
    }

    public int getSpiritColor() {
        return colorsHex[SPIRIT];
    }

    public int getSoulColor() {
        return colorsHex[SOUL];
    }

    /**
     * Touch is off by default, so the view ignores touches until enabled.
     */
    public void setTouchable(boolean touchable) {
        isTouchable = touchable;
    }
}
