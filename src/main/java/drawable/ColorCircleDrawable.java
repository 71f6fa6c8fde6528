package drawable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;

import app.crypto.AppUtils;

/**
 * Round swatch of one theme colour, as shown by the colour circles of the background settings
 * screen, with a thin darker ring so light colours stand out from the card.
 */
public class ColorCircleDrawable extends GradientDrawable {

    public ColorCircleDrawable(int color, Context context) {
        setShape(GradientDrawable.OVAL);
        setColor(color);
        setStroke(AppUtils.dpToPx(1, context), AppUtils.brightenColor(color, 0.8f));
    }
}
