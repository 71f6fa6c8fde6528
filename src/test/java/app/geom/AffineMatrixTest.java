/*
 * Checks that AffineMatrix maps points exactly as the Matrix it copies does, and that scale acts
 * on the point before the mapping.
 */
package app.geom;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.Matrix;
import android.graphics.PointF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AffineMatrixTest {

    @Test
    public void mapsPointsLikeTheMatrixItWasMadeFromAndScalesTheInput() {
        Matrix matrix = new Matrix();
        matrix.setValues(new float[] {2f, 0.5f, 5f, 0.25f, 3f, 7f, 0f, 0f, 1f});
        AffineMatrix affine = new AffineMatrix(matrix);

        PointF point = new PointF(1f, 2f);
        // (1, 2) maps to 2 + 1 + 5 = 8 and 0.25 + 6 + 7 = 13.25; the same PointF serves as input
        // and output, so both coordinates must be read before either is written.
        assertEquals(new PointF(8f, 13.25f), affine.mapPoint(point, point));

        // Doubling x first makes (1, 2) map as (2, 2) does; the six-number constructor takes scale
        // x, skew y, skew x, scale y, shift x, then shift y.
        affine.scale(2, 1);
        assertEquals(new PointF(10f, 13.5f), affine.mapPoint(new PointF(1f, 2f), new PointF()));
        assertEquals(new PointF(10f, 13.5f), new AffineMatrix(2, 0.25, 0.5, 3, 5, 7).mapPoint(new PointF(2f, 2f), new PointF()));
    }
}
