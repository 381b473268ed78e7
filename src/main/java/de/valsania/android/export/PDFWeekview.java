/*
 * Renders a list of calendar days into a portrait PDF, one page per block of seven days, and keeps
 * the saved result in the inherited file field. The constructor copies the list and builds the
 * whole document at once. countDays must run first, because it sets firstDate and lastDate and
 * pads the list to a multiple of seven. Each page gets a date-range header, a small week-of-year
 * table in the top-left slot, seven day cells with moon, sign, rating and retrograde marks, and a
 * footer. startIndex is shared state: every drawn cell advances it, drawWeekOfYear reads it to
 * shade the current week, and the file name uses the month and year of the last page's first day.
 */
package de.valsania.android.export;

import android.content.Context;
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

public class PDFWeekview extends PDF {

    /**
     * Working copy of the days; after countDays its size is a multiple of seven, and page i covers
     * entries 7*i to 7*i+6.
     */
    private ArrayList<CalendarDay> days;
    /**
     * Index of the next day to draw; it is never reset, so it equals 7*i at the start of page i.
     */
    private int startIndex = 0;
    /**
     * Both are set by countDays and must not be read before it. firstDate is the configured week
     * start on or before the 1st of the month, and lastDate is the last padded day.
     */
    private DateTime firstDate, lastDate;

    /**
     * Appended to every header right after the end date, with no separator; null leaves the bare
     * range.
     */
    private final String activity;


    public PDFWeekview(Context context, ArrayList<CalendarDay> days, String activity) {
        super(context);

        // countDays pads the list: a copy keeps the month view's own list as it is.
        this.days = new ArrayList<>(days);
        this.activity = activity;

        // An IOException while building or saving is only printed, so the constructor returns
        // normally either way.
        try {
            createPDF();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void createPDF() throws IOException {

        // Four rows share the height between the header baseline at 38 and 40 points above the
        // footer; if FOOTER were 782, each row would be (782-40-38)/4 = 176.
        int cellBodyHeight = (FOOTER - 40 - 38) / 4;
        // Two columns give eight slots per page: the week table takes the top-left one and the
        // seven days fill the rest.
        int cellWidth      = (RIGHT - LEFT) / 2;


        PdfDocument document = new PdfDocument();
        boolean firstPage = true;

        // Must come before the loop, since it fixes firstDate, lastDate and the padded size that
        // sets the page count.
        int numOfDays = countDays();

        // The division is exact because of the padding, e.g. 35 entries give 5 pages.
        for (int i = 0; i < (numOfDays/7); i++) {
            PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(DIN_WIDTH, DIN_HEIGHT, i + 1).create();
            PdfDocument.Page page = document.startPage(pageInfo);
            Canvas canvas = page.getCanvas();
            Paint paint = new Paint();

            CalendarDay day = days.get(startIndex);
            String strDate;
            DateTime dtDate;

            // On the first page of a list that does not begin on the 1st, the header start and the
            // printed dates both begin at firstDate instead of the entry's own date. dtDate then
            // supplies each cell's weekday and day number.
            if (firstPage && days.get(0).getDateOfMonth() != 1) {
                strDate = firstDate.toString("E, dd. MMM yy") + " - ";
                dtDate = firstDate;
            } else {
                strDate = day.getToday().toString("E, dd. MMM yy") + " - ";
                dtDate = day.getToday();
            }

            firstPage = false;

            // On the last page, when the final entry falls before the 28th (a padded day of the
            // next month), the range ends at lastDate with a four-digit year. Otherwise it ends at
            // the page's seventh entry, index (i+1)*7-1, e.g. 13 on the second page.
            if (i == (numOfDays/7)-1 && days.get(days.size()-1).getDateOfMonth() < 28) {
                strDate += lastDate.toString("E, dd. MMM yyyy");
            } else {
                strDate += days.get((i + 1) * 7 - 1).getToday().toString("E, dd. MMM yy");
            }

            if (activity != null)
                strDate += activity;

            // drawHeader returns the y below the header; the grid starts 20 points lower, and
            // mBottom is one row below that.
            int mTop = drawHeader(strDate, canvas, paint, LEFT, 38);
            // Column 1 puts the first day in the top-right slot, since the top-left one holds the
            // week table.
            int mCol = 1;
            int mBottom = (mTop += 20) + cellBodyHeight;

            // draw week of year
            drawWeekOfYear(paint, canvas, cellWidth / 2, mTop, days.get(startIndex));

            // Traced: day 1 goes to the right of row 0, days 2–3 to row 1, 4–5 to row 2, and 6–7
            // to row 3, each pair left then right.
            for (int iDay = 1; iDay <= 7; iDay++) {
                day = days.get(startIndex);

                // mCol is 2 here after the previous increment, so each even day must reset it and
                // open a new row.
                if ((iDay % 2) == 0) {
                    mCol = 0;
                    mTop += cellBodyHeight;
                    mBottom = mTop + cellBodyHeight;
                }

                int mLeft = LEFT + (mCol * cellWidth);
                int mTextPadding = 9;
                int mTextY = mTop;

                paint.setColor(Color.GRAY);
                paint.setStyle(Paint.Style.STROKE);
                canvas.drawRect(mLeft, mTop, mLeft + cellWidth, mBottom, paint);

                // --- print small letters
                paint.setTextAlign(Paint.Align.CENTER);
                mTextY += mTextPadding + 5;
                // The weekday comes from dtDate, not from the entry, upper-cased in the default
                // locale.
                writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, mLeft + 12, mTextY, dtDate.toString("E").toUpperCase(Locale.getDefault()));

                // --- print moon if day has moon image -------------------------------- //

                if (day.getSignImg1() != 0) {
                    // --- draw full moon
                    drawBitmap(canvas, paint, getBitmapFromVectorDrawable(R.drawable.fullmoon), 80, 80, mLeft + 25, mTextY - 9);

                    // --- overpaint with phase image
                    if (day.getMoonPhaseImg() != 0) {
                        // Drawn over the full-moon image at the same position and size.
                        drawBitmap(canvas, paint, getBitmapFromVectorDrawable(day.getMoonPhaseImg()), 80, 80, mLeft + 25, mTextY - 9);
                    }

                    // On a sign-change day the sign images shrink from 75 to 65 and start 4 points
                    // further left, and the rating bars shorten, so two signs fit side by side.
                    int signX = mLeft + (day.isSignChange() ? 20 : 24);
                    int signY = mTextY + 23;
                    int signW = (day.isSignChange() ? 65 : 75);

                    int ratingX = (day.isSignChange() ? 14 : 17);
                    int ratingY = mTextY + 14 + (day.isSignChange() ? 12 : 16);

                    drawBitmap(canvas, paint, getBitmapFromVectorDrawable(day.getSignImg1()), signW, signW, signX + 2, signY - 9);

                    // --- print rating
                    if (day.getRating1() != Enums.RATING.None) {
                        paint.setColor(day.getRating1().getColor(colorPrefs));
                        // A rating is a 2-point bar just below the sign image, coloured by the
                        // rating through colorPrefs.
                        canvas.drawRect(signX + 2, ratingY, signX + ratingX, ratingY+2, paint);
                    }

                    // --- print second sign if sign change
                    signX += 12;
                    // The second sign sits 12 points right of the first and shares its size and
                    // rating row.
                    if (day.isSignChange()) {
                        drawBitmap(canvas, paint, getBitmapFromVectorDrawable(day.getSignImg2()), signW, signW, signX + 2, signY - 9);

                        // --- print rating
                        if (day.getRating2() != Enums.RATING.None) {
                            paint.setColor(day.getRating2().getColor(colorPrefs));
                            canvas.drawRect(signX + 3, ratingY, signX + ratingX, ratingY+2, paint);
                        }
                    }

                    // --- write moon phase

                    String strPeriode = day.getStrPhaseCurrent();
                    DateTime periodStart = day.getDtMoonPhaseCurrent();

                    // Only new and full moon get the exact time, formatted with STF.
                    if (day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Newmoon || day.getMoonPhaseNow() == Enums.MoonPhaseComplete.Fullmoon) {
                        strPeriode += " " + periodStart.toString(STF);
                    }


                    paint.setTextAlign(Paint.Align.LEFT);
                    // Phase text shares the weekday's baseline, 50 points into the cell.
                    writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mLeft + 50, mTextY, strPeriode);

                }

                // --- print numeric day
                mTextY += mTextPadding;

                paint.setTextAlign(Paint.Align.CENTER);
                writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mLeft + 10, mTextY, dtDate.toString("dd"));
                // Advancing dtDate keeps it in step with startIndex, so the next cell shows the
                // following date.
                dtDate = dtDate.plusDays(1);

                // draw sign text
                if (day.getSignImg1() != 0) {
                    paint.setTextAlign(Paint.Align.LEFT);

                    // --- if sign change print
                    if (day.isSignChange()) {
                        DateTime timeSignNext = day.getDtSignNext();

                        // The combined sign text is wrapped to cellWidth-70 points and starts 7
                        // points above the current baseline.
                        writeParagraph(canvas, FONT_REGULAR, 9, Color.BLACK, mLeft+50, mTextY-9+2, cellWidth - 20 - 25 - 25, "in " + day.getStrSignNow() + "/" + day.getStrSignNext() + " " + context.getString(R.string.from) + " " + timeSignNext.toString(STF));
                    } else
                        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mLeft+50, mTextY, "in "+day.getStrSignNow());


                    // --- print retrograde -------------------------------------------------- //

                    mTextY = mBottom - 12;

                    // Retrograde marks run left to right, 12 points above the cell bottom: the
                    // label takes 45 points, and each planet glyph takes 15.
                    int mTextX = mLeft + 5;

                    // mTextPadding is reused as the horizontal step between glyphs.
                    mTextPadding = 15;

                    if (day.isRetrogradePlanet()) {
                        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, mTextX, mTextY, context.getString(R.string.retrograde));
                        mTextX += 45;
                    }

                    if (day.isRetrogradeMercury()) {
                        writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MERCURY.getColor(), mTextX, mTextY, Constants.PLANETS.MERCURY.getSign());
                        mTextX += mTextPadding;
                    }

                    if (day.isRetrogradeVenus()) {
                        writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.VENUS.getColor(), mTextX, mTextY, Constants.PLANETS.VENUS.getSign());
                        mTextX += mTextPadding;
                    }

                    if (day.isRetrogradeMars()) {
                        writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MARS.getColor(), mTextX, mTextY, Constants.PLANETS.MARS.getSign());
                    }
                }

                // Both advance for every cell, with or without moon data, so startIndex ends the
                // page at the next page's first entry.
                mCol++;
                startIndex++;
            }


            drawFooter(paint, canvas);
            // PdfDocument allows only one open page, so each page is finished before the next
            // starts.
            document.finishPage(page);
        }


        // write the document content
        file = saveFile(document, days.get(startIndex - 7).getToday().toString("MM-yyyy") + ".pdf");
    }


    /**
     * Draws a mini month table of eight columns, each mWidth/8 wide (e.g. 128 gives 16). The first
     * column holds week numbers and the other seven hold day numbers, one row per seven days from
     * firstDate through lastDate.
     */
    private void drawWeekOfYear(Paint paint, Canvas canvas, int mWidth, int mTop, CalendarDay firstCalDay) throws IOException {

        int weekW = mWidth / 8;

        int dataX;
        int dataY = mTop;

        int rowHeight = 13;

        drawSolidLine(paint, canvas, 1, Color.BLACK, LEFT, mTop + 3, LEFT + mWidth, mTop + 3);

        int weekOfYear;
        // dtLastDay is one day past lastDate, so the isBefore test still includes lastDate.
        DateTime dtDate = new DateTime(firstDate);
        DateTime dtLastDay = new DateTime(lastDate).plusDays(1);


        boolean insertWeekOfYear = true;

        int iDay = 0;

        int iRows = 0;
        // Every seventh day closes a row, moves down by rowHeight and draws a grey rule.
        while (dtDate.isBefore(dtLastDay)) {
            if (iDay == 7) {
                iRows++;
                mTop = dataY + rowHeight * iRows;

                drawSolidLine(paint, canvas, 1, Color.GRAY, LEFT, mTop + 3, LEFT + mWidth, mTop + 3);

                iDay = 0;
                insertWeekOfYear = true;
            }
            // Day numbers are drawn one column further right, at dataX + weekW, which leaves
            // column 0 for the week number.
            dataX = LEFT + (iDay * weekW);

            // Only the first row also prints weekday abbreviations, above its numbers.
            if (iRows == 0)
                writeTextLine(paint, canvas, FONT_REGULAR, 8, Color.GRAY, dataX + weekW, mTop, dtDate.toString("E"));

            // Done once per row, on its first day.
            if (insertWeekOfYear) {
                int thisWeek               = dtDate.getWeekOfWeekyear();
                int pageWeek               = days.get(startIndex).getToday().getWeekOfWeekyear();
                // The row whose week number matches the page's first day is shaded light grey to
                // the table's right edge.
                if (thisWeek == pageWeek) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.parseColor("#eeeeee"));
                    canvas.drawRect(dataX, mTop + 3, LEFT + mWidth, mTop + 2 + rowHeight, paint);
                }

                paint.setStyle(Paint.Style.STROKE);
                weekOfYear = dtDate.getWeekOfWeekyear();
                writeTextLine(paint, canvas, FONT_REGULAR, 8, Color.GRAY, dataX, mTop + rowHeight, String.valueOf(weekOfYear));
                insertWeekOfYear = false;
            }

            paint.setStyle(Paint.Style.STROKE);

            paint.setTextAlign(Paint.Align.CENTER);
            // Centred day number; alignment then returns to left for the other text.
            writeTextLine(paint, canvas, FONT_REGULAR, 8, Color.BLACK, dataX + weekW + (weekW / 2), mTop + rowHeight, dtDate.toString("d"));
            paint.setTextAlign(Paint.Align.LEFT);
            dtDate = dtDate.plusDays(1);
            iDay++;
        }

    }

    /**
     * Pads the list with following days until its size is a multiple of seven and returns that
     * size. Example: 33 entries leave a rest of 5, so 2 days are appended, giving 35.
     */
    private int countDays() {

        // --- get start and end date
        int firstDayOfWeek = sharedPreferences.getInt("start_of_week", 0);
        // The preference is an index into Enums.WeekDay, mapped to a calendar day-of-week value;
        // an index outside the enum throws ArrayIndexOutOfBoundsException.
        int defaultFirstDayOfWeek = Enums.WeekDay.values()[firstDayOfWeek].getCalDay();

        // The eighth entry is taken as lying in the exported month, so the list needs at least
        // eight entries.
        firstDate = new DateTime(days.get(7).getToday());
        firstDate = firstDate.withDayOfMonth(1);

        // --- set first date according to start config
        if (days.get(0).getDateOfMonth() != 1) {
            // Steps back at most six days, e.g. a Thursday 1st with weeks starting Monday goes
            // back three.
            while (firstDate.getDayOfWeek() != defaultFirstDayOfWeek) {
                firstDate = firstDate.minusDays(1);

                if (days.get(0).getDateOfMonth() == 1 && defaultFirstDayOfWeek != days.get(0).getToday().getDayOfWeek()) {
                    days.add(0, new CalendarDay(new DateTime(firstDate), context));
                }
            }
        }

        // lastDate starts at the last entry and moves with each padding day.
        lastDate = new DateTime(days.get(days.size() - 1).getToday());

        // --- fill days so that they correspond to the weeks ------------------------ //
        int iRest = days.size() % 7;

        if (iRest != 0) {
            for (int i = 0; i < (7 - iRest); i++) {
                lastDate = lastDate.plusDays(1);
                days.add(new CalendarDay(new DateTime(lastDate), context));
            }
        }

        return days.size();

    }

}
