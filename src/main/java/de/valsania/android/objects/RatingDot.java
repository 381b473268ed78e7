/*
 * Image view that paints a filled circle in the color given to setColor, sized from the
 * half_margin dimension read in every constructor.
 */
package de.valsania.android.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;

import de.valsania.android.R;

public class RatingDot extends AppCompatImageView {

    private int color;
    private int size;

    public RatingDot(Context context) {
        super(context);
        setSize();
    }

    public RatingDot(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSize();
    }

    public RatingDot(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSize();
    }

    private void setSize() {
        size = getContext().getResources().getDimensionPixelSize(R.dimen.half_margin);
    }

    @Override
    protected void onDraw(Canvas c) {
        // A new bitmap is allocated on every draw; it is only used as a fallback canvas when none
        // is supplied.
        Bitmap canvasBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        if (c == null) {
            c = new Canvas(canvasBitmap);
        }

        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.FILL);
        // The transparent paint clears the square before the same paint is switched to the dot
        // color.
        paint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));

        //create transparent background
        c.drawBitmap(canvasBitmap, 0, 0, paint);
        c.drawRect(0, 0, size, size, paint);
        paint.setColor(color);
        // Centre and radius are both size / 2, so the circle touches all four edges; size 8 gives
        // centre (4, 4) and radius 4.
        c.drawCircle(size / 2f, size / 2f, size / 2f, paint);
    }

    /**
     * Nothing here triggers a redraw, so a new color appears on the next onDraw; until set, color
     * is 0, a fully transparent value.
     */
    public void setColor(int color) {
        this.color = color;
    }
}
