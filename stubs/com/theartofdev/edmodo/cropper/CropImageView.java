// Stand-in for the image cropper's CropImageView: the image with a draggable crop frame of the asked aspect ratio.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {
    public enum Guidelines { ON }

    public enum CropShape { RECTANGLE }

    private final Paint paint = new Paint();
    private final RectF crop = new RectF(), shown = new RectF();
    private Bitmap bitmap;
    private float lastX, lastY;

    public CropImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xFFFFFFFF);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /** Shows the bitmap with the largest centred frame of ratio x:y (the whole image when x or y is 0). */
    public void setImage(Bitmap bitmap, int x, int y) {
        this.bitmap = bitmap;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (x > 0 && y > 0) {
            if (w * y > h * x) w = h * x / y;
            else h = w * y / x;
        }
        crop.set(0, 0, w, h);
        crop.offset((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2);
        setImageBitmap(bitmap);
    }

    public Bitmap getCroppedImage() {
        return Bitmap.createBitmap(bitmap, Math.round(crop.left), Math.round(crop.top),
                Math.max(1, Math.round(crop.width())), Math.max(1, Math.round(crop.height())));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) return;
        getImageMatrix().mapRect(shown, crop);
        shown.offset(getPaddingLeft(), getPaddingTop());
        canvas.drawRect(shown, paint);
        // Guidelines are always drawn here, while the library shows them according to its
        // Guidelines setting.
        for (int i = 1; i < 3; i++) {
            float gx = shown.left + shown.width() * i / 3, gy = shown.top + shown.height() * i / 3;
            canvas.drawLine(gx, shown.top, gx, shown.bottom, paint);
            canvas.drawLine(shown.left, gy, shown.right, gy, paint);
        }
    }

    /**
     * A drag only moves the frame and its size stays fixed, whereas the library's view also
     * resizes it from its edges and corners.
     */
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (bitmap == null) return false;
        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            float[] m = new float[9];
            getImageMatrix().getValues(m);
            float left = crop.left + (e.getX() - lastX) / m[Matrix.MSCALE_X], top = crop.top + (e.getY() - lastY) / m[Matrix.MSCALE_Y];
            crop.offsetTo(Math.max(0, Math.min(left, bitmap.getWidth() - crop.width())),
                    Math.max(0, Math.min(top, bitmap.getHeight() - crop.height())));
            invalidate();
        }
        lastX = e.getX();
        lastY = e.getY();
        return true;
    }
}
