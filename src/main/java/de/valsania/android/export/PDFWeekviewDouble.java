/*
 * Renders one month into a landscape PDF with two weeks side by side per page, each week as seven
 * cells in a two-column, four-row grid. The constructor switches the inherited page size to
 * landscape, then builds and saves the document at once. countDays finds the month's 1st, sets
 * startIndex there and returns the month length; createPDF then copies and pads the list so every
 * week is complete. drawWeek advances startIndex by seven per week, and createPDF adjusts it so
 * each page starts at the next unseen week.
 */
package de.valsania.android.export;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.monthview.CalendarDay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.joda.time.DateTime;

class PDFWeekviewDouble extends PDF {

    /**
     * Holds the caller's list until createPDF replaces it with a padded copy.
     */
    private ArrayList<CalendarDay> days;
    private final String activity;
    /**
     * Index of the next day to draw; countDays first sets it to the month's 1st.
     */
    private int startIndex;

    public PDFWeekviewDouble(Context context, ArrayList<CalendarDay> days, String activity) {
        super(context);

        this.days = days;
        this.activity = activity;

        // --- swap width and height for landscape mode
        DIN_HEIGHT = DIN_WIDTH;
        // Height takes the old width and width becomes 842. CENTER, RIGHT and FOOTER must be
        // recomputed after these two assignments.
        DIN_WIDTH = 842;
        CENTER = DIN_WIDTH / 2;
        RIGHT = DIN_WIDTH - BORDER;
        FOOTER = DIN_HEIGHT - 60;

        try {
            // An IOException is only printed, so construction returns normally.
            createPDF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createPDF() throws IOException {

        // --- create a new document
        PdfDocument document = new PdfDocument();

        // Example: a 31-day month gives 5 weeks and 3 pages, the last page holding a single week.
        int numOfDays  = countDays();
        int numOfWeeks = (int) Math.ceil((double) numOfDays / 7);
        int numOfPages = (int) Math.ceil((double) numOfDays / 14);
        // The weeks count from the 1st, so the last week reaches past the month: blank days fill it.
        days = new ArrayList<>(days);
        // Padding follows on from the last entry one day at a time, e.g. startIndex 3 with 5 weeks
        // needs 38 entries.
        while (days.size() < startIndex + numOfWeeks * 7)
            days.add(new CalendarDay(days.get(days.size() - 1).getToday().plusDays(1), context));

        String strDate;

        for (int i = 0; i < numOfPages; i++) {

            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(DIN_WIDTH, DIN_HEIGHT, i + 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();

            // The left header spans the entries at startIndex and startIndex+6.
            strDate = days.get(startIndex).getToday().toString("E, dd. MMM") + " - " +
                      days.get(startIndex+6).getToday().toString("E, dd. MMM");

            if (activity != null)
                strDate += activity;


            // These paint settings also serve the right-hand header below.
            paint.setStrokeWidth(1);
            paint.setTypeface(FONT_BOLD);
            paint.setTextSize(FONT_HEADER);
            paint.setColor(Color.BLACK);
            paint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(strDate, LEFT, 38, paint);

            // Counts the weeks still to draw: the right-hand week is drawn only while one is left.
            numOfWeeks--;

            if (numOfWeeks > 0) {
                // Headers come before any cell is drawn, so startIndex still points at the left
                // week, and the right week spans +7 to +13.
                strDate =  days.get(startIndex + 7).getToday().toString("E, dd. MMM") + " - " +
                           days.get(startIndex + 13).getToday().toString("E, dd. MMM");

                if (activity != null)
                    strDate += activity;

                canvas.drawText(strDate, CENTER + 20, 38, paint);

            }


            // The rules leave a 40-point gap around CENTER, matching the two drawWeek areas.
            drawSolidLine(paint, canvas, 1, Color.BLACK, LEFT, 43, CENTER - 20, 43);
            if (numOfWeeks > 0)
                drawSolidLine(paint, canvas, 1, Color.BLACK, CENTER + 20, 43, RIGHT, 43);

            // drawWeek moves startIndex on by 7.
            drawWeek(63, LEFT, CENTER- 20, canvas, paint);

            if (numOfWeeks > 0) {
                drawWeek(63, CENTER+20, RIGHT, canvas, paint);
                // After both weeks startIndex has moved 14; this decrement cancels the increment
                // below. Trace: 3, then 17 after both weeks, then 16, then 17.
                startIndex--;
                // Counts the right week as drawn. With 5 weeks the count goes 5→4→3, then 3→2→1,
                // then 1→0, so page 3 shows only the left week.
                numOfWeeks--;
            }

            drawFooter(paint, canvas);

            // On a one-week page this leaves startIndex one past the week, so startIndex-7 in the
            // save below lands on its second day.
            startIndex++;
            document.finishPage(page);
        }

        // write the document content
        file = saveFile(document, days.get(startIndex - 7).getToday().toString("MM-yyyy") + ".pdf");

    }

    /**
     * Fills the area from mTop to 40 points above FOOTER with seven cells, advancing startIndex
     * once per cell. Days 0–1 fill row 0, 2–3 row 1, 4–5 row 2, and day 6 sits alone at the left
     * of row 3.
     */
    private void drawWeek(int mTop, int dataLeft, int mRight, Canvas canvas, Paint paint) throws IOException {

        int dataWidth  = mRight - dataLeft;
        int dataHeight = FOOTER - 40 - mTop;

        int cellHeight = dataHeight /  4;
        int cellWidth = dataWidth / 2;

        int mCol = 0;
        int mBottom = mTop + cellHeight;

        for (int iDay = 0; iDay < 7; iDay ++) {
            CalendarDay day = days.get(startIndex);


            // The iDay > 0 check keeps day 0 in the first row.
            if (iDay > 0 && iDay % 2 == 0) {
                mCol = 0;
                mTop += cellHeight;
                mBottom = mTop + cellHeight;
            }

            int mLeft = dataLeft + (mCol*cellWidth);
            int mRightCalculated = mLeft + cellWidth;

            int mTextPadding = 9;
            int mTextY = mTop;

            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            // The frame is drawn before the blank check, so padding days still show an empty cell.
            canvas.drawRect(mLeft, mTop, mRightCalculated, mBottom, paint);

            // A blank day after the month keeps an empty cell.
            if (day.getSignImg1() == 0) {
                // Skipped cells must still advance the column and startIndex, or later days would
                // shift by one.
                mCol++;
                startIndex++;
                continue;
            }

            // --- print small letters
            paint.setTextAlign(Paint.Align.CENTER);
            mTextY += mTextPadding + 5;
            // The weekday comes from the entry's own date.
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, mLeft + 12, mTextY, day.getToday().toString("E").toUpperCase(Locale.getDefault()));

            // --- print moon -------------------------------- //

            drawBitmap(canvas, paint, getBitmapFromVectorDrawable(R.drawable.fullmoon), 80, 80, mLeft+25, mTextY-9);

            // --- overpaint with phase image
            if (day.getMoonPhaseImg() != 0) {
                drawBitmap(canvas, paint, getBitmapFromVectorDrawable(day.getMoonPhaseImg()), 80, 80, mLeft+25, mTextY-9);
            }

            // On a sign-change day the images shrink to 65 and move left so two signs fit.
            int signX = mLeft + (day.isSignChange() ? 20 : 24);
            int signY = mTextY + 23;
            int signW = (day.isSignChange() ? 65 : 75);

            int ratingX = (day.isSignChange() ? 14 : 17);
            int ratingY = mTextY + 14 + (day.isSignChange() ? 12 : 16);

            drawBitmap(canvas, paint, getBitmapFromVectorDrawable(day.getSignImg1()), signW, signW, signX + 2, signY - 9);

            // --- print rating
            if (day.getRating1() != Enums.RATING.None) {
                paint.setColor(day.getRating1().getColor(colorPrefs));
                canvas.drawRect(signX + 2, ratingY, signX + ratingX, ratingY + 2, paint);
            }

            // --- print second sign if sign change
            signX += 12;
            if (day.isSignChange()) {
                drawBitmap(canvas, paint, getBitmapFromVectorDrawable(day.getSignImg2()), signW, signW, signX + 2, signY - 9);

                // --- print rating
                if (day.getRating2() != Enums.RATING.None) {
                    paint.setColor(day.getRating2().getColor(colorPrefs));
                    canvas.drawRect(signX + 3, ratingY, signX + ratingX, ratingY + 2, paint);
                }
            }

            // --- write moon phase

            String strPeriode = day.getStrPhaseCurrent();
            DateTime periodStart = day.getDtMoonPhaseCurrent();

            // Only new and full moon get the exact time.
            if (day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon || day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon) {
                strPeriode += " " + periodStart.toString(STF);
            }

            paint.setTextAlign(Paint.Align.LEFT);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mLeft + 50, mTextY, strPeriode);

            // --- print numeric day
            mTextY += mTextPadding;

            paint.setTextAlign(Paint.Align.CENTER);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mLeft + 10, mTextY, day.getToday().toString("dd"));
            paint.setTextAlign(Paint.Align.LEFT);

            // --- if sign change print
            if (day.isSignChange()) {
                DateTime timeSignNext = day.getDtSignNext();
                // Wrapped to cellWidth-70 points, starting 7 points above the baseline.
                writeParagraph(canvas, FONT_REGULAR, 9, Color.BLACK, mLeft+50, mTextY-mTextPadding+2, cellWidth - 20 - 25 - 25, "in " + day.getStrSignNow() + "/" + day.getStrSignNext() + " " + context.getString(R.string.from) + " " + timeSignNext.toString(STF));

            } else
                writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mLeft+50, mTextY, "in "+day.getStrSignNow());


            // --- print retrograde -------------------------------------------------- //

            if (day.isRetrogradeMercury()) {
                // Only Mercury retrograde is marked, as a 25-point icon plus an abbreviation at
                // the cell's bottom left.
                drawBitmap(canvas, paint, getBitmapFromVectorDrawable(R.drawable.retrograde_mercury), 25, 25, mLeft + 5, mBottom - 17);
                writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mLeft + 23, mBottom - 17 + 11, context.getString(R.string.retrograde_mercury_abbrev));
            }

            // --- increase counter
            mCol++;
            startIndex++;
        }

    }

    /**
     * Returns the month length from Joda's dayOfMonth maximum, e.g. 29 for a leap-year February.
     * Without any 1st, the scan runs past the end and ArrayList.get throws
     * IndexOutOfBoundsException.
     */
    private int countDays() {

        int firstDayOfMonth = 0;

        while (days.get(firstDayOfMonth).getDateOfMonth() != 1) {
            firstDayOfMonth++;
        }

        startIndex = firstDayOfMonth;

        return days.get(firstDayOfMonth).getToday().dayOfMonth().getMaximumValue();
    }

}
