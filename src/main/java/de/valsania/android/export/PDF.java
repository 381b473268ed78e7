/*
 * Base class for PDF exports: it holds the page geometry, fonts, date and time patterns and
 * preferences that subclasses draw with, plus helpers that draw text, lines, bitmaps, a section
 * header and a shared footer onto a Canvas. The constructor loads the fonts, switches the context
 * to the light theme when the dark theme is active, and reads the preferences, so all of these are
 * ready before any drawing. Subclasses draw pages of a PdfDocument with one Paint passed through
 * the helpers, and each text or line helper sets the paint attributes it relies on. At the end,
 * saveFile writes and closes the document and puts the dark theme back.
 */
package de.valsania.android.export;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.DisplayMetrics;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import de.valsania.android.Constants;
import de.valsania.android.R;
import de.valsania.android.calculations.Enums;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class PDF {
    /**
     * Identifiers for the export layouts, numbered 0 to 11.
     */
    public static final int YEAR_AS_52_WEEKS       = 0;
    public static final int YEAR_AS_12_MONTHS      = 1;
    public static final int YEAR_AS_2x6_MONTHS     = 2;
    public static final int MONTH_GRID_PORTRAIT    = 3;
    public static final int MONTH_LIST_PORTRAIT    = 4;
    public static final int WEEK_PORTRAIT          = 5;
    public static final int WEEK_LANDSCAPE         = 6;
    public static final int DAY_PORTRAIT           = 7;
    public static final int BIORHYTHM_1_MONTH_LANDSCAPE = 8;
    public static final int BIORHYTHM_12_MONTHS_LANDSCAPE = 9;
    public static final int MOONPHASES             = 10;
    public static final int RETROGRADES            = 11;

    protected Context context;
    protected File file;

    protected SharedPreferences sharedPreferences;
    protected SharedPreferences colorPrefs;

    protected Typeface FONT_REGULAR;
    protected Typeface FONT_BOLD;

    protected String STF;
    protected String SDF;
    protected String SDTF;

    protected Typeface ASTRO_FONT;


    /**
     * Page width and height that every layout coordinate below is measured against; CENTER comes
     * out as 297 by integer division.
     */
    protected int DIN_WIDTH = 595;
    protected int DIN_HEIGHT = 842;
    protected int CENTER = DIN_WIDTH / 2;
    protected final int BORDER = 20;

    protected final int FONT_PAGEHEADER = 18;
    protected final int FONT_HEADER = 13;
    protected final int FONT_CONTENT = 11;
    protected final int FONT_SMALL = 9;
    protected final int FONT_NORMAL = 8;

    protected final int LINEHEIGHT = 5;
    protected final int LINE = 1;

    protected float iconSize = 25f;

    /**
     * Dash pattern for dotted rules: 1 unit drawn, then 2 units skipped.
     */
    float[] linePatternHorizontal = { 1f, 2f };

    protected int LEFT = BORDER;
    protected int RIGHT = DIN_WIDTH - BORDER;
    /**
     * Top of the footer area, 842 - 60 = 782; drawFooter places its dashed rule at 777 and its
     * first text baseline at 796.
     */
    protected int FOOTER = DIN_HEIGHT - 60;


    public PDF(Context context) {
        this.context = context;
        setFonts();
        setColors();
        setPreferences();
    }

    private void setColors() {
        // Drawing uses the light theme so that resources resolved through the context give light
        // colours; saveFile calls resetColors to switch back.
        if(Constants.DARK_THEME)
            context.setTheme(R.style.Theme_App_Light);
    }

    public void resetColors() {
        if(Constants.DARK_THEME)
            context.setTheme(R.style.Theme_App_Dark);
    }

    private void setFonts() {
        FONT_REGULAR = Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf");
        FONT_BOLD = Typeface.createFromAsset(context.getAssets(),"fonts/arialbd.ttf");
        ASTRO_FONT = Typeface.createFromAsset(context.getAssets(),"fonts/astroworxFont.ttf");
    }

    private void setPreferences() {
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SDF = sharedPreferences.getString(Enums.PREF_KEYS.DateFormat.getKey(), (String) Enums.PREF_KEYS.DateFormat.getDefaultValue());
        STF = sharedPreferences.getString(Enums.PREF_KEYS.TimeFormat.getKey(), (String) Enums.PREF_KEYS.TimeFormat.getDefaultValue());
        // Combined date-and-time pattern, joined with a comma, for values that show both.
        SDTF = SDF + ", " + STF;
        colorPrefs = context.getSharedPreferences("color_preferences", Context.MODE_PRIVATE);
    }

    protected void drawFooter(Paint paint, Canvas canvas) {
        drawDashedLine(paint, canvas, LINE, Color.GRAY, linePatternHorizontal, LEFT, FOOTER - 5, RIGHT, FOOTER - 5);
        // 782 + 9 + 5 = 796 is the baseline of the first footer line; the two lines below it sit
        // 14 and 28 points lower.
        int y = FOOTER + 9 + LINEHEIGHT;

        // The alignment stays on the shared paint, so it is set before each group of text and left
        // at LEFT when the method returns.
        paint.setTextAlign(Paint.Align.RIGHT);
        Bitmap newBitmap = getBitmapFromVectorDrawable(R.drawable.ic_launcher);
        // Logo box placed at x = 575 - 110 = 465; drawBitmap scales the 270 by 270 size by screen
        // density before fitting the bitmap into it.
        drawBitmap(canvas, paint, newBitmap, 270f, 270f, RIGHT - 110, y);
        writeTextLine(paint, canvas, FONT_BOLD, FONT_HEADER, Color.parseColor(context.getResources().getString(R.color.app_color)), RIGHT, y + 12, context.getResources().getString(R.string.app_name));

        paint.setTextAlign(Paint.Align.LEFT);
        writeTextLine(paint, canvas, FONT_REGULAR, FONT_CONTENT, Color.BLACK,LEFT, y, context.getString(R.string.only_private_use));
        writeTextLine(paint, canvas, FONT_REGULAR, FONT_SMALL, Color.GRAY,LEFT, y + 14, context.getString(R.string.copy));
        writeTextLine(paint, canvas, FONT_REGULAR, FONT_SMALL, Color.GRAY,LEFT, y + 14 + 14, context.getString(R.string.information_pdf));

    }

    protected void writeTextLine(Paint paint, Canvas canvas, Typeface typeface, int fontSize, int color, int left, float top, String s) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTypeface(typeface);
        paint.setColor(color);
        paint.setTextSize(fontSize);
        canvas.drawText(s, left, top, paint);
    }

    protected void drawDashedLine(Paint paint, Canvas canvas, int strokeWidth, int color, float[] linePattern, int xStart, float yStart, int xStop, float yStop) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        // The phase of 1 shifts where the dash pattern starts along the line.
        paint.setPathEffect(new DashPathEffect(linePattern, 1));
        paint.setColor(color);
        canvas.drawLine(xStart, yStart, xStop, yStop, paint);
    }

    protected void drawSolidLine(Paint paint, Canvas canvas, int strokeWidth, int color, int xStart, float yStart, int xStop, float yStop) {
        // The path effect is cleared because drawDashedLine leaves a dash effect on the shared
        // paint.
        paint.setPathEffect(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setColor(color);
        canvas.drawLine(xStart, yStart, xStop, yStop, paint);
    }

    public File getFile() {
        return this.file;
    }

    /**
     * Draws the header text with its baseline at yStart and underlines it across the full width 5
     * points lower. It returns that underline's y so the caller can continue below it.
     */
    protected int drawHeader(String header, Canvas canvas, Paint paint, int xBegin, int yStart) {
        paint.setStrokeWidth(1);
        paint.setTypeface(FONT_BOLD);
        paint.setTextSize(FONT_HEADER);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(header, xBegin, yStart, paint);
        int y = yStart + LINEHEIGHT;
        drawSolidLine(paint, canvas, LINE, Color.BLACK, LEFT, y, RIGHT, y);
        return y;
    }

    protected File saveFile(PdfDocument document, String filename) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File file = new File(dir, filename);
        try {
            // Whatever the outcome, the finally block closes the document, so it cannot be written
            // again after this call.
            file.createNewFile();
            file.setExecutable(true);
            file.setWritable(true);
            file.setReadable(true);
            try (OutputStream out = new FileOutputStream(file)) {
                document.writeTo(out);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // No file: the caller shares nothing.
            file = null;
        } finally {
            document.close();
        }
        // Restores the dark theme that the constructor switched away from, so this is the last
        // step of an export.
        resetColors();
        return file;
    }

    protected void drawBitmap(Canvas canvas, Paint paint, Bitmap bitmap, float iconW, float iconH, int x, int y) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        float scale = 1f;
        // Densities up to 2 keep the given size. Above 2, scale = 1.25 × (density − 2): density 3
        // gives 1.25, so a 270 box becomes 337.5.
        if(metrics.density > 2f) {
            scale = (metrics.density - 2f) + (metrics.density - 2f) * 0.25f;
        }
        float width = iconW * scale;
        float height = iconH * scale;

        Matrix matrix = new Matrix();
        // The bitmap is fitted into the target box and centred, keeping its aspect ratio.
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(x, y, x + width, y + height),
                Matrix.ScaleToFit.CENTER);
        canvas.drawBitmap(bitmap, matrix, paint);

    }

    public Bitmap getBitmapFromVectorDrawable(int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        // Rasterises the drawable at its intrinsic pixel size so that it can be drawn with a
        // Matrix.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),drawable.getIntrinsicHeight(),Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Wraps s to the given width and draws it with its top-left corner at (left, top). Unlike
     * drawText, top is not a baseline. It returns the wrapped text's height so the caller can move
     * y down past it.
     */
    protected int writeParagraph(Canvas canvas, Typeface typeface, int fontSize, int color, int left, float top, int width, String s) {
        TextPaint textPaint = new TextPaint();
        textPaint.setColor(color);
        textPaint.setTypeface(typeface);
        textPaint.setTextSize(fontSize);
        StaticLayout sl = new StaticLayout(s, textPaint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        canvas.save();
        // Translating inside save and restore keeps the offset from affecting later drawing on the
        // canvas.
        canvas.translate(left, top);
        sl.draw(canvas);
        canvas.restore();
        return sl.getHeight();
    }

}
