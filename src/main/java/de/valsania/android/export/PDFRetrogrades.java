/*
 * Draws the retrograde periods of Mercury, Venus and Mars in three side-by-side columns on one PDF
 * page and saves it. Each planet's list mixes headline items and Retrograde entries, and
 * drawRetrogradePlanet renders one list per column. A column starts with the planet glyph and
 * name, then headlines with a light grey rule, then entries as a start line and a stop line with
 * icons. The year in the title and file name comes from the end date of the Mercury entry at index
 * 1.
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
import de.valsania.android.objects.DefaultItem;
import de.valsania.android.objects.Retrograde;

import java.io.IOException;
import java.util.ArrayList;

public class PDFRetrogrades extends PDF {

    private ArrayList<DefaultItem> mercury;
    private ArrayList<DefaultItem> venus;
    private ArrayList<DefaultItem> mars;

    public PDFRetrogrades(Context context, ArrayList<DefaultItem> mercury, ArrayList<DefaultItem> venus, ArrayList<DefaultItem> mars) {
        super(context);
        this.mercury = mercury;
        this.venus = venus;
        this.mars = mars;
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

        // Index 1 of mercury must be a Retrograde or the cast throws; its end year titles the page
        // and names the file.
        Retrograde r = (Retrograde) mercury.get(1);

        int posY = drawHeader(context.getString(R.string.info_retrograde_planets) + " " + r.getDtEndDate().toString("yyyy"), canvas, paint, LEFT,38);

        posY = posY + 38;
        // calculate column width
        int width = (RIGHT - LEFT) / 3 - 40;

        // Each column is a third of the width minus 40, with 40 between columns, so the three span
        // about RIGHT - LEFT - 40.
        int left = LEFT;
        int right = left + width;

        drawRetrogradePlanet(paint, canvas, Constants.PLANETS.MERCURY.getColor(), R.string.retrograde_mercury, Constants.PLANETS.MERCURY.getSign(), mercury, left, right, posY);

        left = right + 40;
        right = left + width;

        drawRetrogradePlanet(paint, canvas, Constants.PLANETS.VENUS.getColor(), R.string.retrograde_venus, Constants.PLANETS.VENUS.getSign(), venus, left, right, posY);

        left = right + 40;
        right = left + width;

        drawRetrogradePlanet(paint, canvas, Constants.PLANETS.MARS.getColor(), R.string.retrograde_mars, Constants.PLANETS.MARS.getSign(), mars, left, right, posY);

        drawFooter(paint, canvas);

        document.finishPage(page);

        file = saveFile(document, context.getString(R.string.info_retrograde_planets) + " " + r.getDtEndDate().toString("yyyy") + ".pdf");

    }

    /**
     * posY is reused as the entry cursor, while headerY tracks headlines separately, so a
     * headline's position never depends on how many entries came before it.
     */
    private void drawRetrogradePlanet(Paint paint, Canvas canvas, int color, int planet, String sign, ArrayList<DefaultItem> items, int left, int right, int posY) throws IOException {
        writeTextLine(paint, canvas, ASTRO_FONT, 13, color, left, posY, sign);
        writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.BLACK, left + 15, posY, context.getString(planet));
        Retrograde r;
        int count = 0;
        // The first headline is 26 below the planet name; count is 0 until an entry is drawn, so
        // that headline is not shifted.
        int headerY = posY + 26;

        for (DefaultItem item : items) {

            if (item.getType() == DefaultItem.TYPE_HEADLINE) {
                // Each later headline is 60 below the previous one. Entries start 14 below their
                // headline and take 28 each, so two fit (the second's stop line ends at 53).
                if (count == 8)
                    headerY = headerY + 60;

                writeTextLine(paint, canvas, FONT_BOLD, 9, Color.BLACK, left, headerY, item.getTitle());
                int top = headerY + 5;
                drawSolidLine(paint, canvas, 1, Color.LTGRAY, left, top, right, top);
                posY = top + 9;
                continue;
            }

            r = (Retrograde) item;

            Bitmap vector = getBitmapFromVectorDrawable(R.drawable.ic_start);
            // Icons are drawn 8 above the text baseline so they line up with the 9-point text
            // beside them.
            drawBitmap(canvas, paint, vector, 14, 14, left, posY - 8);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, left + 20, posY, r.getStartDate());

            posY = posY + 11;

            vector = getBitmapFromVectorDrawable(R.drawable.ic_stop);
            drawBitmap(canvas, paint, vector,14, 14, left, posY - 8);
            paint.setTextAlign(Paint.Align.LEFT);
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, left + 20, posY, r.getEndDate());
            posY = posY + 17;
            // marks that entries were drawn, so the next title is moved down
            count = 8;
        }
    }
}
