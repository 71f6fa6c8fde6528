/*
 * Parses path strings with PathParser and checks the resulting Path through its bounds and through
 * PathMeasure positions. The tests cover relative and implicit repeated commands, zero-length
 * segments, quadratic curves and rotated arcs.
 */
package app.svgpath;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PathParserTest {

    @Test
    public void relativeAndRepeatedCommandsDrawFromTheCurrentPoint() {
        // M10,20 followed by the extra pair 30,40 draws a line to (30,40). Then h-25 goes to
        // (5,40), v-30 to (5,10), and z back to (10,20). The relative m10-15 starts from there at
        // (20,5), giving bounds of 5 to 30 across and 5 to 40 down.
        Path path = PathParser.parse("M10,20 30,40h-25v-30z m10-15 l.5.5");
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(new RectF(5f, 5f, 30f, 40f), bounds);
    }

    @Test
    public void aPointAfterAMoveIsDrawnAtThatPoint() {
        RectF bounds = new RectF();
        PathParser.parse("M10,20 l0,0").computeBounds(bounds, true);
        // A zero-length line still marks its point, one unit on each side of (10,20).
        assertEquals(new RectF(9f, 19f, 11f, 21f), bounds);
    }

    @Test
    public void quadraticAndSmoothQuadraticCurvesPassThroughTheirMidpoints() {
        PathMeasure measure = new PathMeasure(PathParser.parse("M0,0 Q10,20 20,0 T40,0"), false);
        float[] point = new float[2];
        // With the control point at (10,20), the first curve peaks at y=10 halfway along. T
        // reflects the control point to (30,-20), so the second curve dips to -10 at x=30.
        measure.getPosTan(measure.getLength() / 4, point, null);
        assertEquals(10f, point[1], 0.05f);
        assertEquals(10f, point[0], 0.05f);
        measure.getPosTan(measure.getLength() * 3 / 4, point, null);
        assertEquals(-10f, point[1], 0.05f);
        assertEquals(30f, point[0], 0.05f);
    }

    @Test
    public void aRotatedArcContinuesTheOutlineToItsEndPoint() {
        Path path = PathParser.parse("M0,0 A20,10 90 0 1 0,40 z");
        RectF bounds = new RectF();
        path.computeBounds(bounds, true);
        assertEquals(0f, bounds.top, 0.01f);
        assertEquals(40f, bounds.bottom, 0.01f);
        // A 20-by-10 ellipse rotated 90 degrees spans 10 across and 40 down between (0,0) and
        // (0,40), and z closes it without starting a second contour.
        assertEquals(10f, bounds.width(), 0.01f);
        PathMeasure measure = new PathMeasure(path, false);
        float[] point = new float[2];
        measure.getPosTan(0, point, null);
        assertEquals(0f, point[0], 0.01f);
        assertEquals(0f, point[1], 0.01f);
        assertEquals(false, measure.nextContour());
    }
}
