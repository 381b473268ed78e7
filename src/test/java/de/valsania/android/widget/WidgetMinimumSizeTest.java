/*
 * Sizes the medium and large widgets to the minWidth and minHeight in their appwidget-provider
 * XML, lays them out there and walks the drawn view tree to check that each visible text and icon
 * fits. The test first fixes the Joda clock at an hour when the moon is void of course, so that
 * text is drawn as well. It then places both widgets once for each of two languages. fits reads
 * the size, measures and lays out the host's view, and hands the root to holds, which recurses
 * through the tree.
 */
package de.valsania.android.widget;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.xmlpull.v1.XmlPullParser;

import de.valsania.android.AppTestBase;
import de.valsania.android.R;
import de.valsania.android.objects.Moon;

/**
 * The medium and large widgets drawn at the minimum size their appwidget-provider XML declares, with real text widths
 * (native graphics; the pom runs this class in a JVM of its own, as libSwissephJNI loads into one sandbox only).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetMinimumSizeTest extends AppTestBase {

    @After
    public void realClock() {
        // The fixed clock is global to Joda, so it is put back here; otherwise later tests in the
        // same JVM would read the frozen moment.
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void mediumAndLargeWidgetsHoldTheirTextsAndIconsAtTheirMinimumSize() throws Exception {
        // a moment when the moon is void of course, so that its text shows too
        DateTime now = new DateTime(2026, 3, 10, 12, 0);
        while (!new Moon(context).getDayForOneDate(now).isVoidOfCourse()) now = now.plusHours(1);
        DateTimeUtils.setCurrentMillisFixed(now.getMillis());
        // Texts differ in length between languages, so every widget is sized and checked once for
        // each value chooseLanguage takes.
        for (int language : new int[]{0, 1}) {
            chooseLanguage(language);
            fits(WidgetProviderMedium.class, R.layout.widget_layout_medium, R.xml.widget_medium_info);
            fits(WidgetProviderLarge.class, R.layout.widget_layout_large, R.xml.widget_large_info);
        }
    }

    private void fits(Class<? extends AppWidgetProvider> provider, int layout, int info) throws Exception {
        XmlResourceParser xml = context.getResources().getXml(info);
        while (xml.next() != XmlPullParser.START_TAG) ;
        // The loop above stops at the first start tag, the root element, whose attributes are read
        // here; getDimensionPixelSize turns the dp values into pixels for the test display and
        // gives 0 where an attribute is absent.
        TypedArray size = context.obtainStyledAttributes(Xml.asAttributeSet(xml), new int[]{android.R.attr.minWidth, android.R.attr.minHeight});
        int width = size.getDimensionPixelSize(0, 0), height = size.getDimensionPixelSize(1, 0);
        size.recycle();
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));
        // createWidget makes a widget id and has the provider draw it; getViewFor returns the view
        // the host inflated for that id.
        View widget = host.getViewFor(host.createWidget(provider, layout));
        // EXACTLY gives the widget no room beyond the declared minimum, as a host would at the
        // smallest cell size.
        widget.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        // Layout is needed so that getTop, getWidth and getHeight carry the positions holds
        // compares.
        widget.layout(0, 0, width, height);
        holds(widget, widget);
    }

    /** Each shown text has the width and lines it needs, each icon its height, all inside the widget. */
    private static void holds(View widget, View view) {
        // Views not VISIBLE are skipped together with their children, so a GONE text is never
        // measured.
        if (view.getVisibility() != View.VISIBLE) return;
        int bottom = view.getHeight();
        // Adds each top offset up the parent chain to get the view's bottom in widget coordinates;
        // a view 20 px high at top 30 inside a group at top 100 ends at 150.
        for (View v = view; v != widget; v = (View) v.getParent()) bottom += v.getTop();
        // The root is exempt, as its own bottom equals its full height, which lies below the
        // padded edge whenever it has bottom padding.
        assertTrue(view + " below the widget", view == widget || bottom <= widget.getHeight() - widget.getPaddingBottom());
        if (view instanceof TextView) {
            // Each newline-separated line is measured with the view's own paint against its
            // content width; the layout height then catches wrapping into more lines than fit.
            TextView text = (TextView) view;
            for (String line : text.getText().toString().split("\n"))
                assertTrue("cut: " + line, text.getPaint().measureText(line) <= text.getWidth() - text.getTotalPaddingLeft() - text.getTotalPaddingRight());
            assertTrue("lines cut: " + text.getText(), text.getLayout().getHeight() <= text.getHeight() - text.getTotalPaddingTop() - text.getTotalPaddingBottom());
        } else if (view instanceof ImageView) {
            // A fixed layout height in pixels must not have been squeezed; MATCH_PARENT and
            // WRAP_CONTENT are negative, so such icons always pass.
            assertTrue("icon cut", view.getHeight() >= view.getLayoutParams().height);
        } else if (view instanceof ViewGroup) {
            // Only groups are descended into; texts and images are leaves here.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) holds(widget, ((ViewGroup) view).getChildAt(i));
        }
    }
}
