package z9;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * One named path of a BookIconDrawable, filled with its own paint. A shader set on the paint
 * draws over the colour.
 */
public final class BookLayer {

    public BookLayer(Path path, int color) {
        this.path = path;
        paint.setColor(color);
    }

    /** in the coordinates of the drawable's viewport */
    public final Path path;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
