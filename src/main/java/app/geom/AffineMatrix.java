package app.geom;

import android.graphics.Matrix;
import android.graphics.PointF;

public final class AffineMatrix {

  /**
   * General coordinate transformation with the matrix
   * <pre>
   * scaleX skewX transX
   * skewY scaleY transY
   * 0     0      1</pre>
   * <p>
   */

  public double scaleX;
  public double scaleY;
  public double skewX;
  public double skewY;
  public double transX;
  public double transY;

  /**
   * Constructor.
   * <p>
   * @param scaleX scaling factor of the x coordinate
   * @param skewY skew factor of the y coordinate
   * @param skewX skew factor of the x coordinate
   * @param scaleY scaling factor of the y coordinate
   * @param transX x coordinate of translation vector
   * @param transY y coordinate of translation vector
   */
  public AffineMatrix(
      double scaleX, double skewY, double skewX,
      double scaleY, double transX, double transY) {

    // Parameters come column by column (scaleX, skewY, skewX, scaleY, transX, transY), unlike the
    // row order of the fields.
    super();
    this.scaleX = scaleX;
    this.skewY = skewY;
    this.skewX = skewX;
    this.scaleY = scaleY;
    this.transX = transX;
    this.transY = transY;
  }

  /**
   * Scales the x column by sx and the y column by sy, which equals scaling the input point first;
   * translation stays unchanged.
   */
  public final void scale(double sx, double sy) {
      scaleX *= sx;
      skewX *= sy;
      skewY *= sx;
      scaleY *= sy;
  }

  /**
   * Creates a coordinate transformation from a {@code Matrix}
   * instance.
   * <p>
   * @param matrix input matrix
   */
  public AffineMatrix(Matrix matrix) {
    super();
    float[] matrixArr = new float[9];
    matrix.getValues(matrixArr);
    // getValues fills a row-major 3x3 array; only the first two rows are read, so perspective
    // entries are ignored.
    double  [] j = { matrixArr[Matrix.MSCALE_X] ,  matrixArr[Matrix.MSKEW_X] ,  matrixArr[Matrix.MTRANS_X]
                   , matrixArr[Matrix.MSKEW_Y] ,  matrixArr[Matrix.MSCALE_Y] ,  matrixArr[Matrix.MTRANS_Y]
                   ,
                   };
    this.scaleX = j[0];
    this.skewX = j[1];
    this.transX = j[2];
    this.skewY = j[3];
    this.scaleY = j[4];
    this.transY = j[5];
  }

  /**
   * Calculates the application of the coordinate transformation to a point.
   * <p>
   * @param src point instance to transform
   * @param dst point receiving the result
   * @return transformed point
   */
  public final PointF mapPoint (PointF src, PointF dst) {
    // Both results are computed before dst.set, so src and dst may be the same instance.
    double px = src.x;
    double py = src.y;
    // Results are narrowed to float and lose double precision.
    dst.set((float) (this.scaleX*px + this.skewX*py + this.transX),
            (float) (this.skewY*px + this.scaleY*py + this.transY));
    return dst;
  }

}
