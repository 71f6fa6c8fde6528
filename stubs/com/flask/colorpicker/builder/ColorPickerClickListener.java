/*
 * Stand-in for the colour picker library (com.flask.colorpicker), which this machine cannot
 * fetch: the dialog button that hands the wheel's colour on.
 */
package com.flask.colorpicker.builder;

import android.content.DialogInterface;

import com.flask.colorpicker.OnColorSelectedListener;

/**
 * A picker dialog's button: hands the colour selected on the builder's wheel to the listener.
 */
public class ColorPickerClickListener implements DialogInterface.OnClickListener {

    private final ColorPickerDialogBuilder builder;
    private final OnColorSelectedListener listener;

    public ColorPickerClickListener(ColorPickerDialogBuilder builder, OnColorSelectedListener listener) {
        this.builder = builder;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onColorSelected(builder.colorPickerView.getSelectedColor());
    }
}
