/*
 * Stand-in for the colour picker library (com.flask.colorpicker), which this machine cannot
 * fetch: the wheel view. It draws the wheel with the app's renderer and selects the colour of
 * the dot the user touches.
 */
package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import renderer.ColorRenderer;

/**
 * A square colour wheel with the selected colour shown in its lower right corner. The wheel is
 * drawn at the lightness of the selected colour.
 */
public class ColorPickerView extends View {

    private final Paint swatchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ColorRenderer renderer;
    private int density = 10;
    private int selectedColor = Color.WHITE;
    private float lightness = 1f;
    private EditText colorEdit;
    private int colorEditTextColor = Color.BLACK;

    public ColorPickerView(Context context) {
        super(context);
    }

    public void setRenderer(ColorRenderer renderer) {
        this.renderer = renderer;
        invalidate();
    }

    /** The number of rings of dots. */
    public void setDensity(int density) {
        this.density = density;
        invalidate();
    }

    public void setColorEditTextColor(int color) {
        colorEditTextColor = color;
        if (colorEdit != null) {
            colorEdit.setTextColor(color);
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    /** Selects color; the wheel takes its lightness and the colour field its text. */
    public void setSelectedColor(int color) {
        selectedColor = color;
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        lightness = hsv[2];
        String hex = String.format("#%06X", color & 0xFFFFFF);
        if (colorEdit != null && !hex.equalsIgnoreCase(colorEdit.getText().toString())) {
            colorEdit.setText(hex);
        }
        invalidate();
    }

    public float getLightness() {
        return lightness;
    }

    /** Keeps the selected hue and saturation at the new lightness (0 to 1). */
    public void setLightness(float lightness) {
        float[] hsv = new float[3];
        Color.colorToHSV(selectedColor, hsv);
        hsv[2] = lightness;
        setSelectedColor(Color.HSVToColor(hsv));
    }

    /**
     * Shows the selected colour in field as #RRGGBB; a colour typed there is selected.
     */
    public void setColorEdit(EditText field) {
        colorEdit = field;
        field.setTextColor(colorEditTextColor);
        field.setSingleLine(true);
        field.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable text) {
                try {
                    int color = Color.parseColor(text.toString().trim());
                    if (color != selectedColor) {
                        setSelectedColor(color | 0xFF000000);
                    }
                } catch (IllegalArgumentException e) {
                    // Not a colour yet, as while it is typed: the selection stays.
                }
            }
        });
        setSelectedColor(selectedColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int size = getWidth();
        if (renderer != null) {
            renderer.draw(canvas, size, density, lightness);
        }
        swatchPaint.setColor(selectedColor);
        canvas.drawCircle(size * 0.92f, size * 0.92f, size * 0.06f, swatchPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (renderer == null) {
            return false;
        }
        setSelectedColor(renderer.colorAt(event.getX(), event.getY(), getWidth(), density, lightness));
        return true;
    }
}
