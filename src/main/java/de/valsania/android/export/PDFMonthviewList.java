/*
 * Renders one month of CalendarDay entries as a single DIN_WIDTH by DIN_HEIGHT PDF page and saves
 * it. The constructor stores the day list and the optional activity text, then builds the page at
 * once. createPDF writes a header with the month title and finds the month's first day in the
 * list. It then draws one cell per day of that month, filling three columns top to bottom, and
 * finishes with the footer and the saved file.
 */
package de.valsania.android.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.monthview.CalendarDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

class PDFMonthviewList extends PDF {

    /**
     * May begin with days of the previous month and end with days of the next; only the days of
     * one month are drawn.
     */
    private ArrayList<CalendarDay> days;
    private final String activity;

    /**
     * The page is built and saved inside the constructor, so the file is ready once the object
     * exists; an IOException is only printed.
     */
    public PDFMonthviewList(Context context, ArrayList<CalendarDay> days, String activity) {
        super(context);
        this.days = days;
        this.activity = activity;
        try {
            createPDF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createPDF() throws IOException {

        PdfDocument document = new PdfDocument();

        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(DIN_WIDTH, DIN_HEIGHT, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();

        // d starts at the first entry but is replaced by each drawn day, so after the loop it
        // holds the month's last day, whose date names the saved file.
        CalendarDay d = days.get(0);
        // Index 7 falls in the shown month even when the list begins with days before the 1st or
        // ends with days of the next month. activity is appended with no separator.
        String month = days.get(7).getToday().toString("MMMM yyyy");
        if (activity != null)
            month = month + activity;
        // The returned y marks the bottom of the header and becomes the base for the top of the
        // day grid.
        int posY = drawHeader(month, canvas, paint, LEFT, 38);

        // pos indexes days; the scan below expects a day dated the 1st, otherwise get throws
        // IndexOutOfBoundsException.
        int pos = 0;

        // skip leading days until the first day of the month
        while (days.get(pos).getDateOfMonth() != 1)
            pos++;

        // Joda's maximum day-of-month for that date gives the month length, e.g. 29 for February
        // 2024, so exactly that many cells are drawn.
        int limit = days.get(pos).getToday().dayOfMonth().getMaximumValue();

        // calculate screen split in 3 columns
        int rows = (int) Math.ceil((float) limit / 3);
        // rows is ceil(limit / 3): 31 days give 11 rows, so the columns hold 11, 11 and 9 days; 28
        // days give 10, 10 and 8.
        int width = (RIGHT - LEFT) / 3;
        int start = posY + 14;
        // The space from the grid top to 20 above FOOTER is shared evenly, so every row has the
        // same height whatever the month length.
        int height = (FOOTER - 20 - start) / rows;
        int columnLeft = LEFT;
        // Each column stops 20 short of the next to leave a gap between them.
        int columnRight = LEFT + width - 20;

        // fill columns with items
        int count = 0;
        // The loop stops after limit cells, so next-month days at the end of the list are never
        // read; days must hold at least pos + limit entries.
        int drawn = 0;
        posY = start;

        while (drawn < limit) {
            // After rows cells the next column starts back at the grid top.
            if (count == rows) {
                columnLeft = columnLeft + width;
                columnRight = columnLeft + width - 20;
                posY = start;
                count = 0;
            }

            // textTop is the bottom of the cell; the separator and the retrograde line are placed
            // relative to it.
            int textTop = posY + height;

            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            drawSolidLine(paint, canvas, 1, Color.GRAY, columnLeft, textTop, columnRight, textTop);

            d = days.get(pos);

            int padding = 10;
            paint.setTextAlign(Paint.Align.CENTER);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, columnLeft + padding, posY + 9 + 5, d.getToday().toString("E").toUpperCase(Locale.getDefault()));

            int padding2 = 25;

            // The full moon image is always drawn first as a backdrop; a phase image, when its id
            // is not 0, is drawn over it at the same spot.
            Bitmap vector = getBitmapFromVectorDrawable(R.drawable.fullmoon);
            int size = 80;
            drawBitmap(canvas, paint, vector, size, size, columnLeft + padding2, posY + 5 + 2);
            int moon = d.getMoonPhaseImg();
            if (moon != 0 ) {
                vector = getBitmapFromVectorDrawable(moon);
                drawBitmap(canvas, paint, vector, size, size, columnLeft + padding2, posY + 5 + 2);
            }

            String phase_now = d.getStrPhaseCurrent();
            DateTime nextMoonPhase = d.getDtMoonPhaseCurrent();
            // Only for new moon and full moon is the exact time of that phase appended to the
            // phase text.
            if (d.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon || d.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon) {
                phase_now = phase_now + " " + nextMoonPhase.toString(STF);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, columnLeft + padding2 + padding2, posY + 9 + 5, phase_now);
            int posX = columnLeft + padding;
            paint.setTextAlign(Paint.Align.CENTER);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, posX, posY + 9 + 9 + 5, d.getToday().toString("dd"));
            paint.setTextAlign(Paint.Align.LEFT);

            posX = columnLeft + padding2 + padding2;
            // On a sign change both signs and the change time may need two lines, so a wrapped
            // paragraph starts 7 higher and is limited to the text width of the column.
            if (d.isSignChange()) {
                DateTime date = d.getDtSignNext();
                writeParagraph(canvas, FONT_REGULAR, 9, Color.BLACK, posX, posY + 9 + 9 + 5 - 9 + 2, width - 20 - padding2 - padding2,"in " + d.getStrSignNow() + "/" + d.getStrSignNext() + " " + context.getString(R.string.from) + " " + date.toString(STF));

            } else {
                writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, posX, posY + 9 + 9 + 5, "in " + d.getStrSignNow());
            }

            // With two sign icons each is drawn smaller (65 instead of 75) and their rating bars
            // shorter and higher, so both fit side by side.
            int signPadding = d.isSignChange() ? 20 : 24;
            posX = columnLeft + signPadding;
            int signSize = d.isSignChange() ? 65 : 75;
            int signTop = posY + 28;
            int ratingEnd = d.isSignChange() ? 14 : 17;
            int ratingY = d.isSignChange() ? signTop + 12 : signTop + 16;

            vector = getBitmapFromVectorDrawable(d.getSignImg1());
            drawBitmap(canvas, paint, vector, signSize, signSize, posX + 2, signTop);
            // A rating other than None is shown as a 2-unit-high bar under the icon, coloured from
            // colorPrefs.
            if (d.getRating1() != Enums.RATING.None) {
                paint.setColor(d.getRating1().getColor(colorPrefs));
                canvas.drawRect(posX + 2, ratingY, posX + ratingEnd, ratingY + 2, paint);
            }

            posX = posX + 12;
            if (d.isSignChange()) {
                vector = getBitmapFromVectorDrawable(d.getSignImg2());
                drawBitmap(canvas, paint, vector, signSize, signSize, posX + 2, signTop);

                if (d.getRating2() != Enums.RATING.None) {
                    paint.setColor(d.getRating2().getColor(colorPrefs));
                    canvas.drawRect(posX + 3, ratingY, posX + ratingEnd, ratingY + 2, paint);
                }
            }

            // The retrograde row sits 6 above the cell's bottom line; the label takes 45 units and
            // each planet glyph 15.
            posX = columnLeft + 5;
            int retroY = textTop - 6;
            if (d.isRetrogradePlanet()) {
                writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, posX, retroY, context.getString(R.string.retrograde));
                posX = posX + 45;
            }

            if (d.isRetrogradeMercury()) {
                writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MERCURY.getColor(), posX, retroY, Constants.PLANETS.MERCURY.getSign());
                posX = posX + 15;
            }
            if (d.isRetrogradeVenus()) {
                writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.VENUS.getColor(), posX, retroY, Constants.PLANETS.VENUS.getSign());
                posX = posX + 15;
            }
            if (d.isRetrogradeMars())
                writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MARS.getColor(), posX, retroY, Constants.PLANETS.MARS.getSign());

            count++;
            posY = posY + height;
            pos++;
            drawn++;
        }

        drawFooter(paint, canvas);

        document.finishPage(page);

        file = saveFile(document, d.getToday().toString("MM-MMMM-yyyy") +".pdf");
    }
}
