/*
 * Maps each grid position to the span width given for it in a precomputed array.
 */
package app.journal.fragment;

import androidx.recyclerview.widget.GridLayoutManager;

import logging.Logger;

public final class ImageSpanSizeLookup extends GridLayoutManager.SpanSizeLookup {
    public final int[] spanSizes;
    public final int spanCount;

    public ImageSpanSizeLookup(int[] spans, int spanCount)
    {
        this.spanSizes = spans;
        this.spanCount = spanCount;
    }

    @Override
    public final int getSpanSize(int position) {
        // A position past the end of the array is logged and given a span of 0 instead of
        // throwing.
        if (position >= spanSizes.length) {
            Logger.warn("spacing error position %s, size %s, length %s", position, spanCount, spanSizes.length);
            return 0;
        }
        return spanSizes[position];
    }
}
