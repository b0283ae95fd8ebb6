/*
 * Draws the bitmap fitted to the view with a crop rectangle kept in bitmap pixels, and maps
 * touches back through the inverse matrix so that a drag replaces that rectangle. Unlike the
 * library's view, it has no resize handles, aspect ratio or layout constructor.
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
import android.view.MotionEvent;
import android.view.View;

/**
 * Part of the cropper replacement (see CropImage): shows the image fitted to the view with the crop
 * window, at first the whole image; a drag sets the window to the dragged rectangle.
 */
public class CropImageView extends View {

    /**
     * Lacks the library's ON_TOUCH value.
     */
    public enum Guidelines { OFF, ON }

    private final Bitmap bitmap;
    private final Guidelines guidelines;
    private final RectF crop;
    private final Matrix matrix = new Matrix();
    private final Paint paint = new Paint();
    private final float[] down = new float[2];

    CropImageView(Context context, Bitmap bitmap, Guidelines guidelines) {
        super(context);
        this.bitmap = bitmap;
        this.guidelines = guidelines;
        crop = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.parseColor("#2196f3"));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()),
                new RectF(0, 0, width, height), Matrix.ScaleToFit.CENTER);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, matrix, null);
        RectF window = new RectF();
        matrix.mapRect(window, crop);
        paint.setStrokeWidth(4);
        canvas.drawRect(window, paint);
        if (guidelines == Guidelines.ON) {
            paint.setStrokeWidth(1);
            for (int i = 1; i < 3; i++) {
                float x = window.left + window.width() * i / 3, y = window.top + window.height() * i / 3;
                canvas.drawLine(x, window.top, x, window.bottom, paint);
                canvas.drawLine(window.left, y, window.right, y, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float[] point = {event.getX(), event.getY()};
        Matrix inverse = new Matrix();
        matrix.invert(inverse);
        inverse.mapPoints(point);
        point[0] = Math.max(0, Math.min(bitmap.getWidth(), point[0]));
        point[1] = Math.max(0, Math.min(bitmap.getHeight(), point[1]));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            System.arraycopy(point, 0, down, 0, 2);
        } else if (Math.abs(point[0] - down[0]) >= 1 && Math.abs(point[1] - down[1]) >= 1) {
            crop.set(Math.min(down[0], point[0]), Math.min(down[1], point[1]),
                    Math.max(down[0], point[0]), Math.max(down[1], point[1]));
            invalidate();
        }
        return true;
    }

    Bitmap getCroppedImage() {
        Rect rect = new Rect();
        crop.round(rect);
        return Bitmap.createBitmap(bitmap, rect.left, rect.top, rect.width(), rect.height());
    }
}
