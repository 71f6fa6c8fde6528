/*
 * Stand-in for the Android Image Cropper library's crop view (com.theartofdev.edmodo.cropper),
 * which this machine cannot fetch: the picture fitted into the view with a crop window that a
 * finger moves by its inside or resizes by a corner.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows a picture and a crop window over it. The window is kept in the picture's own pixels, so
 * the crop is the same whatever size the view has.
 */
public class CropImageView extends View {

    private static final int NONE = -1;
    private static final int MOVE = 0;
    private static final int MIN_SIZE = 32;

    private final Matrix toView = new Matrix();
    private final Matrix toImage = new Matrix();
    private final Paint dim = new Paint();
    private final Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Bitmap bitmap;
    private CropImageOptions options;
    private final Rect crop = new Rect();
    private int dragging = NONE;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        super(context);
        dim.setColor(Color.argb(136, 0, 0, 0));
        frame.setColor(Color.WHITE);
        frame.setStyle(Paint.Style.STROKE);
        frame.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        handleRadius = 24 * getResources().getDisplayMetrics().density;
    }

    /**
     * Shows bitmap with the first crop window the options give: as large as the aspect ratio
     * allows when it is fixed, else the whole picture, centred and inset by the padding share.
     */
    public void setImageBitmap(Bitmap bitmap, CropImageOptions options) {
        this.bitmap = bitmap;
        this.options = options;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        int cropHeight = height;
        if (options.fixAspectRatio) {
            if ((long) width * options.aspectRatioY > (long) height * options.aspectRatioX) {
                cropWidth = (int) ((long) height * options.aspectRatioX / options.aspectRatioY);
            } else {
                cropHeight = (int) ((long) width * options.aspectRatioY / options.aspectRatioX);
            }
        }
        int padX = (int) (cropWidth * options.initialCropWindowPaddingRatio);
        int padY = (int) (cropHeight * options.initialCropWindowPaddingRatio);
        crop.set((width - cropWidth) / 2 + padX, (height - cropHeight) / 2 + padY,
                (width + cropWidth) / 2 - padX, (height + cropHeight) / 2 - padY);
        invalidate();
    }

    /**
     * Turns the picture a quarter turn clockwise and starts over with the first crop window.
     */
    public void rotate() {
        Matrix turn = new Matrix();
        turn.postRotate(90);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), turn, true), options);
    }

    /**
     * The crop window in the picture's pixels.
     */
    public Rect getCropRect() {
        return new Rect(crop);
    }

    /**
     * Sets the crop window, in the picture's pixels; the part outside the picture is left off.
     */
    public void setCropRect(Rect rect) {
        Rect inside = new Rect(rect);
        if (inside.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight())) {
            crop.set(inside);
            invalidate();
        }
    }

    /**
     * The part of the picture inside the crop window.
     */
    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, crop.left, crop.top, crop.width(), crop.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null) {
            return;
        }
        toView.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        toView.invert(toImage);
        canvas.drawBitmap(bitmap, toView, null);
        RectF picture = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        RectF window = new RectF(crop);
        toView.mapRect(picture);
        toView.mapRect(window);
        canvas.drawRect(picture.left, picture.top, picture.right, window.top, dim);
        canvas.drawRect(picture.left, window.bottom, picture.right, picture.bottom, dim);
        canvas.drawRect(picture.left, window.top, window.left, window.bottom, dim);
        canvas.drawRect(window.right, window.top, picture.right, window.bottom, dim);
        canvas.drawRect(window, frame);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float[] point = {event.getX(), event.getY()};
        toImage.mapPoints(point);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = grab(point[0], point[1], toImage.mapRadius(handleRadius));
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging == MOVE) {
                    int dx = Math.max(-crop.left, Math.min(Math.round(point[0] - lastX), bitmap.getWidth() - crop.right));
                    int dy = Math.max(-crop.top, Math.min(Math.round(point[1] - lastY), bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                    point[0] = lastX + dx;
                    point[1] = lastY + dy;
                } else if (dragging != NONE) {
                    dragCorner(dragging, point[0], point[1]);
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = NONE;
                break;
            default:
                break;
        }
        lastX = point[0];
        lastY = point[1];
        return dragging != NONE;
    }

    /**
     * Which part of the window a touch at (x, y) takes: a corner (1 top left, 2 top right,
     * 3 bottom left, 4 bottom right) within radius, else the inside, else nothing.
     */
    private int grab(float x, float y, float radius) {
        boolean left = Math.abs(x - crop.left) <= radius;
        boolean right = Math.abs(x - crop.right) <= radius;
        boolean top = Math.abs(y - crop.top) <= radius;
        boolean bottom = Math.abs(y - crop.bottom) <= radius;
        if (top && (left || right)) {
            return left ? 1 : 2;
        } else if (bottom && (left || right)) {
            return left ? 3 : 4;
        }
        return crop.contains((int) x, (int) y) ? MOVE : NONE;
    }

    /**
     * Moves a corner to (x, y) while the opposite corner stays, within the picture, no smaller
     * than MIN_SIZE and, when fixed, in the aspect ratio.
     */
    private void dragCorner(int corner, float x, float y) {
        boolean left = corner == 1 || corner == 3;
        boolean top = corner == 1 || corner == 2;
        int anchorX = left ? crop.right : crop.left;
        int anchorY = top ? crop.bottom : crop.top;
        int maxWidth = left ? anchorX : bitmap.getWidth() - anchorX;
        int maxHeight = top ? anchorY : bitmap.getHeight() - anchorY;
        int width = Math.max(Math.min(MIN_SIZE, maxWidth), Math.min(Math.round(Math.abs(x - anchorX)), maxWidth));
        int height = Math.max(Math.min(MIN_SIZE, maxHeight), Math.min(Math.round(Math.abs(y - anchorY)), maxHeight));
        if (options.fixAspectRatio) {
            height = (int) ((long) width * options.aspectRatioY / options.aspectRatioX);
            if (height > maxHeight) {
                height = maxHeight;
                width = (int) ((long) height * options.aspectRatioX / options.aspectRatioY);
            }
        }
        crop.set(left ? anchorX - width : anchorX, top ? anchorY - height : anchorY,
                left ? anchorX : anchorX + width, top ? anchorY : anchorY + height);
    }

    /**
     * What a crop gave: the picture it was made from, the file it was written to, or the error.
     */
    public static class CropResult {

        /** The picture the crop was made from. */
        public final Uri sourceUri;

        /** The cropped picture's file; null after an error. */
        public final Uri croppedUri;

        /** Why there is no crop; null after a crop. */
        public final Exception error;

        public CropResult(Uri source, Uri cropped, Exception error) {
            this.sourceUri = source;
            this.croppedUri = cropped;
            this.error = error;
        }
    }
}
