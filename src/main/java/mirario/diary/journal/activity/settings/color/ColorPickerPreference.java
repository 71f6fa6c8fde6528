/*
 * Shows a color swatch in a preference row and lets the user pick a new color from a dialog,
 * storing it as an int under the preference key. The constructor reads the picker settings and
 * dialog texts from styled attributes, then loads the stored color into selectedColor.
 * onBindViewHolder binds indicatorView and paints it with that color. onClick builds the picker
 * seeded with selectedColor, and its OK listener writes the chosen color to the field, the swatch
 * and storage, in that order.
 */
package mirario.diary.journal.activity.settings.color;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.Preference;

import attrs.Styleables;

import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import app.crypto.AppUtils;

import mirario.diary.journal.DiaryApplication;

import factory.ColorRendererFactory;

import androidx.preference.PreferenceViewHolder;

import renderer.ColorRenderer;

@SuppressWarnings({"MagicNumber", "RedundantSuppression"})
public class ColorPickerPreference extends Preference {
    // Current color as ARGB; seeded from storage in the constructor and replaced on each OK in the
    // picker.
    public int selectedColor = 0;
    // Null until onBindViewHolder runs; updateIndicator dereferences it without a check.
    public ImageView indicatorView;
    public String okText;
    public String cancelText;
    public String dialogTitle;
    public int density;
    public int pickerType;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The TypedArray is recycled in finally, so it is released even if a read throws.
        TypedArray typed = context.obtainStyledAttributes(attrs, Styleables.colorPickerAttrs);
        try {
            typed.getBoolean(0, false);
            typed.getBoolean(5, false);
            density = typed.getInt(3, 12);
            int pt = typed.getInt(12, 0);
            // Maps the attribute to the renderer type passed to ColorRendererFactory: 0 gives 1, 1
            // gives 2, and any other value, such as 5, falls back to 1.
            pickerType = (pt == 0) ? 1 : ((pt == 1) ? 2 : 1);
            // An absent attribute gives -1, which as an int is 0xFFFFFFFF, the same opaque white
            // that onSetInitialValue uses when given null.
            onSetInitialValue(typed.getInt(4, -1));

            // Each dialog text falls back to a fixed English string when its attribute is unset.
            dialogTitle = typed.getString(11);
            if (dialogTitle == null)
                dialogTitle = "Choose color";

            cancelText = typed.getString(7);
            if (cancelText == null)
                cancelText = "cancel";

            okText = typed.getString(8);
            if (okText == null)
                okText = "ok";
        } finally {
            typed.recycle();
        }

        // The widget layout must contain color_indicator, which onBindViewHolder looks up.
        setWidgetLayoutResource(mirario.diary.journal.R.layout.color_widget);
    }

    @Override
    public final void onSetInitialValue(Object defaultValue) {
        Context appContext = getContext().getApplicationContext();
        DiaryApplication application = DiaryApplication.instance;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // A non-null default that is not an Integer makes this cast throw ClassCastException.
        int defaultColor = (defaultValue != null) ? ((Integer) defaultValue) : 0xFFFFFFFF;
        // The stored value wins; the default is used only when nothing is stored under the key.
        selectedColor = prefs.getInt(getKey(), defaultColor);
        AppUtils.toHexString(selectedColor);
    }

    /** Scales the RGB channels of a color by a factor, keeping its alpha. */
    public static int scaleColor(int color, float factor) {
        int a = Color.alpha(color);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        return Color.argb(a,
                Math.max((int) (r * factor), 0),
                Math.max((int) (g * factor), 0),
                Math.max((int) (b * factor), 0));
    }

    // Reuses the indicator's GradientDrawable when it has one, otherwise draws a new oval.
    // indicatorView must already be bound by onBindViewHolder.
    public final void updateIndicator(int color) {
        AppUtils.toHexString(color);
        Drawable drawable = indicatorView.getDrawable();
        GradientDrawable drawableShape = null;

        // Reusing the existing drawable keeps its shape and only recolors it on each call.
        if (drawable != null && drawable instanceof GradientDrawable)
            drawableShape = (GradientDrawable) drawable;

        if (drawableShape == null) {
            drawableShape = new GradientDrawable();
            drawableShape.setShape(GradientDrawable.OVAL);
        }

        // When isEnabled() is false, the fill is halved before the stroke is derived, so the stroke
        // follows the dimmed color.
        if (!isEnabled())
            color = scaleColor(color, 0.5f);

        drawableShape.setColor(color);
        // The stroke is 1dp converted to pixels, colored at 80% of the fill; for a disabled
        // 0xFF808080 the fill becomes 0xFF404040 and the stroke 0xFF333333.
        drawableShape.setStroke(
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        1f, getContext().getResources().getDisplayMetrics()),
                scaleColor(color, 0.8f));

        indicatorView.setImageDrawable(drawableShape);
    }

    @Override
    public final void onBindViewHolder(final PreferenceViewHolder preferenceView) {
        super.onBindViewHolder(preferenceView);
        // The lookup must come before updateIndicator, which draws into this view.
        indicatorView = (ImageView) preferenceView.findViewById(mirario.diary.journal.R.id.color_indicator);
        updateIndicator(selectedColor);
    }

    @Override
    public final void onClick() {
        Context themedContext = new ContextThemeWrapper(getContext(),
                AppUtils.resolveThemeResId(mirario.diary.journal.R.attr.colorPickerDialog, getContext()));
        ColorPickerDialogBuilder colorBuilder = new ColorPickerDialogBuilder(themedContext);
        colorBuilder.dialogBuilder.setTitle(dialogTitle);
        // The builder reads the starting color from slot 0 of this array.
        colorBuilder.initialColor[0] = selectedColor;

        ColorRenderer renderer = ColorRendererFactory.create(pickerType);

        colorBuilder.colorPickerView.setRenderer(renderer);
        colorBuilder.colorPickerView.setDensity(density);

        // Hides the hex edit field but keeps the lightness slider.
        colorBuilder.showColorEdit = false;
        colorBuilder.showLightnessSlider = true;
        colorBuilder.colorPickerView.setColorEditTextColor(
                AppUtils.resolveThemeColor(mirario.diary.journal.R.attr.colorText, getContext()));

        colorBuilder.dialogBuilder.setPositiveButton(okText, new ColorPickerClickListener(colorBuilder, new OnColorSelectedListener() {
            @Override
            public final void onColorSelected(int selectedColor) {
                AppUtils.toHexString(selectedColor);
                // The field is updated before the redraw and before persistInt, so both see the new color.
                ColorPickerPreference.this.selectedColor = selectedColor;
                updateIndicator(selectedColor);
                ColorPickerPreference.this.persistInt(selectedColor);
                ColorPickerPreference.this.notifyChanged();
            }
        }));

        // A null listener lets Cancel just close the dialog, leaving the color and storage
        // unchanged.
        colorBuilder.dialogBuilder.setNegativeButton(cancelText, null);

        AlertDialog dialog = colorBuilder.build();
        AppUtils.showAlertDialogWithFontSize(getContext(), dialog);
    }
}
