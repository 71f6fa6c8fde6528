package renderer;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * Draws the colour picker's wheel in a square: rings of dots around the centre, the hue going
 * round and the saturation growing from white at the centre to full at the rim, all at one
 * lightness. It also finds the colour of the dot under a point.
 */
public class ColorRenderer {

    /** Whether the dots grow towards the rim; otherwise they keep one size. */
    public final boolean growing;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ColorRenderer(boolean growing) {
        this.growing = growing;
    }

    /**
     * Draws density rings in a square of side size at lightness (0 to 1).
     */
    public void draw(Canvas canvas, int size, int density, float lightness) {
        float half = size / 2f;
        float gap = half / density;
        for (int ring = 0; ring < density; ring++) {
            float radius = ring * gap;
            float dotRadius = gap * (growing ? 0.25f + 0.2f * ring / density : 0.4f);
            int dots = dotsOn(ring);
            for (int i = 0; i < dots; i++) {
                double angle = 2 * Math.PI * i / dots;
                paint.setColor(colorOf(angle, ring, density, lightness));
                canvas.drawCircle(half + radius * (float) Math.cos(angle),
                        half + radius * (float) Math.sin(angle), dotRadius, paint);
            }
        }
    }

    /**
     * The colour of the dot nearest to (x, y) in a square of side size: the nearest ring, then
     * the nearest dot on it.
     */
    public int colorAt(float x, float y, int size, int density, float lightness) {
        float half = size / 2f;
        double distance = Math.hypot(x - half, y - half);
        int ring = (int) Math.min(density - 1, Math.round(distance / (half / density)));
        int dots = dotsOn(ring);
        long dot = Math.round(Math.atan2(y - half, x - half) / (2 * Math.PI) * dots);
        return colorOf(2 * Math.PI * dot / dots, ring, density, lightness);
    }

    /** The centre holds one dot; each ring further out holds six more than the one inside it. */
    private static int dotsOn(int ring) {
        return Math.max(1, ring * 6);
    }

    private static int colorOf(double angle, int ring, int density, float lightness) {
        float hue = (float) ((Math.toDegrees(angle) % 360 + 360) % 360);
        float saturation = density > 1 ? ring / (float) (density - 1) : 1f;
        return Color.HSVToColor(new float[]{hue, saturation, lightness});
    }
}
