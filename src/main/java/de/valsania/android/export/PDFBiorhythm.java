/*
 * PDF export subclass whose constructor only runs the base setup.
 */
package de.valsania.android.export;

import android.content.Context;

public class PDFBiorhythm extends PDF {

  public PDFBiorhythm(int type, Context context)
  {
    super(context);
  }
}
