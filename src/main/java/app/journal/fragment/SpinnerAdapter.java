/*
 * An ArrayAdapter over an array of items. Each row gets a coloured circle as its start drawable,
 * with the colour taken from the colors entry at the same index, and its label from
 * labelFormatter. Drop-down rows also paint the spinner's selected position with the theme's
 * highlight colour and every other row with the background colour. When hasNoneItem is true, row 0
 * gets no circle.
 */
package app.journal.fragment;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import app.crypto.AppUtils;
import mirario.diary.journal.R;
import androidx.appcompat.content.res.AppCompatResources;

import functions.Mapper;
import logging.Logger;

public final class SpinnerAdapter<T> extends ArrayAdapter<T> {

    public final int textColor;

    /**
     * getCount and getItem read this array, so replacing it changes what is shown without touching
     * ArrayAdapter's own list.
     */
    public T[] items;

    public final Mapper<T, CharSequence> labelFormatter;

    public boolean hasNoneItem;

    public final Spinner spinner;

    /**
     * Read at the same index as items. It must be at least as long as items, except that index 0
     * is never read when hasNoneItem is true.
     */
    public Integer[] colors;

    public SpinnerAdapter(Context context, Spinner spinner, int resId, int textColor, T[] items, Mapper<T, CharSequence> labelFormatter, Integer[] colors) {
        super(context, resId, items);
        this.textColor = textColor;
        this.items = items;
        this.labelFormatter = labelFormatter;
        this.colors = colors;
        this.hasNoneItem = false;
        this.spinner = spinner;
    }

    public final void styleItem(TextView textView, int i) {
        Drawable[] compoundDrawablesRelative = textView.getCompoundDrawablesRelative();
        if (this.hasNoneItem && i == 0) {
            // The relative drawables are ordered start, top, end, bottom, but this setter takes
            // left, top, right, bottom. Here only the end drawable is kept, and the start circle
            // is cleared.
            textView.setCompoundDrawablesWithIntrinsicBounds((Drawable) null, (Drawable) null, compoundDrawablesRelative[2], (Drawable) null);
            return;
        }
        // mutate gives this row its own drawable state, so setting the colour does not recolour
        // every other use of book_circle. The cast requires that resource to be a
        // GradientDrawable.
        GradientDrawable mutate = (GradientDrawable) AppCompatResources.getDrawable(getContext(), R.drawable.book_circle).mutate();
        Integer num = this.colors[i];
        // A null colour keeps the drawable's own colour.
        if (num != null) {
            mutate.setColor(num.intValue());
        }
        textView.setCompoundDrawablesWithIntrinsicBounds(mutate, compoundDrawablesRelative[1], compoundDrawablesRelative[2], compoundDrawablesRelative[3]);
    }

    @Override
    public final View getDropDownView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) super.getDropDownView(i, view, viewGroup);
        styleItem(textView, i);
        try {
            this.spinner.getSelectedItemPosition();
            // getSelectedItemPosition gives -1 when nothing is selected, so in that case no row is
            // highlighted. Any failure is logged and the row's background is left as it was.
            if (i == this.spinner.getSelectedItemPosition()) {
                textView.setBackgroundColor(AppUtils.resolveThemeColor(android.R.attr.colorControlHighlight, getContext()));
            } else {
                textView.setBackgroundColor(AppUtils.resolveThemeColor(R.attr.colorBackground, getContext()));
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
        // The label is set after super, replacing the text ArrayAdapter wrote from the item's
        // toString.
        textView.setText(labelFormatter.map(this.items[i]));
        return textView;
    }

    @Override
    public final View getView(int i, View view, ViewGroup viewGroup) {
        TextView textView = (TextView) super.getView(i, view, viewGroup);
        styleItem(textView, i);
        // Only the closed view uses the fixed textColor; drop-down rows keep the layout's colour.
        textView.setTextColor(this.textColor);
        textView.setText(labelFormatter.map(this.items[i]));
        return textView;
    }

    @Override
    public final int getCount() {
        return this.items.length;
    }

    @Override
    public final T getItem(int i) {
        return this.items[i];
    }

    @Override
    public final long getItemId(int i) {
        // The id is the position itself.
        return (long) i;
    }

}
