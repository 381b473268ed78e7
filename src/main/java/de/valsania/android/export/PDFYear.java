/*
 * Year-view PDF export whose constructor only passes the context to the base class.
 */
package de.valsania.android.export;

import android.content.Context;

public class PDFYear extends PDF {

    public PDFYear(int yearView, Context context) {

        super(context);

    }
}
