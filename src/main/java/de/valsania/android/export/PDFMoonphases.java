/*
 * Draws a year of moon phases on one PDF page and saves it. The item list mixes headline items and
 * MoonPhase entries. Each headline opens a block in the next of three columns, and after the third
 * column the blocks move down one row. Each MoonPhase entry draws a moon image, the weekday, day
 * number, title and date text under the current headline. The page title and file name use the
 * year of the entry at index 1.
 */
package de.valsania.android.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import de.valsania.android.R;
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.MoonPhase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

public class PDFMoonphases extends PDF {

    private ArrayList<DefaultItem> moonPhases;

    public PDFMoonphases(Context context, ArrayList<DefaultItem> moonPhases) {
        super(context);
        this.moonPhases = moonPhases;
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

        // Index 1 must be a MoonPhase, otherwise the cast throws ClassCastException; its year
        // names the page and the file.
        MoonPhase first = (MoonPhase) moonPhases.get(1);

        int posY = drawHeader(context.getString(R.string.moon_phases) + " " + first.getDateTime().toString("yyyy"), canvas, paint, LEFT,38);

        posY = posY + 38;
        // calculate column width
        int width = (RIGHT - LEFT) / 3;

        // A fourth bound lets columns[column + 1] give the right edge of every column, with
        // DIN_WIDTH as the edge of the last one.
        int[] columns = new int[4];
        columns[0] = LEFT;
        columns[1] = LEFT + width;
        columns[2] = LEFT + width + width;
        columns[3] = DIN_WIDTH;
        int column = 0;
        // count stays 0 until an entry is drawn, so the first headline stays in the left column;
        // after that it is 7 for the rest of the loop.
        int count = 0;
        int itemY = posY;

        // fill columns with items
        for (DefaultItem defaultItem : moonPhases) {

            if (defaultItem.getType() == DefaultItem.TYPE_HEADLINE) {
                // Each headline after the first moves one column right; the fourth, seventh and
                // tenth wrap to the left column 175 lower, so 12 headlines form four rows of
                // three.
                if (count == 7) {
                    column++;
                    if (column == 3) {
                        posY += 175; // next row
                        column = 0; // start again with the left column
                    }
                }

                writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.BLACK, columns[column], posY, defaultItem.getTitle());

                int top = posY + 5;
                drawSolidLine(paint, canvas, 1, Color.BLACK, columns[column], top, columns[column + 1] - 20, top);
                // The first entry's baseline lies 18 below the headline; each entry then adds 28
                // (11 + 17), so five entries end at 158, within the 175-unit row.
                itemY = top + 13;

                continue;
            }

            MoonPhase m = (MoonPhase) defaultItem;
            // draw full moon background bitmap
            Bitmap vector = getBitmapFromVectorDrawable(R.drawable.fullmoon);
            int size = 80;
            // The full moon image is drawn as a backdrop; a nonzero icon id draws the phase on top
            // of it.
            drawBitmap(canvas, paint, vector, size, size, columns[column] + 30, itemY - 8);

            // draw moon phase
            if (m.getIcon() != 0) {
                vector = getBitmapFromVectorDrawable(m.getIcon());
                drawBitmap(canvas, paint, vector, size, size, columns[column] + 30, itemY - 8);
            }

            paint.setTextAlign(Paint.Align.CENTER);
            // Weekday and day number are centred in a narrow 10-unit slot at the column's left;
            // title and date text start 60 units in.
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, columns[column] + 10, itemY, m.getDateTime().toString("E").toUpperCase(Locale.getDefault()));
            paint.setTextAlign(Paint.Align.LEFT);

            writeTextLine(paint, canvas, FONT_BOLD, 9, Color.BLACK, columns[column] + 60, itemY, m.getTitle());

            int top = itemY + 11;

            paint.setTextAlign(Paint.Align.CENTER);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, columns[column] + 10, top, m.getDateTime().toString("d"));
            paint.setTextAlign(Paint.Align.LEFT);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, columns[column] + 60, top, m.getDateTimeStr());

            // marks that entries were drawn, so the next title moves to the next column
            count = 7;
            itemY = top + 17;
        }

        drawFooter(paint, canvas);

        document.finishPage(page);

        file = saveFile(document, context.getString(R.string.moon_phases) + "-" + first.getDateTime().toString("yyyy") + ".pdf");

    }

}
