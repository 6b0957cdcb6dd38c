/* Stand-in for edmodo's Cropper CropImageView (not served by any registry): shows a bitmap with a
 * crop window over it. The window is kept in bitmap pixels: it starts as the largest centred window
 * of the aspect ratio (fixed ratio) or the whole image, can be moved by dragging inside it and
 * resized by dragging a corner. rotateImage turns the bitmap itself, and getCroppedImage cuts the
 * window out of the (rotated) bitmap. Guidelines: 0 off, 1 while touching, 2 always. */
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

public class CropImageView extends ImageView {

    private static final int DRAG_NONE = 0;
    private static final int DRAG_MOVE = 1;
    private static final int DRAG_TOP_LEFT = 2;
    private static final int DRAG_TOP_RIGHT = 3;
    private static final int DRAG_BOTTOM_LEFT = 4;
    private static final int DRAG_BOTTOM_RIGHT = 5;

    private Bitmap bitmap;
    private final RectF cropRect = new RectF();
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    private boolean fixAspectRatio;
    private int guidelines = 1;

    private int dragMode = DRAG_NONE;
    private float lastX;
    private float lastY;
    private final float touchRadius;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadePaint = new Paint();

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_CENTER);
        float density = context.getResources().getDisplayMetrics().density;
        touchRadius = 24 * density;
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        guidelinePaint.setStyle(Paint.Style.STROKE);
        guidelinePaint.setStrokeWidth(1);
        guidelinePaint.setColor(0xaaffffff);
        shadePaint.setColor(0x99000000);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        super.setImageBitmap(bm);
        resetCropRect();
    }

    /** Turns the image clockwise by degrees; the crop window starts over on the turned image. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        setImageBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
    }

    /**
     * The values are taken unchecked here, so a zero or negative part gives a broken ratio in
     * resetCropRect and resize; the library rejects a part of zero or less with an
     * IllegalArgumentException.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
        resetCropRect();
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        this.fixAspectRatio = fixAspectRatio;
        resetCropRect();
    }

    public void setGuidelines(int guidelines) {
        this.guidelines = guidelines;
        invalidate();
    }

    /** The pixels of the (rotated) bitmap under the crop window. */
    public Bitmap getCroppedImage() {
        int left = Math.max(0, Math.round(cropRect.left));
        int top = Math.max(0, Math.round(cropRect.top));
        int right = Math.min(bitmap.getWidth(), Math.round(cropRect.right));
        int bottom = Math.min(bitmap.getHeight(), Math.round(cropRect.bottom));
        return Bitmap.createBitmap(bitmap, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        float w = bitmap.getWidth();
        float h = bitmap.getHeight();
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float cw = w;
            float ch = w / ratio;
            if (ch > h) {
                ch = h;
                cw = h * ratio;
            }
            cropRect.set((w - cw) / 2, (h - ch) / 2, (w + cw) / 2, (h + ch) / 2);
        } else {
            cropRect.set(0, 0, w, h);
        }
        invalidate();
    }

    /** Maps bitmap pixels to this view's coordinates. */
    private Matrix bitmapToView() {
        Matrix matrix = new Matrix();
        Drawable drawable = getDrawable();
        if (drawable != null) {
            matrix.setScale((float) drawable.getIntrinsicWidth() / bitmap.getWidth(),
                    (float) drawable.getIntrinsicHeight() / bitmap.getHeight());
        }
        matrix.postConcat(getImageMatrix());
        matrix.postTranslate(getPaddingLeft(), getPaddingTop());
        return matrix;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        Matrix matrix = bitmapToView();
        RectF image = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        matrix.mapRect(image);
        RectF crop = new RectF(cropRect);
        matrix.mapRect(crop);
        canvas.drawRect(image.left, image.top, image.right, crop.top, shadePaint);
        canvas.drawRect(image.left, crop.bottom, image.right, image.bottom, shadePaint);
        canvas.drawRect(image.left, crop.top, crop.left, crop.bottom, shadePaint);
        canvas.drawRect(crop.right, crop.top, image.right, crop.bottom, shadePaint);
        canvas.drawRect(crop, borderPaint);
        if (guidelines == 2 || (guidelines == 1 && dragMode != DRAG_NONE)) {
            for (int i = 1; i <= 2; i++) {
                float x = crop.left + crop.width() * i / 3;
                float y = crop.top + crop.height() * i / 3;
                canvas.drawLine(x, crop.top, x, crop.bottom, guidelinePaint);
                canvas.drawLine(crop.left, y, crop.right, y, guidelinePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            // Only the four corners and the inside of the window can be grabbed here; the
            // library's crop window can also be resized by dragging any one of its four edges.
            case MotionEvent.ACTION_DOWN:
                RectF crop = new RectF(cropRect);
                bitmapToView().mapRect(crop);
                if (near(x, y, crop.left, crop.top)) {
                    dragMode = DRAG_TOP_LEFT;
                } else if (near(x, y, crop.right, crop.top)) {
                    dragMode = DRAG_TOP_RIGHT;
                } else if (near(x, y, crop.left, crop.bottom)) {
                    dragMode = DRAG_BOTTOM_LEFT;
                } else if (near(x, y, crop.right, crop.bottom)) {
                    dragMode = DRAG_BOTTOM_RIGHT;
                } else if (crop.contains(x, y)) {
                    dragMode = DRAG_MOVE;
                } else {
                    dragMode = DRAG_NONE;
                    return false;
                }
                lastX = x;
                lastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragMode == DRAG_NONE) {
                    return false;
                }
                float[] values = new float[9];
                bitmapToView().getValues(values);
                float dx = (x - lastX) / values[Matrix.MSCALE_X];
                float dy = (y - lastY) / values[Matrix.MSCALE_Y];
                lastX = x;
                lastY = y;
                if (dragMode == DRAG_MOVE) {
                    move(dx, dy);
                } else {
                    resize(dx, dy);
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragMode = DRAG_NONE;
                invalidate();
                return true;
        }
        return false;
    }

    private boolean near(float x, float y, float px, float py) {
        return Math.abs(x - px) <= touchRadius && Math.abs(y - py) <= touchRadius;
    }

    private void move(float dx, float dy) {
        dx = clamp(dx, -cropRect.left, bitmap.getWidth() - cropRect.right);
        dy = clamp(dy, -cropRect.top, bitmap.getHeight() - cropRect.bottom);
        cropRect.offset(dx, dy);
    }

    /** Moves the dragged corner while the opposite one stays put, keeping the ratio when fixed. */
    private void resize(float dx, float dy) {
        boolean left = dragMode == DRAG_TOP_LEFT || dragMode == DRAG_BOTTOM_LEFT;
        boolean top = dragMode == DRAG_TOP_LEFT || dragMode == DRAG_TOP_RIGHT;
        float anchorX = left ? cropRect.right : cropRect.left;
        float anchorY = top ? cropRect.bottom : cropRect.top;
        float maxW = left ? anchorX : bitmap.getWidth() - anchorX;
        float maxH = top ? anchorY : bitmap.getHeight() - anchorY;
        float minSize = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 10f;
        float w = cropRect.width() + (left ? -dx : dx);
        float h = cropRect.height() + (top ? -dy : dy);
        if (fixAspectRatio) {
            float ratio = (float) aspectRatioX / aspectRatioY;
            float maxRatioW = Math.min(maxW, maxH * ratio);
            w = clamp(w, Math.min(minSize, maxRatioW), maxRatioW);
            h = w / ratio;
        } else {
            w = clamp(w, Math.min(minSize, maxW), maxW);
            h = clamp(h, Math.min(minSize, maxH), maxH);
        }
        cropRect.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY,
                left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(value, max));
    }
}
