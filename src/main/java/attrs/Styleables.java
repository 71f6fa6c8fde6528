package attrs;

import mirario.diary.journal.R;

/**
 * Attribute sets that the app's own preference widgets read from their XML, by index.
 */
public final class Styleables {

    /**
     * The colour picker preference's attributes: 0 alphaSlider, 3 density, 4 initialColor,
     * 5 lightnessSlider, 7 pickerButtonCancel, 8 pickerButtonOk, 11 pickerTitle, 12 wheelType.
     */
    public static final int[] colorPickerAttrs = R.styleable.ColorPickerPreference;

    private Styleables() {
    }
}
