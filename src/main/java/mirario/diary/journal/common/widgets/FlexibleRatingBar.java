/*
 * Rating bar that draws each star as its own path: a circle, or an n-pointed star. The fill comes
 * from a bitmap shader split into two colors at the rating fraction. The constructor reads colors,
 * vertex count, rotation and stroke width from styled attributes. onMeasure sizes the view and
 * derives starSize and the stroke width. onDraw builds the path once per frame and then moves it
 * to the center of each star's slot.
 */
package mirario.diary.journal.common.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatRatingBar;

import mirario.diary.journal.R;

public class FlexibleRatingBar extends AppCompatRatingBar {
  public int colorOutlineOn = Color.rgb(17, 17, 17);
  public int colorOutlineOff = Color.rgb(97, 97, 97);
  public int colorOutlinePressed = Color.rgb(255, 183, 77);
  public int colorFillOn = Color.rgb(255, 152, 0);
  /**
   * A color int of 0 is fully transparent, so unrated and unrated-pressed stars show no fill by
   * default.
   */
  public int colorFillOff = 0;
  public int colorFillPressedOn = Color.rgb(255, 183, 77);
  public int colorFillPressedOff = 0;
  /**
   * 0 draws a circle; any n above 0 draws a star with n outer and n inner points.
   */
  public int polygonVertices = 5;
  public int polygonRotation = 0;
  /**
   * When null, starSize is derived from the measured bounds; when set, it fixes both starSize and
   * the height.
   */
  public Float definiteStarSize;
  public float starSize;
  public int strokeWidth;
  public final float displayDensity;
  public final Paint fillPaint = new Paint();
  public final Paint outlinePaint = new Paint();
  public Path starPath = new Path();
  public final RectF starBounds = new RectF();
  public final Matrix starMatrix = new Matrix();
  /**
   * Ratio of outer to inner radius: 2.2 puts the inner points at halfWidth / 2.2.
   */
  public float interiorAngleModifier=2.2f;
  public Bitmap ratingBitmap;

  public FlexibleRatingBar(Context context, AttributeSet attrs) {
    super(context, attrs);

    displayDensity = getResources().getDisplayMetrics().density;
    TypedArray a = context.getTheme()
                          .obtainStyledAttributes(attrs, R.styleable.FlexibleRatingBar, 0, 0);
    try {
      // Indexes are positions in R.styleable.FlexibleRatingBar, so they must stay in step with that
      // array.
      colorOutlineOn = a.getInteger(5, colorOutlineOn);
      colorOutlineOff = a.getInteger(4, colorOutlineOff);
      colorOutlinePressed =
          a.getInteger(6, colorOutlinePressed);
      colorFillOn = a.getInteger(1, colorFillOn);
      colorFillOff = a.getInteger(0, colorFillOff);
      colorFillPressedOn =
          a.getInteger(3, colorFillPressedOn);
      colorFillPressedOff =
          a.getInteger(2, colorFillPressedOff);
      polygonVertices =
          a.getInteger(8, polygonVertices);
      polygonRotation =
          a.getInteger(7, 0);
      // A negative width, the default when the attribute is absent, tells onMeasure to compute one
      // from the star size.
      strokeWidth = (int) a.getDimension(9, -1);
    } finally {
      a.recycle();
    }

    fillPaint.setAntiAlias(true);
    outlinePaint.setStrokeWidth(strokeWidth);
    outlinePaint.setStyle(Paint.Style.STROKE);
    outlinePaint.setStrokeJoin(Paint.Join.ROUND);
    outlinePaint.setAntiAlias(true);
  }

  public void setDefiniteStarSize(float size) {
    definiteStarSize = size;
  }

  public void setInteriorAngleModifier(float interiorAngleModifier) {
    this.interiorAngleModifier = interiorAngleModifier;
  }

  public void setPolygonRotation(int polygonRotation) {
    this.polygonRotation = polygonRotation;
  }

  @SuppressWarnings("unused")
  public void setColorOutlineOn(int color) {
    this.colorOutlineOn = color;
  }

  @SuppressWarnings("unused")
  public void setColorOutlineOff(int color) {
    this.colorOutlineOff = color;
  }

  @SuppressWarnings("unused")
  public void setColorOutlinePressed(int color) {
    this.colorOutlinePressed = color;
  }

  @SuppressWarnings("unused")
  public void setColorFillOn(int color) {
    this.colorFillOn = color;
  }

  @SuppressWarnings("unused")
  public void setColorFillOff(int color) {
    this.colorFillOff = color;
  }

  @SuppressWarnings("unused")
  public void setColorFillPressedOn(int color) {
    this.colorFillPressedOn = color;
  }

  @SuppressWarnings("unused")
  public void setColorFillPressedOff(int color) {
    this.colorFillPressedOff = color;
  }

  @SuppressWarnings("unused")
  public void setPolygonVertices(int polygonVertices) {
    this.polygonVertices = polygonVertices;
  }

  @SuppressWarnings("unused")
  public void setStrokeWidth(int strokeWidth) {
    this.strokeWidth = strokeWidth;
  }

  public final BitmapShader createShader(int color, int color2) {

    // Create a base layer for the "on" rating color overlap
    int onWidth = (int) (getRating() * getWidth() / getNumStars());
    // A rating of zero or a full rating takes one solid bitmap, which avoids creating a bitmap of
    // zero width.
    if (onWidth <= 0 || getWidth() - onWidth <= 0) {

      ratingBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
      ratingBitmap.eraseColor(onWidth <= 0 ? color2 : color);
    } else {
      Bitmap bitmapOn = Bitmap.createBitmap(onWidth, getHeight(), Bitmap.Config.ARGB_8888);
      bitmapOn.eraseColor(color);

      Bitmap bitmapOff = Bitmap.createBitmap(getWidth() - onWidth, getHeight(), Bitmap.Config.ARGB_8888);
      bitmapOff.eraseColor(color2);

      // Create a new bitmap with the combined width of both and the height of bitmapOn
      ratingBitmap = Bitmap.createBitmap(bitmapOn.getWidth() + bitmapOff.getWidth(),
                                         bitmapOn.getHeight(),
                                         Bitmap.Config.ARGB_8888);

      Canvas canvas = new Canvas(ratingBitmap);
      // Draw bitmapOn to the canvas
      canvas.drawBitmap(bitmapOn, 0, 0, null);
      // Draw bitmapOff to the canvas
      canvas.drawBitmap(bitmapOff, bitmapOn.getWidth(), 0, null);
    }

    // Return a shader of the bitmap
    return new BitmapShader(ratingBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
  }

  @Override
  public final void onDraw(Canvas canvas) {
    BitmapShader shader = createShader(colorFillOn, colorFillOff);
    BitmapShader pressedShader = createShader(colorFillPressedOn, colorFillPressedOff);
    // Both shaders are built, and the pressed state chooses which pair of fill colors is used.
    fillPaint.setShader(isPressed() ? pressedShader : shader);

    // The path is rebuilt every frame in local coordinates from (0,0) to starSize.
    starPath.rewind();
    final float size = starSize;

    if (polygonVertices == 0) { // Circle
      starPath.addOval(new RectF(0, 0, size, size), Path.Direction.CW);
      starPath.close();
    } else {
      // Starts at top center; each step of 360/n degrees adds an outer vertex on radius halfWidth,
      // then an inner vertex half a step later on the inner radius. For 5 vertices that is 72°
      // steps and 10 edges.
      final float halfWidth = size / 2f;
      final float innerHalfWidth = halfWidth / interiorAngleModifier;
      final float points = polygonVertices;
      final float stepSize = (float) Math.toRadians(360f / points);
      final float innerStepSize = stepSize / 2f;
      final double startAngle = 0;
      starPath.setFillType(Path.FillType.EVEN_ODD);
      starPath.moveTo(halfWidth, 0);

        for (double a = startAngle; a < (float) (Math.PI * 2); a += stepSize) {
        starPath.lineTo((float) (halfWidth - (Math.sin(a) * halfWidth)),
                        (float) (halfWidth - (Math.cos(a) * halfWidth)));
        starPath.lineTo((float) (halfWidth - (Math.sin(a + innerStepSize) * innerHalfWidth)),
          (float) (halfWidth - (Math.cos(a + innerStepSize) * innerHalfWidth)));
      }
      starPath.close();
    }

    // Rotate the star if necessary, can be set by XML
    if (polygonRotation != 0) {
      // The path is scaled so its larger side times 1.15 equals starSize, then rotated by
      // polygonRotation degrees about the origin. The loop below recenters it from its bounds.
      starPath.computeBounds(starBounds, true);
      final float scalar = 1.15f;
      final float maxWidth = Math.max(starBounds.height(), starBounds.width()) * scalar;
      starMatrix.setScale(starSize / maxWidth, starSize / maxWidth);
      starMatrix.preRotate(polygonRotation);
      starPath.transform(starMatrix);
    }

    // Finally, draw!
    for (int i = 0; i < getNumStars(); i++) {
      // Outside the pressed state, star i gets the "on" outline when i < rating, so with rating
      // 2.5 the partly filled third star is outlined as on.
      outlinePaint.setColor(isPressed() ? colorOutlinePressed :
                            i < getRating() ? colorOutlineOn : colorOutlineOff);
      // The path moves cumulatively, so each offset is taken from its current bounds; slot centers
      // are (i + 0.5) * width / numStars, e.g. 50, 150, … 450 px for 500 px and 5 stars.
      starPath.computeBounds(starBounds, true);
      starPath.offset(((i + 0.5f) * getWidth() / getNumStars()) - starBounds.centerX(),
                      (getHeight() / 2) - starBounds.centerY());

      // The shader is in view coordinates, so a star lying across the rating boundary is filled in
      // both colors.
      canvas.drawPath(starPath, fillPaint);
      canvas.drawPath(starPath, outlinePaint);
    }
  }

  @Override
  public final synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    // Used as the preferred width: 50 dp per star, e.g. density 2 and 5 stars give 500 px.
    int desiredHeight = (int) (50 * displayDensity * getNumStars());
    int widthMode = MeasureSpec.getMode(widthMeasureSpec);
    int widthSize = MeasureSpec.getSize(widthMeasureSpec);
    int heightMode = MeasureSpec.getMode(heightMeasureSpec);
    int heightSize = MeasureSpec.getSize(heightMeasureSpec);
    int width;
    int height = heightSize;

    //Measure width
    if (widthMode == MeasureSpec.EXACTLY) {
      //Must be this size
      width = widthSize;
    } else if (widthMode == MeasureSpec.AT_MOST) {
      //Can't be bigger than...
      width = Math.min(desiredHeight, widthSize);
    } else {
      //Be whatever you want
      width = desiredHeight;
    }

    // Measure the height
    if (heightMode != MeasureSpec.EXACTLY) {
      if (heightMode == MeasureSpec.AT_MOST) {
        // An unfixed height defaults to one slot's width, e.g. 500 px over 5 stars gives 100.
        height = Math.min(heightSize, width / getNumStars());
      } else {
        height = width / getNumStars();
      }
    }

    // A fixed star size sets the height and makes the width numStars × size. That width is capped
    // by the nearest ancestor that has already measured a nonzero width.
    if (definiteStarSize != null) {
      height = definiteStarSize.intValue();
      starSize = definiteStarSize;
      desiredHeight = (int) (starSize * getNumStars());
      ViewParent parent = getParent();
      while (parent instanceof ViewGroup && ((ViewGroup) parent).getMeasuredWidth() == 0) {
        parent = parent.getParent();
      }
      if (parent instanceof ViewGroup) {
        width = Math.min(((ViewGroup) parent).getMeasuredWidth(), desiredHeight);
      } else
        width = desiredHeight;
    } else {
      // Without a fixed size, the star fits its slot: the smaller of the height and width /
      // numStars.
      starSize = Math.min(height, width / getNumStars());
    }

    // Calculate an optimal stroke width ratio relative to the star's size
    if (strokeWidth < 0)
      strokeWidth = (int) (starSize / 15f);
    outlinePaint.setStrokeWidth(strokeWidth);
    // The star shrinks by the stroke width so its outline stays inside the slot, and circles
    // shrink further to 80%, e.g. 100 − 6 = 94, then 75.2.
    starSize -= strokeWidth;

    if (polygonVertices == 0) {
      starSize *= .8;
    }

    setMeasuredDimension(width, height); //MUST CALL THIS
  }
}
