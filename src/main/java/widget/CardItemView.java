package widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.card.MaterialCardView;

/**
 * One card of a diary page: a template with its prompts, or the page's header card.
 */
public class CardItemView extends MaterialCardView {

    public CardItemView(Context context) {
        super(context);
    }

    public CardItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
