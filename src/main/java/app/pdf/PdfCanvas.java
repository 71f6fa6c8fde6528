package app.pdf;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;

import java.util.List;
import java.util.Locale;

/**
 * One page of a {@link PdfDocument}. Text drawn on it, by a view or directly, becomes a PDF text
 * object at the place the canvas's current matrix puts it; other drawing is left out. Text with a
 * char outside Latin-1 is shown in one of the document's Unicode fonts.
 */
public final class PdfCanvas extends Canvas {
    public final int width;
    public final int height;
    public final StringBuilder content = new StringBuilder();
    /** The document's Unicode fonts: font F2 is the first. */
    final List<PdfFont> fonts;

    public PdfCanvas(int width, int height, List<PdfFont> fonts) {
        this.width = width;
        this.height = height;
        this.fonts = fonts;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    /**
     * The whole page, in the canvas's current coordinates: a page clips nothing, so views draw all
     * of their text.
     */
    @Override
    public boolean getClipBounds(Rect bounds) {
        Matrix inverse = new Matrix();
        getMatrix().invert(inverse);
        RectF page = new RectF(0, 0, width, height);
        inverse.mapRect(page);
        if (bounds != null) {
            page.roundOut(bounds);
        }
        return true;
    }

    @Override
    public boolean quickReject(float left, float top, float right, float bottom) {
        return false;
    }

    @Override
    public boolean quickReject(float left, float top, float right, float bottom, EdgeType type) {
        return false;
    }

    @Override
    public boolean quickReject(RectF rect) {
        return false;
    }

    @Override
    public boolean quickReject(Path path) {
        return false;
    }

    @Override
    public void drawText(char[] text, int index, int count, float x, float y, Paint paint) {
        addText(new String(text, index, count), x, y, paint);
    }

    @Override
    public void drawText(String text, float x, float y, Paint paint) {
        addText(text, x, y, paint);
    }

    @Override
    public void drawText(String text, int start, int end, float x, float y, Paint paint) {
        addText(text.substring(start, end), x, y, paint);
    }

    @Override
    public void drawText(CharSequence text, int start, int end, float x, float y, Paint paint) {
        addText(text.subSequence(start, end).toString(), x, y, paint);
    }

    @Override
    public void drawTextRun(char[] text, int index, int count, int contextIndex, int contextCount,
                            float x, float y, boolean isRtl, Paint paint) {
        addText(new String(text, index, count), x, y, paint);
    }

    @Override
    public void drawTextRun(CharSequence text, int start, int end, int contextStart, int contextEnd,
                            float x, float y, boolean isRtl, Paint paint) {
        addText(text.subSequence(start, end).toString(), x, y, paint);
    }

    /**
     * Places the text with its baseline at (x, y) in canvas units; PDF counts y from the bottom.
     */
    public void addText(String text, float x, float y, Paint paint) {
        float[] m = new float[9];
        getMatrix().getValues(m);
        float pageX = m[Matrix.MSCALE_X] * x + m[Matrix.MSKEW_X] * y + m[Matrix.MTRANS_X];
        float pageY = m[Matrix.MSKEW_Y] * x + m[Matrix.MSCALE_Y] * y + m[Matrix.MTRANS_Y];
        StringBuilder escaped = new StringBuilder();
        StringBuilder codes = new StringBuilder();
        for (char c : text.toCharArray()) {
            if (c < ' ') {
                continue;
            }
            codes.append(String.format("%04X", (int) c));
            if (c == '(' || c == ')' || c == '\\') {
                escaped.append('\\');
            }
            escaped.append(c);
        }
        String font = "/F1";
        if (text.chars().anyMatch(c -> c > 255)) {
            PdfFont unicode = PdfFont.of(paint.getTypeface(), text);
            if (!fonts.contains(unicode)) {
                fonts.add(unicode);
            }
            font = "/F" + (2 + fonts.indexOf(unicode));
        }
        content.append(String.format(Locale.US, "BT %s %.2f Tf %.2f %.2f Td %s Tj ET\n", font,
                paint.getTextSize() * m[Matrix.MSCALE_Y], pageX, height - pageY, font.equals("/F1") ? "(" + escaped + ")" : "<" + codes + ">"));
    }
}
