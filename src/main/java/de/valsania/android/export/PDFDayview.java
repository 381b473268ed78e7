/*
 * Renders one day's lunar data onto a single page of DIN_WIDTH by DIN_HEIGHT and saves it as a PDF
 * file. The constructor stores the Day and its date, then at once runs createPDF. createPDF draws
 * from top to bottom by moving a running y value, offset, through several sections: the header,
 * the current phase and sign, the next phase, the next sign and the void-of-course span, the day
 * properties, and body and soul beside a second column of rise and set times. A retrograde block
 * then sits at a fixed height above the footer. The drawing helpers, the layout constants, context
 * and the file field come from the PDF superclass.
 */
package de.valsania.android.export;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;

import androidx.core.text.HtmlCompat;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;
import de.valsania.android.calculations.Functions;
import de.valsania.android.objects.Day;

import java.io.IOException;

import org.joda.time.DateTime;

public class PDFDayview extends PDF{

    /**
     * Supplies every text, date and image resource drawn on the page.
     */
    private final Day day;
    /**
     * Date taken from day.getToday(); it formats the header and the file name.
     */
    private final DateTime today;

    /**
     * Constructor
     * @param context Context
     * @param day Day
     */
    public PDFDayview(Context context, Day day){
        super(context);

        this.day = day;
        today = day.getToday();
        try {
            // The whole document is built and saved inside the constructor. On an IOException only
            // the stack trace is printed, and this call does not assign the file field.
            createPDF();
        } catch (IOException e) {e.printStackTrace();}
    }

    /**
     * Creates the PDF
     * @throws IOException
     */
    private void createPDF() throws IOException {

        // Set positions
        int colCenterLeftEnd = DIN_WIDTH / 2 - 120;
        // colCenterLeftEnd fills the writeParagraph slot where the month grid passes a cell width,
        // so it acts as a wrap width of DIN_WIDTH/2 - 120 and not as an x position.
        // colCenterLeftStart places the right-column icons, and colCenterRightEnd places the
        // right-column text 80 points further right.
        int colCenterLeftStart = DIN_WIDTH / 2 + 20;
        int colCenterRightEnd = DIN_WIDTH / 2 + 100;

        // Create doc
        PdfDocument document = new PdfDocument();
        // One page of DIN_WIDTH by DIN_HEIGHT with page number 1; everything below draws on this
        // page's canvas.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(DIN_WIDTH, DIN_HEIGHT, 1).create();
        PdfDocument.Page page = document.startPage(pageInfo);
        Canvas canvas = page.getCanvas();
        Paint paint = new Paint();

        // drawHeader returns the y position after the header, which starts the running offset that
        // each section below moves forward.
        int offset = drawHeader(today.toString(SDF), canvas, paint, LEFT, 38);

        offset += 38;
        // Draw moon and info text
        writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.BLACK, 100, offset, day.getStrPhaseCurrent() + " in " + day.getStrSignNow() +" - "+ context.getString(day.geteSignNow().getAscStr()));
        // The full moon disc is drawn first, and the phase image from getMoonImages()[2] is drawn
        // over it at the same spot and size, so the two layer into one moon icon.
        Bitmap moon = getBitmapFromVectorDrawable(R.drawable.fullmoon);
        drawBitmap(canvas, paint, moon, 130, 130, 25, offset);
        moon = getBitmapFromVectorDrawable(day.getMoonImages()[2]);
        drawBitmap(canvas, paint, moon, 130, 130, 25, offset);
        offset += 14;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, 100, offset, context.getString(R.string.inSign, day.getDtSignNow().toString(SDTF)));
        Bitmap sign = getBitmapFromVectorDrawable(day.geteSignNow().getSignImg());
        // The sign icon sits 10 points lower than the date line it goes with.
        drawBitmap(canvas, paint, sign, 130, 130, 40, offset + 10);
        offset += 20;
        writeParagraph(canvas, FONT_REGULAR, 8, Color.BLACK, 100, offset, colCenterLeftEnd, day.getTxtPhaseNow());

        int moonImgNext;
        // The icon in the phase column is always a full or a new moon. On an exact full or new
        // moon day, that phase's own drawable is used; otherwise the drawable of the next main
        // phase is used. For example, when the current phase is neither and getPhaseNext returns
        // fullmoon, the full moon drawable is shown.
        Enums.MoonPhase phaseNext = Functions.getPhaseNext(day.geteMoonPhaseNow());
        if(phaseNext == Enums.MoonPhase.fullmoon) moonImgNext = R.drawable.fullmoon;
        else moonImgNext = R.drawable.newmoon;

        int moonImgCurrent;
        if(day.geteMoonPhaseNow() == Enums.MoonPhase.fullmoon ||
           day.geteMoonPhaseNow() == Enums.MoonPhase.newmoon){
            if(day.geteMoonPhaseNow()== Enums.MoonPhase.fullmoon)
                moonImgCurrent = R.drawable.fullmoon;
            else
                moonImgCurrent = R.drawable.newmoon;
        }
        else{
            moonImgCurrent = moonImgNext;
        }

        // Draw current moon phase
        moon = getBitmapFromVectorDrawable(R.drawable.fullmoon);
        // Same layering as above, at the right column and at size 100.
        drawBitmap(canvas, paint, moon, 100, 100, colCenterLeftStart + 23, offset);
        moon = getBitmapFromVectorDrawable(moonImgCurrent);
        drawBitmap(canvas, paint, moon, 100, 100, colCenterLeftStart + 23, offset);

        // Draw next moon
        offset += 9;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset, day.getPhaseNextExactStr());
        offset += 9;
        // The date line is drawn 5 points below offset, and the += 15 that follows leaves 10
        // points under it before the next-sign block.
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset + 5,  day.getDtMoonPhaseNext().toString(SDTF));
        offset += 15;

        // Draw next sign
        sign = getBitmapFromVectorDrawable(day.geteSignNext().getSignImg());
        drawBitmap(canvas, paint, sign, 105, 105, colCenterLeftStart + 20, offset + 9);

        // Draw text
        offset += 19;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset, context.getString(R.string.signChangeTextPdf) +" "+ day.getStrSignNext());
        offset += 9;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset + 5,  day.getDtSignNext().toString(SDTF));
        offset += 15;

        // Draw VOC
        Bitmap voc = getBitmapFromVectorDrawable(R.drawable.ic_pause_circle);
        drawBitmap(canvas, paint, voc, 100, 100, colCenterLeftStart + 25, offset + 12);
        offset += 19;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset,  context.getString(R.string.voc));
        offset += 5;
        // The void-of-course span runs from getDtVocStart to the next sign change, getDtSignNext.
        writeParagraph(canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset, colCenterLeftEnd, context.getString(R.string.from_to, day.getDtVocStart().toString(SDTF), day.getDtSignNext().toString(SDTF)));

        // Day properties
        offset += 28;
        // Together with the step above, this adds 62 points before the Day properties heading.
        offset += 34;
        writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.BLACK, LEFT, offset, context.getString(R.string.day_properties));
        offset += 5;
        // The rule under the heading spans the full content width, from LEFT to RIGHT.
        drawSolidLine(paint, canvas, 1, Color.BLACK, LEFT, offset, RIGHT, offset);

        // Element and day quality
        offset += 14;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, 100, offset, context.getString(R.string.element)+ ": " + context.getString(day.getStrElement()));
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset, context.getString(R.string.day_quality) + ": " + context.getString(day.getStrDayElement()));
        // element
        Bitmap icon = getBitmapFromVectorDrawable(day.getElementImg());
        drawBitmap(canvas, paint, icon, 100, 100, 40, offset);
        // quality
        icon = getBitmapFromVectorDrawable(day.getQualityImg());
        drawBitmap(canvas, paint, icon, 100, 100, colCenterLeftStart + 10, offset);
        offset += 5;
        // text
        int furtherElementPos = Math.max(
                writeParagraph(canvas, FONT_REGULAR, 8, Color.BLACK, 100, offset, colCenterLeftEnd, day.getElementDesc()),
                writeParagraph(canvas, FONT_REGULAR, 8, Color.BLACK, colCenterRightEnd, offset, colCenterLeftEnd, day.getQualityDesc()));
        offset += furtherElementPos + 19;

        // Plants and food
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, 100, offset, context.getString(R.string.plants_part) + ": " + context.getString(day.getStrPlantElement()));
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, offset, context.getString(R.string.food) + ": " + context.getString(day.getStrFoodElement()));
        // plant
        icon = getBitmapFromVectorDrawable(day.getFruitsImg());
        drawBitmap(canvas, paint, icon, 100, 100, 40, offset);
        // food
        icon = getBitmapFromVectorDrawable(day.getFoodImg());
        drawBitmap(canvas, paint, icon, 100, 100, colCenterLeftStart + 10, offset);
        offset += 5;
        // text
        furtherElementPos = Math.max(
                writeParagraph(canvas, FONT_REGULAR, 8, Color.BLACK, 100, offset, colCenterLeftEnd, day.getPlantsDesc()),
                writeParagraph(canvas, FONT_REGULAR, 8, Color.BLACK, colCenterRightEnd, offset, colCenterLeftEnd, day.getFoodDesc()));
        // This row adds 38 instead of 19, which leaves more space before the next section heading.
        offset += furtherElementPos + 38;

        // Body and soul
        writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.BLACK, LEFT, offset, context.getString(R.string.body_soul));
        writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.BLACK, colCenterLeftStart, offset, context.getString(R.string.rise_and_set));
        offset += 5;
        // Two rules leave a 40-point gap around CENTER, one under each of the two column headings.
        drawSolidLine(paint, canvas, 1, Color.BLACK, LEFT, offset, CENTER - 20, offset);
        drawSolidLine(paint, canvas, 1, Color.BLACK, CENTER + 20, offset, RIGHT, offset);
        offset += 5;
        // body zone
        icon = getBitmapFromVectorDrawable(day.getBodyzoneImg());
        // The body zone image is 160 wide and 448 tall (160 * 2.8 cast to int), drawn at LEFT.
        drawBitmap(canvas, paint, icon, 160, (int) (160 * 2.8), LEFT, offset);

        offset += 10;
        // the rise and set column starts at the same height as the organs
        int riseSetOffset = offset;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, 100, offset, context.getString(R.string.organs));
        offset += 14;
        writeTextLine(paint, canvas, FONT_REGULAR, 11, Color.BLACK, 100, offset, context.getString(day.getStrOrgans()));
        offset += 21;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, 100, offset, context.getString(R.string.bodyzone));
        offset += 14;
        writeTextLine(paint, canvas, FONT_REGULAR, 11, Color.BLACK, 100, offset, context.getString(day.getStrSignBodyzones()));
        offset += 16;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, 100, offset, context.getString(R.string.bodyhealth));
        offset += 5;
        // The height writeParagraph returns, plus 15, moves offset below the health text so the
        // yoga label follows it.
        offset += writeParagraph(canvas, FONT_REGULAR, 11, Color.BLACK, 100, offset, colCenterLeftEnd, context.getString(day.getBodyzoneDesc())) + 15;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, 100, offset, context.getString(R.string.yoga));
        // The yoga string resource is read as HTML. HtmlCompat.fromHtml with flags 0 parses it,
        // and toString keeps only the text, because writeParagraph takes a plain String. Its
        // height is not added to offset, which is reset further down.
        writeParagraph(canvas, FONT_REGULAR, 11, Color.BLACK, 100, offset + 5, colCenterLeftEnd, HtmlCompat.fromHtml(context.getString(day.getYogaDesc()), 0).toString());

        // rise and set
        icon = getBitmapFromVectorDrawable(R.drawable.moonrise);
        // This column moves riseSetOffset only, apart from offset. Each of the four entries takes
        // 5 + 14 + 14 = 33 points: the icon, the label 5 points lower, and the value 14 below the
        // label.
        drawBitmap(canvas, paint, icon, iconSize, iconSize, colCenterLeftStart + 25, riseSetOffset);
        riseSetOffset += 5;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, riseSetOffset, context.getString(R.string.moon_rise));
        riseSetOffset += 14;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, colCenterRightEnd, riseSetOffset, day.getMoonRiseStr());
        riseSetOffset += 14;
        icon = getBitmapFromVectorDrawable(R.drawable.moonset);
        drawBitmap(canvas, paint, icon, iconSize, iconSize, colCenterLeftStart + 25, riseSetOffset);
        riseSetOffset += 5;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, riseSetOffset, context.getString(R.string.moon_set));
        riseSetOffset += 14;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, colCenterRightEnd, riseSetOffset, day.getMoonSetStr());
        riseSetOffset += 14;
        icon = getBitmapFromVectorDrawable(R.drawable.sunrise);
        drawBitmap(canvas, paint, icon, iconSize, iconSize, colCenterLeftStart + 25, riseSetOffset);
        riseSetOffset += 5;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, riseSetOffset, context.getString(R.string.sun_rise));
        riseSetOffset += 14;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, colCenterRightEnd, riseSetOffset, day.getSunRiseStr());
        riseSetOffset += 14;
        icon = getBitmapFromVectorDrawable(R.drawable.sunset);
        drawBitmap(canvas, paint, icon, iconSize, iconSize, colCenterLeftStart + 25, riseSetOffset);
        riseSetOffset += 5;
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.GRAY, colCenterRightEnd, riseSetOffset, context.getString(R.string.sun_set));
        writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, colCenterRightEnd, riseSetOffset + 14, day.getSunSetStr());

        // offset is reset to a fixed point 100 points above FOOTER, so the retrograde block sits
        // at the same height however long the texts above ran.
        offset = FOOTER - 100;
        int x = LEFT;
        // Each retrograde planet fills one third of the content width, and x moves one column
        // right only after a planet is drawn, so the planets shown pack from the left. For
        // example, with only Venus and Mars retrograde, Venus takes the first column and Mars the
        // second.
        int width = (RIGHT - LEFT) / 3;

        // RETROGRADE
        if(day.isRetrogradePlanet()){
            // The heading and rule appear only when some planet is retrograde, and they push
            // offset down by 38 + 5 + 10 = 53 before the planet row.
            offset += 38;
            writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.BLACK, x, offset, context.getString(R.string.info_retrograde_planets));
            offset += 5;
            drawSolidLine(paint, canvas, 1, Color.BLACK, x, offset, RIGHT, offset);
            offset += 10;
        }

        // Positions are relative to x: the planet symbol at x + 25 and offset + 7, the label at
        // offset + 18, and the date-range paragraph at x + 60 starting at offset.
        int xStart = x + 20 + 5;
        int yS = offset + 5 + 2;
        int yText = offset + 13 + 5;
        int xTextStart = x + 60;

        if(day.isRetrogradeMercury()){
            writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MERCURY.getColor(), xStart, yS, Constants.PLANETS.MERCURY.getSign());
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, x + 15, yText, context.getString(R.string.retrograde_mercury));
            writeParagraph(canvas, FONT_REGULAR, 9, Color.GRAY, xTextStart, offset, width - 20, context.getString(R.string.from_to, day.getMercuryStart().toString(SDTF), day.getMercuryEnd().toString(SDTF)));

            // Moves to the next third so that Venus or Mars, if shown, lands beside Mercury and
            // not on top of it.
            x = x + width;
            xStart = x + 20 + 5;
            xTextStart = x + 60;
        }

        if(day.isRetrogradeVenus()){
            writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.VENUS.getColor(), xStart, yS, Constants.PLANETS.VENUS.getSign());
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, x + 16, yText, context.getString(R.string.retrograde_venus));
            writeParagraph(canvas, FONT_REGULAR, 9, Color.GRAY, xTextStart, offset, width - 20, context.getString(R.string.from_to, day.getVenusStart().toString(SDTF), day.getVenusEnd().toString(SDTF)));

            x = x + width;
            xStart = x + 20 + 5;
            xTextStart = x + 60;
        }

        if(day.isRetrogradeMars()){
            writeTextLine(paint, canvas, ASTRO_FONT, 13, Constants.PLANETS.MARS.getColor(), xStart, yS, Constants.PLANETS.MARS.getSign());
            writeTextLine(paint, canvas, FONT_REGULAR, 9, Color.BLACK, x + 18, yText, context.getString(R.string.retrograde_mars));
            writeParagraph(canvas, FONT_REGULAR, 9, Color.GRAY, xTextStart, offset, width, context.getString(R.string.from_to, day.getMarsStart().toString(SDTF), day.getMarsEnd().toString(SDTF)));
        }

        // Footer
        drawFooter(paint, canvas);

        // finish the page
        document.finishPage(page);

        // The name joins the localized daily view string and the date as yyyy-MM-dd, and
        // saveFile's result is stored in the inherited file field.
        file = saveFile(document, context.getString(R.string.daily_view) +"-"+ today.toString("yyyy-MM-dd") + ".pdf");
    }
}
