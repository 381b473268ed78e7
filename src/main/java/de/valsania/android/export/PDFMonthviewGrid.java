/*
 * Draws a month calendar grid of CalendarDay entries on one PDF page and saves it. The constructor
 * stores the list and an optional activity suffix, then builds the document at once. createPDF
 * writes a title from the eighth entry and weekday names from the first seven. It then walks the
 * list in order, seven cells to a row, drawing each cell's box and date. When the day has a sign
 * image, the cell also gets the moon phase, sign icons with rating bars, phase and sign text, and
 * retrograde planet symbols.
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

import org.joda.time.DateTime;

public class PDFMonthviewGrid extends PDF {

    /**
     * Entries in display order, seven to a row; at least eight are needed because the title reads
     * index 7.
     */
    private ArrayList<CalendarDay> days;
    /**
     * Optional suffix for the title; null leaves the title as the month and year only.
     */
    private final String activity;

    /**
     * Constructor
     * @param context Context
     * @param days all days of the given calendar list
     */
    public PDFMonthviewGrid(Context context, ArrayList<CalendarDay> days, String activity) {
        super(context);
        this.days = days;
        this.activity = activity;
        try {
            // Built and saved at construction time; an IOException is only printed, and this call
            // then does not assign the file field.
            createPDF();
        } catch (IOException e) {e.printStackTrace();}
    }

    /**
     * Creates the PDF
     * @throws IOException throws
     */
    private void createPDF() throws IOException {

        // Create doc
        PdfDocument document = new PdfDocument();
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(DIN_WIDTH, DIN_HEIGHT, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();

        // The eighth entry, the first cell of the second row, supplies the month used in the title
        // and the file name.
        CalendarDay referenceDay = days.get(7);

        String text = referenceDay.getToday().toString("MMMM yyyy");
        if(activity != null){
            // Appended with no separator, so any spacing must already be part of activity.
            text += activity;
        }

        int offset = drawHeader(text, canvas, paint, LEFT, 38);
        offset += 8 + 12;
        int signW = 75;
        int maxDays = days.size();
        // A list of the month alone (list mode) may end in a part week, which still takes a row.
        int maxWeeks = (maxDays + 6) / 7;
        int width = (RIGHT - LEFT) / 7;

        int centerX = LEFT + width / 2;

        paint.setTextAlign(Paint.Align.CENTER);
        // Weekday names come from the first seven entries, so the column headings follow the
        // list's order. With CENTER alignment, each name is centered on its column's middle at
        // centerX + width * i.
        for(int i = 0; i < 7; i++){
            CalendarDay day = days.get(i);
            DateTime today = day.getToday();
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, centerX + width * i, offset, today.toString("EEEE").toUpperCase());
        }

        // Alignment goes back to LEFT so that the cell texts start from their left x.
        paint.setTextAlign(Paint.Align.LEFT);
        int y = offset + 14;
        // The row height splits the space above FOOTER - 20 into one row per week.
        int height = (FOOTER - 20 - y) / maxWeeks;
        int bottomY = y + height;
        int x = 0;

        for(int i = 0; i < maxDays; i++){
            // x counts the column in the current row; after the seventh cell it wraps to column 0,
            // and y and bottomY step down one row.
            if(x == 7){y = y + height; bottomY = y + height; x = 0;}
            int leftX = LEFT + width * x;
            x++;

            // Draw box
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.GRAY);
            canvas.drawRect(leftX, y, leftX + width, bottomY, paint);

            CalendarDay day = days.get(i);
            paint.setTextAlign(Paint.Align.LEFT);
            int topY = y + 5;
            int additionalX = 5;
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, leftX + additionalX, topY + 9, String.valueOf(day.getDateOfMonth()));

            // Cells whose getSignImg1() is 0 get only the box and the date number.
            if(day.getSignImg1() != 0) {
                // Draw moon
                Bitmap moon = getBitmapFromVectorDrawable(R.drawable.fullmoon);
                // The moon disc sits at leftX + 20, with the phase image layered on top when there
                // is one; the signs follow at +40 and, on a sign change, at +60.
                drawBitmap(canvas, paint, moon, signW, signW, leftX + 20, topY);

                // Draw moon phase
                if(day.getMoonPhaseImg() != 0) {
                    moon = getBitmapFromVectorDrawable(day.getMoonPhaseImg());
                    drawBitmap(canvas, paint, moon, signW, signW, leftX + 20, topY);
                }

                // Draw sign
                Bitmap sign = getBitmapFromVectorDrawable(day.getSignImg1());
                drawBitmap(canvas, paint, sign, signW, signW, leftX + 20 + 20, topY);
                // A bar 18 wide and 3 tall under the first sign shows its rating in a color from
                // colorPrefs; RATING.None draws no bar.
                if (day.getRating1() != Enums.RATING.None) {
                    paint.setColor(day.getRating1().getColor(colorPrefs));
                    canvas.drawRect(leftX + 20 + 19, topY + 16, leftX + 20 + 19 + 18, topY + 16 + 3, paint);
                }
                if (day.isSignChange()) {
                    sign = getBitmapFromVectorDrawable(day.getSignImg2());
                    drawBitmap(canvas, paint, sign, signW, signW, leftX + 20 + 40, topY);
                    if (day.getRating2() != Enums.RATING.None) {
                        paint.setColor(day.getRating2().getColor(colorPrefs));
                        // The second bar runs from leftX + 59 to leftX + 75.
                        canvas.drawRect(leftX + 20 + 20 + 19, topY + 16, leftX + 20 + 19 + 36, topY + 16 + 3, paint);
                    }
                }

                int textY = y + 35;
                String textPhase = day.getStrPhaseCurrentShort();
                DateTime dt = day.getDtMoonPhaseCurrent();

                // The exact time of the phase is appended only on a new or full moon day.
                if (day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon || day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon) {
                    textPhase += " " + dt.toString(STF);
                }
                writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, leftX + additionalX, textY, textPhase);

                // On a sign change, both signs and the time of the change are written as a
                // paragraph wrapped to the cell width minus 10; otherwise one line names the
                // current sign.
                if (day.isSignChange()) {
                    dt = day.getDtSignNext();
                    writeParagraph(canvas, FONT_REGULAR, 9, Color.BLACK, leftX + additionalX, textY + 2, width - 10, "in " + day.getStrSignNow() + "/" + day.getStrSignNext() + " " + context.getString(R.string.from) +" "+ dt.toString(STF));
                } else {
                    writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, leftX + additionalX, textY + 10, "in " + day.getStrSignNow());
                }

                // Retrograde marks sit 6 points above the cell's bottom edge. The label shifts the
                // symbols 45 points right, and each symbol moves the next one by 15. For example,
                // with the label, Mercury and Venus shown, Mercury sits at leftX + 50 and Venus at
                // leftX + 65.
                int retroY = bottomY - 6;

                if(day.isRetrogradePlanet()){
                    writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, leftX + additionalX, retroY, context.getString(R.string.retrograde));
                    additionalX += 15 + 30;
                }

                if(day.isRetrogradeMercury()){
                    writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MERCURY.getColor(), leftX + additionalX, retroY, Constants.PLANETS.MERCURY.getSign());
                    additionalX += 15;
                }

                if(day.isRetrogradeVenus()){
                    writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.VENUS.getColor(), leftX + additionalX, retroY, Constants.PLANETS.VENUS.getSign());
                    additionalX += 15;
                }

                if(day.isRetrogradeMars()){
                    writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MARS.getColor(), leftX + additionalX, retroY, Constants.PLANETS.MARS.getSign());
                }
            }
        }

        // Footer
        drawFooter(paint, canvas);

        // finish the page
        document.finishPage(page);

        // Save document
        file = saveFile(document, referenceDay.getToday().toString("MM-MMMM-yyyy") + ".pdf");
    }
}
