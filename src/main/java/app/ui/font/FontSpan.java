/*
 * A text span that sets one fixed Typeface on the paint both when text is measured and when it is
 * drawn, so measured widths match the drawn glyphs.
 */
package app.ui.font;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

public final class FontSpan extends TypefaceSpan {

	// no family name; the given typeface is set on the paint directly
	public FontSpan(Typeface tf) {

		// The cast selects the String-family constructor, and the null family leaves the typeface
		// field as the only source of the font.
		super((String)null);
		typeface = tf;
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		apply(ds, typeface);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint, typeface);
	}

	public final Typeface typeface;

	private static void apply(Paint paint, Typeface your_typeface) {

		Typeface old = paint.getTypeface();

		if(old != null)
			old.getStyle();

		paint.setTypeface(your_typeface);
	}
}
