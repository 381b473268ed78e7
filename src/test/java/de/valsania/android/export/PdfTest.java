package de.valsania.android.export;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;

import org.junit.Test;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.valsania.android.AppTestBase;
import de.valsania.android.R;

/** What every PDF shares: its pictures and the texts of its footer. */
public class PdfTest extends AppTestBase {

    /** A picture fills the box asked for (at density 1 the box in points), scaled once. */
    @Test
    public void drawBitmapDrawsThePictureInItsBox() {
        RectF[] drawn = new RectF[1];
        Canvas page = new Canvas() {
            @Override
            public void drawBitmap(Bitmap bitmap, Matrix matrix, Paint paint) {
                drawn[0] = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
                matrix.mapRect(drawn[0]);
            }
        };
        PDF pdf = new PDF(context);
        pdf.drawBitmap(page, new Paint(), pdf.getBitmapFromVectorDrawable(R.drawable.fullmoon), 80, 80, 25, 30);
        assertEquals(new RectF(25, 30, 105, 110), drawn[0]);
    }

    private Resources in(String locale) {
        Configuration config = new Configuration(context.getResources().getConfiguration());
        config.setLocale(Locale.forLanguageTag(locale));
        return context.createConfigurationContext(config).getResources();
    }

    /**
     * No library's text of the same name takes the place of the app's own in the locales the app sets (en-GB, de-DE):
     * each reads as in a locale of the same language that no library names (en-US, de-CH).
     */
    @Test
    public void theAppsTextsStandInTheLocalesTheAppSets() throws Exception {
        for (String[] locales : new String[][]{{"en-GB", "en-US", "values"}, {"de-DE", "de-CH", "values-de"}}) {
            Resources set = in(locales[0]), plain = in(locales[1]);
            Matcher name = Pattern.compile("<string name=\"(\\w+)\"")
                    .matcher(Files.readString(Path.of("src/main/res", locales[2], "strings.xml")));
            while (name.find()) {
                int id = context.getResources().getIdentifier(name.group(1), "string", context.getPackageName());
                assertEquals(locales[0] + " " + name.group(1), plain.getString(id), set.getString(id));
            }
        }
    }
}
