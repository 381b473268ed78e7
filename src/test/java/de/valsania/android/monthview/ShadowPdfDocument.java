package de.valsania.android.monthview;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Robolectric has no PDF backend (PdfDocument's natives leave it "closed"), so the exports run against this: the
 * pages are drawn on Robolectric's canvas, and the file written holds a PDF header and the number of pages finished.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private int pages;

    @Implementation
    protected long nativeCreateDocument() {
        return 1;
    }

    /** A page's canvas is Robolectric's canvas of a bitmap of the page's size. */
    @Implementation
    protected static long nativeStartPage(long document, int width, int height, int left, int top, int right, int bottom) {
        Canvas page = new Canvas(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888));
        PAGES.add(page);
        return ReflectionHelpers.callInstanceMethod(page, "getNativeCanvasWrapper");
    }

    private static final List<Canvas> PAGES = new ArrayList<>();

    @Implementation
    protected void nativeFinishPage(long document) {
        pages++;
    }

    @Implementation
    protected void nativeWriteTo(long document, OutputStream out, byte[] chunk) throws IOException {
        out.write(("%PDF-1.4\n%pages " + pages + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
    }

    @Implementation
    protected void nativeClose(long document) {
    }

    /** The canvas of each page finished, as the export drew on it (Robolectric keeps the texts and rectangles). */
    public static final List<Canvas> FINISHED = new ArrayList<>();

    /** Keeps a finished page's canvas for the test instead of releasing it. */
    @Implements(PdfDocument.Page.class)
    public static class ShadowPage {
        @RealObject
        private PdfDocument.Page page;

        @Implementation
        protected void finish() {
            FINISHED.add(page.getCanvas());
        }
    }
}
