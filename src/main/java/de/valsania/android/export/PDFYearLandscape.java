/*
 * Landscape year-view PDF export whose constructor only passes the context to the base class.
 */
package de.valsania.android.export;

import android.content.Context;

public class PDFYearLandscape extends PDF {


    public PDFYearLandscape(Context context) {

        super(context);

    }
}
