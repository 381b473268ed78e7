/*
 * Places every adapter item on a column grid and scrolls them by shifting the attached views. Each
 * layout pass scraps all views and re-adds every item in position order. For each one it looks up
 * the span and scans the grid for the first free row and leftmost free column, then marks the
 * cells it occupies. Row height comes from the cell width and aspect ratio. The content height
 * found here bounds scrollOffset, which both layout and scrolling read and keep.
 */
package de.valsania.android.dashboard;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Lays out items on a grid of square-ish cells (height = width * cellAspectRatio), each item
 * spanning columns and rows as its SpanInfo says, placed in the first free spot row by row.
 * Scrolls vertically; all items stay attached (the dashboard holds only a few).
 */
public class SpannedGridLayoutManager extends RecyclerView.LayoutManager {

    /**
     * Called once per position on every layout pass.
     */
    public interface GridSpanLookup {
        SpanInfo getSpanInfo(int position);
    }

    /**
     * Spans are clamped during layout: columns to the range 1 to the column count, and rows to at
     * least 1.
     */
    public static class SpanInfo {
        public final int columnSpan;
        public final int rowSpan;

        public SpanInfo(int columnSpan, int rowSpan) {
            this.columnSpan = columnSpan;
            this.rowSpan = rowSpan;
        }
    }

    private final GridSpanLookup spanLookup;
    private final int columns;
    private final float cellAspectRatio;
    /**
     * The pixels scrolled from the top, kept between 0 and getMaxOffset.
     */
    private int scrollOffset = 0;
    /**
     * The bottom edge of the lowest item, excluding padding, rebuilt on each layout pass.
     */
    private int contentHeight = 0;

    public SpannedGridLayoutManager(GridSpanLookup spanLookup, int columns, float cellAspectRatio) {
        this.spanLookup = spanLookup;
        // At least one column, so the cell width division in onLayoutChildren never divides by
        // zero.
        this.columns = Math.max(1, columns);
        this.cellAspectRatio = cellAspectRatio;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        contentHeight = 0;
        // Integer division can leave pixels unused on the right. For example, a width of 1000 with
        // 3 columns gives cells of 333, leaving 1 pixel.
        int cellWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / columns;
        // A cell width of 333 with a ratio of 0.75 gives 249.75, which rounds to 250.
        int cellHeight = Math.round(cellWidth * cellAspectRatio);
        // One row of cell flags per grid row, added only as items reach that row.
        ArrayList<boolean[]> taken = new ArrayList<>();
        Rect insets = new Rect();
        for (int i = 0; i < state.getItemCount(); i++) {
            SpanInfo span = spanLookup.getSpanInfo(i);
            int colSpan = Math.min(Math.max(span.columnSpan, 1), columns);
            int rowSpan = Math.max(span.rowSpan, 1);
            int row = 0, col = 0;
            // The row loop has no end test. It always stops, because isFree treats rows past the
            // grid's end as free, and colSpan is at most the column count. Earlier gaps get
            // filled: with 2 columns, a 1x1 item at (0,0) and then a 2x1 item pushed to row 1
            // leave room for the next 1x1 item at (0,1).
            search:
            for (row = 0; ; row++) {
                for (col = 0; col + colSpan <= columns; col++) {
                    if (isFree(taken, row, col, rowSpan, colSpan)) break search;
                }
            }
            for (int r = row; r < row + rowSpan; r++) {
                while (taken.size() <= r) taken.add(new boolean[columns]);
                for (int c = col; c < col + colSpan; c++) taken.get(r)[c] = true;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            calculateItemDecorationsForChild(child, insets);
            // The child is measured exactly to its span, minus margins and decoration insets, and
            // clamped at 0 so a negative size never reaches MeasureSpec.
            int width = colSpan * cellWidth - lp.leftMargin - lp.rightMargin - insets.left - insets.right;
            int height = rowSpan * cellHeight - lp.topMargin - lp.bottomMargin - insets.top - insets.bottom;
            child.measure(View.MeasureSpec.makeMeasureSpec(Math.max(width, 0), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(height, 0), View.MeasureSpec.EXACTLY));
            int left = getPaddingLeft() + col * cellWidth;
            // Subtracting the current offset keeps the scroll position through a relayout.
            int top = getPaddingTop() + row * cellHeight - scrollOffset;
            layoutDecoratedWithMargins(child, left, top, left + colSpan * cellWidth, top + rowSpan * cellHeight);
            contentHeight = Math.max(contentHeight, (row + rowSpan) * cellHeight);
        }
        int maxOffset = getMaxOffset();
        // If the content shrank below the current offset, the children are moved down by the
        // excess and the offset is clamped. For example, an offset of 300 with a new maximum of
        // 100 moves the children 200 pixels down.
        if (scrollOffset > maxOffset) {
            offsetChildrenVertical(scrollOffset - maxOffset);
            scrollOffset = maxOffset;
        }
    }

    /**
     * Rows at or beyond the end of the grid count as free, which is what ends the search in
     * onLayoutChildren.
     */
    private boolean isFree(ArrayList<boolean[]> taken, int row, int col, int rowSpan, int colSpan) {
        for (int r = row; r < row + rowSpan && r < taken.size(); r++) {
            for (int c = col; c < col + colSpan; c++) {
                if (taken.get(r)[c]) return false;
            }
        }
        return true;
    }

    private int getMaxOffset() {
        // This is 0 when the content and padding fit within the view, so no scrolling happens
        // then.
        return Math.max(0, contentHeight + getPaddingTop() + getPaddingBottom() - getHeight());
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Only the amount actually scrolled is returned; RecyclerView uses it to detect the edges.
        // For example, at offset 0, dy -50 gives a delta of 0.
        int newOffset = Math.max(0, Math.min(scrollOffset + dy, getMaxOffset()));
        int delta = newOffset - scrollOffset;
        scrollOffset = newOffset;
        // The children move opposite to the offset, so scrolling down lifts them up.
        offsetChildrenVertical(-delta);
        return delta;
    }
}
