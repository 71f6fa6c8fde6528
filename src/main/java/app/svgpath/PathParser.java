package app.svgpath;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.Log;

/**
 * Parser for SVG path data strings.
 *
 * Upper case commands use absolute coordinates, lower case commands use
 * coordinates relative to the current point. Besides the move, line, curve
 * and elliptic arc commands, the shorthand commands 'h' and 'v' for
 * horizontal and vertical lines and 's' and 't' for smooth curves are
 * handled. The commands 'z' and 'Z' close the current sub-path.
 */
public final class PathParser {
    /**
     * Translates the SVG path stored in a string to the corresponding
     * android.graphics.Path object.
     *
     * @param pathData
     *            string representation of the path data in SVG format.
     * @return the new path.
     */
    public static Path parse(String pathData) {
        // The loop runs until the tokenizer position reaches the end of the data; every branch
        // must move the position forward.
        final int pathLength = pathData.length();
        // 'x' matches no command, so numbers before the first command letter fall into the default
        // branch.
        char lastToken = 'x';
        // Command of the previous step, used to detect a point drawn right after a move
        char previousToken = 'm';
        PathTokenizer tokenizer = new PathTokenizer(pathData);
        tokenizer.skipWhitespace();
        Path path = new Path();
        RectF bounds = new RectF();
        float x = 0.0F;
        float y = 0.0F;
        float lastX = x;
        float lastY = y;
        float ctrlX = x;
        float ctrlY = y;
        float moveX = x;
        float moveY = y;
        while (tokenizer.pos < pathLength) {
            char token = pathData.charAt(tokenizer.pos);
            // Any character other than a digit, '.' or '-' is taken as a command letter. Otherwise
            // the previous command repeats with the new numbers, so "L 1 2 3 4" draws two lines.
            if (!Character.isDigit(token) && token != '.' && token != '-') {
                tokenizer.skipDelimiter();
            } else if (lastToken == 'M') {
                // Coordinates following a move are implicit line commands
                token = 'L';
            } else if (lastToken == 'm') {
                token = 'l';
            } else {
                token = lastToken;
            }
            path.computeBounds(bounds, true);
            // Curves keep their last control point for a following smooth curve
            boolean resetControlPoint = true;
            switch (token) {
            case 'a':
            case 'A': {
                final float rX = tokenizer.nextFloat();
                final float rY = tokenizer.nextFloat();
                final float rotate = tokenizer.nextFloat();
                // The arc flags are read as floats and truncated, so only values from 1.0 up to
                // just below 2.0 set a flag. For example, 1.0 is true but 0.9 is false.
                final boolean largeArc = (int) tokenizer.nextFloat() == 1;
                final boolean sweep = (int) tokenizer.nextFloat() == 1;
                x = tokenizer.nextFloat();
                y = tokenizer.nextFloat();
                if (token == 'a') {
                    x += lastX;
                    y += lastY;
                }
                // The arc starts at the current point, before lastX and lastY move to its end.
                drawArc(path, lastX, lastY, x, y, rX, rY, rotate, largeArc, sweep);
                lastX = x;
                lastY = y;
                break;
            }
            case 'c':
            case 'C': {
                float x1 = tokenizer.nextFloat();
                float y1 = tokenizer.nextFloat();
                float x2 = tokenizer.nextFloat();
                float y2 = tokenizer.nextFloat();
                x = tokenizer.nextFloat();
                y = tokenizer.nextFloat();
                // All three relative points are offset from the same start point, not chained from
                // one another.
                if (token == 'c') {
                    x1 += lastX;
                    x2 += lastX;
                    x += lastX;
                    y1 += lastY;
                    y2 += lastY;
                    y += lastY;
                }
                path.cubicTo(x1, y1, x2, y2, x, y);
                // The second control point is kept so that a following 's' can reflect it.
                ctrlX = x2;
                ctrlY = y2;
                lastX = x;
                lastY = y;
                resetControlPoint = false;
                break;
            }
            case 'h':
            case 'H': {
                x = tokenizer.nextFloat();
                if (token == 'h') {
                    path.rLineTo(x, 0);
                    // rLineTo takes the distance, and x is then made absolute so lastX tracks the
                    // current point.
                    x += lastX;
                } else {
                    path.lineTo(x, lastY);
                }
                lastX = x;
                break;
            }
            case 'l':
            case 'L': {
                x = tokenizer.nextFloat();
                y = tokenizer.nextFloat();
                if (token == 'l') {
                    // Hack to draw a point: We compare with the last move
                    // event to see whether we are drawing a point or not.
                    if (previousToken == 'M' || previousToken == 'm') {
                        // A zero-length relative line right after a move adds a circle of radius 1
                        // at the current point instead of a line. The break leaves lastX and lastY
                        // unchanged.
                        if (x == 0.0F && y == 0.0F) {
                            path.addCircle(lastX, lastY, 1.0f, Path.Direction.CW);
                            break;
                        }
                    }
                    path.rLineTo(x, y);
                    x += lastX;
                    y += lastY;
                } else {
                    // Hack to draw a point: We compare with the last move
                    // event to see whether we are drawing a point or not.
                    if (previousToken == 'M' || previousToken == 'm') {
                        // In absolute form, the segment is a point when it ends where it started.
                        if (x == lastX && y == lastY) {
                            path.addCircle(x, y, 1.0f, Path.Direction.CW);
                            break;
                        }
                    }
                    path.lineTo(x, y);
                }
                lastX = x;
                lastY = y;
                break;
            }
            case 'm':
            case 'M':
                x = tokenizer.nextFloat();
                y = tokenizer.nextFloat();
                if (token == 'm') {
                    path.rMoveTo(x, y);
                    x += lastX;
                    y += lastY;
                } else {
                    path.moveTo(x, y);
                }
                // The start of the sub-path is recorded so that 'z' can return the current point
                // to it.
                moveX = x;
                moveY = y;
                lastX = x;
                lastY = y;
                break;
            case 'q':
            case 'Q': {
                float x1 = tokenizer.nextFloat();
                float y1 = tokenizer.nextFloat();
                x = tokenizer.nextFloat();
                y = tokenizer.nextFloat();
                if (token == 'q') {
                    x += lastX;
                    y += lastY;
                    x1 += lastX;
                    y1 += lastY;
                }
                path.quadTo(x1, y1, x, y);
                // The quadratic control point is kept for a following 't'.
                ctrlX = x1;
                ctrlY = y1;
                lastX = x;
                lastY = y;
                resetControlPoint = false;
                break;
            }
            case 's':
            case 'S': {
                float x1 = tokenizer.nextFloat();
                float y1 = tokenizer.nextFloat();
                x = tokenizer.nextFloat();
                y = tokenizer.nextFloat();
                if (token == 's') {
                    x1 += lastX;
                    x += lastX;
                    y1 += lastY;
                    y += lastY;
                }
                // The first control point reflects the previous one through the current point.
                // With current (10,10) and previous control (6,8), this gives (14,12). After a
                // non-curve command, ctrlX equals the current point, so the reflection is the
                // current point itself.
                path.cubicTo(2 * lastX - ctrlX, 2 * lastY - ctrlY, x1, y1, x, y);
                ctrlX = x1;
                ctrlY = y1;
                lastX = x;
                lastY = y;
                resetControlPoint = false;
                break;
            }
            case 't':
            case 'T': {
                x = tokenizer.nextFloat();
                y = tokenizer.nextFloat();
                if (token == 't') {
                    x += lastX;
                    y += lastY;
                }
                // The reflected point becomes the stored control, so a chain of 't' commands keeps
                // reflecting.
                ctrlX = 2 * lastX - ctrlX;
                ctrlY = 2 * lastY - ctrlY;
                path.quadTo(ctrlX, ctrlY, x, y);
                lastX = x;
                lastY = y;
                resetControlPoint = false;
                break;
            }
            case 'v':
            case 'V':
                y = tokenizer.nextFloat();
                if (token == 'v') {
                    path.rLineTo(0, y);
                    y += lastY;
                } else {
                    path.lineTo(lastX, y);
                }
                lastY = y;
                break;
            case 'z':
            case 'Z':
                path.close();
                // After a close, the current point is the start of the sub-path, not the last
                // drawn point.
                lastX = moveX;
                lastY = moveY;
                break;
            default:
                // Unknown command: log it and skip it
                Log.w("PATH_PARSER", "Invalid path command: " + token);
                tokenizer.skipDelimiter();
                break;
            }
            // Commands other than curves leave no control point to reflect.
            if (resetControlPoint) {
                ctrlX = lastX;
                ctrlY = lastY;
            }
            tokenizer.skipWhitespace();
            // Implicit repeats store the resolved command, e.g. 'L' after 'M'. This lets point
            // detection fire for the first coordinate pair after a move.
            previousToken = token;
            lastToken = token;
        }
        return path;
    }
    /*
     * Draws an elliptic arc along a path, from (x_co, y_co) to (x, y).
     */
    private static void drawArc(Path path, float x_co, float y_co, float x, float y, float rx, float ry, float ax, boolean large,
        boolean sweep) {
        // Converts the arc from its two end points plus radii to a centre and angles, which is the
        // form that Path.addArc needs.
        double sinAx, cosAx, x1, y1, x2, y2, sign, coef, cx, cy, tx, ty;
        // Equal large-arc and sweep flags pick the centre on the negative side.
        sign = large == sweep ? -1d : 1d;
        double angle = Math.toRadians(ax % 360.0);
        sinAx = Math.sin(angle);
        cosAx = Math.cos(angle);
        // Half the chord from end to start, rotated into the ellipse's unrotated frame.
        x2 = ((double) x_co - x) / 2.0;
        y2 = ((double) y_co - y) / 2.0;
        x1 = cosAx * x2 + sinAx * y2;
        y1 = -sinAx * x2 + cosAx * y2;
        // Negative radii are used by their magnitude.
        double radiusX = Math.abs(rx);
        double radiusY = Math.abs(ry);
        double Prx = radiusX * radiusX;
        double Pry = radiusY * radiusY;
        double Px1 = x1 * x1;
        double Py1 = y1 * y1;
        // A d above 1 means the ellipse cannot span both end points. Scaling by sqrt(d) brings d
        // to exactly 1, e.g. d = 4 doubles both radii.
        double d = Px1 / Prx + Py1 / Pry;
        if (d > 1) {
            // Radii too small to reach the end point: scale them up
            radiusX *= Math.sqrt(d);
            radiusY *= Math.sqrt(d);
            Prx = radiusX * radiusX;
            Pry = radiusY * radiusY;
        }
        double coefSquared = (Prx * Pry - Prx * Py1 - Pry * Px1) / (Prx * Py1 + Pry * Px1);
        // Rounding can push this slightly below zero after scaling. Zero places the centre at the
        // chord's midpoint.
        if (coefSquared < 0.0) {
            coefSquared = 0.0;
        }
        coef = sign * Math.sqrt(coefSquared);
        cx = coef * (radiusX * y1 / radiusY);
        cy = coef * -(radiusY * x1 / radiusX);
        x2 = ((double) x_co + x) / 2.0;
        y2 = ((double) y_co + y) / 2.0;
        // The centre is rotated back and shifted to the chord's midpoint in path coordinates.
        tx = x2 + (cosAx * cx - sinAx * cy);
        ty = y2 + (sinAx * cx + cosAx * cy);
        // These are the vectors from the centre to the start and end points, scaled so the ellipse
        // becomes a unit circle.
        double ux = (x1 - cx) / radiusX;
        double uy = (y1 - cy) / radiusY;
        double vx = (-x1 - cx) / radiusX;
        double vy = (-y1 - cy) / radiusY;
        double n = Math.sqrt(ux * ux + uy * uy);
        double p = ux;
        sign = uy < 0 ? -1d : 1d;
        double angleStart = Math.toDegrees(sign * Math.acos(p / n));
        n = Math.sqrt((ux * ux + uy * uy) * (vx * vx + vy * vy));
        p = ux * vx + uy * vy;
        // The sign of the cross product gives the turning direction from start to end.
        sign = ux * vy - uy * vx < 0 ? -1d : 1d;
        double angleExtent = Math.toDegrees(sign * Math.acos(p / n));
        // A false sweep needs a negative extent and a true sweep a positive one.
        if (!sweep && angleExtent > 0) {
            angleExtent -= 360.0;
        } else if (sweep && angleExtent < 0) {
            angleExtent += 360.0;
        }
        // Java's % keeps the sign, so -90 stays -90 and a full 360 becomes 0.
        angleExtent = angleExtent % 360.0;
        angleStart = angleStart % 360.0;
        // The arc joins the current contour. It is drawn on the unrotated ellipse, so the path is
        // turned back by the rotation around the centre first and forward again after.
        Matrix rotation = new Matrix();
        rotation.setRotate((float) -Math.toDegrees(angle), (float) tx, (float) ty);
        path.transform(rotation);
        path.arcTo(new RectF((float) (tx - radiusX), (float) (ty - radiusY), (float) (tx + radiusX), (float) (ty + radiusY)),
            (float) angleStart, (float) angleExtent, false);
        rotation.setRotate((float) Math.toDegrees(angle), (float) tx, (float) ty);
        path.transform(rotation);
    }
}
