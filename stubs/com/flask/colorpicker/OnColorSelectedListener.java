/*
 * Stand-in for the colour picker library (com.flask.colorpicker), which this machine cannot
 * fetch: the listener that gets the colour chosen in the picker dialog.
 */
package com.flask.colorpicker;

/**
 * Gets the colour the user chose when the picker dialog is confirmed.
 */
public interface OnColorSelectedListener {

    void onColorSelected(int selectedColor);
}
