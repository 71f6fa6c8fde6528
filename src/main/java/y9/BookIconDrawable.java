/*
 * Reads a vector drawable resource once in the constructor with a pull parser: the vector tag
 * gives the intrinsic size and viewport, and each path tag becomes a BookLayer keyed by its
 * android:name in document order. draw scales the canvas from viewport units to the bounds and
 * fills the layers in that order, while setAlpha and setColorFilter go to every layer's paint.
 * Callers change a single path's colour through getLayer.
 */
package y9;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import app.svg.ValueParser;
import app.svgpath.PathParser;

import z9.BookLayer;

/**
 * Draws a vector drawable resource whose paths have names, so that each path can be coloured on
 * its own: the book icon of the book list and of the home-screen shortcut. Only the vector's size,
 * its viewport and the paths' names, fill colours and path data are read.
 */
public final class BookIconDrawable extends Drawable {

    /**
     * Attributes are looked up by namespace URI, so the android: prefix alone would not find them.
     */
    private static final String ANDROID = "http://schemas.android.com/apk/res/android";

    /** the paths by name, in drawing order */
    public final Map<String, BookLayer> layers = new LinkedHashMap<>();
    public int width;
    public int height;
    public float viewportWidth;
    public float viewportHeight;

    public BookIconDrawable(Context context, int resId) {
        XmlResourceParser parser = context.getResources().getXml(resId);
        try {
            for (int type = parser.next(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
                if (type != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("vector".equals(parser.getName())) {
                    // The cast drops any fraction of the parsed number before it is turned into
                    // pixels.
                    width = ValueParser.dpToPx((int) ValueParser.parseDimension(parser.getAttributeValue(ANDROID, "width")));
                    height = ValueParser.dpToPx((int) ValueParser.parseDimension(parser.getAttributeValue(ANDROID, "height")));
                    // A missing viewport attribute makes parseFloat throw, which the catch below
                    // does not wrap.
                    viewportWidth = Float.parseFloat(parser.getAttributeValue(ANDROID, "viewportWidth"));
                    viewportHeight = Float.parseFloat(parser.getAttributeValue(ANDROID, "viewportHeight"));
                } else if ("path".equals(parser.getName())) {
                    // a path without a fill colour is not filled
                    String fill = parser.getAttributeValue(ANDROID, "fillColor");
                    // A repeated name replaces the earlier path's layer but keeps its drawing
                    // position, as a LinkedHashMap does on put of a key it already holds.
                    layers.put(parser.getAttributeValue(ANDROID, "name"),
                            new BookLayer(PathParser.parse(parser.getAttributeValue(ANDROID, "pathData")),
                                    fill == null ? Color.TRANSPARENT : ValueParser.parseHexColor(fill)));
                }
            }
        } catch (XmlPullParserException | IOException e) {
            // Parser failures surface as a missing resource, with the parser's exception kept as
            // the cause.
            Resources.NotFoundException notFound = new Resources.NotFoundException("vector " + resId);
            notFound.initCause(e);
            throw notFound;
        } finally {
            parser.close();
        }
    }

    /** the path with that android:name, or null */
    public BookLayer getLayer(String name) {
        return layers.get(name);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        int saved = canvas.save();
        canvas.translate(bounds.left, bounds.top);
        // For example, 96 by 96 pixel bounds over a 24 by 24 viewport scale by 4 on each axis.
        canvas.scale(bounds.width() / viewportWidth, bounds.height() / viewportHeight);
        for (BookLayer layer : layers.values()) {
            layer.draw(canvas);
        }
        // Restoring to the saved count undoes the translation and scaling before the caller draws
        // anything else.
        canvas.restoreToCount(saved);
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public void setAlpha(int alpha) {
        for (BookLayer layer : layers.values()) {
            layer.paint.setAlpha(alpha);
        }
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (BookLayer layer : layers.values()) {
            layer.paint.setColorFilter(colorFilter);
        }
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Paths may leave pixels uncovered and fills may be transparent, so the result is reported
        // as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
