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
    public final AlertDialog.Builder a;

    /** The wheel. */
    public final ColorPickerView c;

    /** Whether a field shows the selected colour as #RRGGBB and takes a typed one. */
    public boolean g;

    /** Whether a slider sets the wheel's lightness. */
    public boolean h;

    /** The colour the dialog opens on, at index 0; white when none is given. */
    public final Integer[] k = new Integer[1];

    public ColorPickerDialogBuilder(Context context) {
        a = new AlertDialog.Builder(context);
        c = new ColorPickerView(context);
    }

    /**
     * Lays out the wheel and the parts asked for, and makes the dialog.
     */
    public AlertDialog a() {
        Context context = a.getContext();
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(padding, padding, padding, 0);
        if (k[0] != null) {
            c.setSelectedColor(k[0]);
        }
        layout.addView(c);
        if (h) {
            SeekBar lightness = new SeekBar(context);
            lightness.setMax(100);
            lightness.setProgress(Math.round(c.getLightness() * 100));
            lightness.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        c.setLightness(progress / 100f);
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
        if (g) {
            EditText colorEdit = new EditText(context);
            c.setColorEdit(colorEdit);
            layout.addView(colorEdit);
        }
        a.setView(layout);
        return a.create();
    }
}
