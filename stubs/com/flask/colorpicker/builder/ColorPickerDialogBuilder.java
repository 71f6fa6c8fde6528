/*
 * Stand-in for the colour picker library (com.flask.colorpicker), which this machine cannot
 * fetch: the builder of the picker dialog. Its members keep the names the app's code uses.
 */
package com.flask.colorpicker.builder;

import android.content.Context;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;

import com.flask.colorpicker.ColorPickerView;

/**
 * Builds the colour picker dialog: the wheel, and below it a lightness slider and a field for
 * the colour as #RRGGBB where they are asked for.
 */
public class ColorPickerDialogBuilder {

    /** The dialog; its title and buttons are set on it directly. */
    public final AlertDialog.Builder dialogBuilder;

    /** The wheel. */
    public final ColorPickerView colorPickerView;

    /** Whether a field shows the selected colour as #RRGGBB and takes a typed one. */
    public boolean showColorEdit;

    /** Whether a slider sets the wheel's lightness. */
    public boolean showLightnessSlider;

    /** The colour the dialog opens on, at index 0; white when none is given. */
    public final Integer[] initialColor = new Integer[1];

    public ColorPickerDialogBuilder(Context context) {
        dialogBuilder = new AlertDialog.Builder(context);
        colorPickerView = new ColorPickerView(context);
    }

    /**
     * Lays out the wheel and the parts asked for, and makes the dialog.
     */
    public AlertDialog build() {
        Context context = dialogBuilder.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        if (initialColor[0] != null) {
            colorPickerView.setSelectedColor(initialColor[0]);
        }
        layout.addView(colorPickerView);
        if (showLightnessSlider) {
            SeekBar lightness = new SeekBar(context);
            lightness.setMax(100);
            lightness.setProgress(Math.round(colorPickerView.getLightness() * 100));
            lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        colorPickerView.setLightness(progress / 100f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            layout.addView(lightness);
        }
        if (showColorEdit) {
            EditText colorEdit = new EditText(context);
            colorPickerView.setColorEdit(colorEdit);
            layout.addView(colorEdit);
        }
        dialogBuilder.setView(layout);
        return dialogBuilder.create();
    }
}
