/*
 * Shows an image scaled to fit and centred, lets a pinch zoom it between 1x and MAX_SCALE around
 * the pinch focus, and lets one finger pan it once zoomed. Both gestures change the shared matrix
 * and then call applyMatrix, which corrects the translation before the matrix is handed to the
 * view. fitImage resets matrix and scale whenever the drawable or the view size changes.
 * onTouchEvent feeds both detectors on every event and forwards events to the base ImageView only
 * until a gesture is detected, so plain taps still click and long-press.
 */
package com.ixvenor.customview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放的图片：图片先居中完整显示，可放大到 MAX_SCALE 倍，放大后可拖动查看。
 * 没有缩放或拖动的手势仍按普通点击、长按处理。
 */
public class PinchImageView extends ImageView {

    private static final float MAX_SCALE = 4f;

    private Matrix matrix = new Matrix();
    /**
     * Zoom relative to the fitted matrix, kept within [1, MAX_SCALE]; it must be reset together
     * with the matrix or the clamps in onScale drift.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;
    /**
     * 本次手势是否缩放或拖动过；是的话不再当作点击。
     */
    private boolean gesture;

    public PinchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // MATRIX scale type is required, otherwise the view ignores setImageMatrix.
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float f = detector.getScaleFactor();
                // Clamps the result rather than the factor: with scale 3 and factor 1.5 the target
                // 4.5 becomes 4, and f becomes 4/3 so the matrix lands exactly on 4x.
                float target = Math.max(1f, Math.min(MAX_SCALE, scale * f));
                f = target / scale;
                scale = target;
                // Scaling about the focus keeps the point between the fingers in place;
                // applyMatrix then removes any gap this opens at the edges.
                matrix.postScale(f, f, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // At 1x the image already fits, so returning false leaves a drag unconsumed, and
                // onTouchEvent then keeps treating it as a possible click.
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    applyMatrix();
                    return true;
                }
                return false;
            }
        });
        // At construction the width is 0, so this only resets scale and matrix to identity.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // 构造方法里父类也会调用此方法，那时成员还未初始化
        if (matrix != null) {
            fitImage();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The fit depends on the view size, so any zoom is discarded and the image refitted.
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // Each new first finger starts a fresh gesture that may again count as a click.
            gesture = false;
        }
        // Runs before the checks below so isInProgress reflects this event.
        scaleDetector.onTouchEvent(event);
        // True only when onScroll consumed a move, which happens only while zoomed.
        boolean scrolled = gestureDetector.onTouchEvent(event) && event.getActionMasked() == MotionEvent.ACTION_MOVE;
        // A second finger counts as a gesture even before the scale detector starts.
        if (!gesture && (scaleDetector.isInProgress() || scrolled || event.getPointerCount() > 1)) {
            gesture = true;
            // 取消父类正在跟踪的点击和长按
            MotionEvent cancel = MotionEvent.obtain(event);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.onTouchEvent(cancel);
            cancel.recycle();
        }
        if (!gesture) {
            super.onTouchEvent(event);
        }
        // While zoomed, the parent is asked not to intercept so its own scrolling does not take
        // over the drag.
        if (scale > 1f) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        // Always consumes the event so the view keeps receiving the rest of the gesture.
        return true;
    }

    /**
     * 居中完整显示整张图片，缩放回到 1。
     */
    private void fitImage() {
        Drawable d = getDrawable();
        scale = 1f;
        matrix.reset();
        // Without a drawable or with any zero size the matrix stays identity; e.g. a 1000x500
        // image in a 500x500 view scales to 500x250 and sits 125 px down.
        if (d != null && getWidth() > 0 && getHeight() > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            RectF src = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            matrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
        }
        setImageMatrix(matrix);
    }

    /**
     * 图片比视图小的方向居中，比视图大的方向不留空白。
     */
    private void applyMatrix() {
        Drawable d = getDrawable();
        if (d != null) {
            RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            // Maps the intrinsic bounds through the current matrix to get the image's on-screen
            // rectangle.
            matrix.mapRect(rect);
            float dx = 0, dy = 0;
            if (rect.width() <= getWidth()) {
                // Example: image width 300 in a 500 view with left 50 gives dx = 100 - 50 = 50,
                // moving left to 100 so the image is centred.
                dx = (getWidth() - rect.width()) / 2 - rect.left;
            } else if (rect.left > 0) {
                // A wider image with a gap on the left is pulled back to the edge; e.g. left 20
                // gives dx -20.
                dx = -rect.left;
            } else if (rect.right < getWidth()) {
                dx = getWidth() - rect.right;
            }
            if (rect.height() <= getHeight()) {
                dy = (getHeight() - rect.height()) / 2 - rect.top;
            } else if (rect.top > 0) {
                dy = -rect.top;
            } else if (rect.bottom < getHeight()) {
                dy = getHeight() - rect.bottom;
            }
            matrix.postTranslate(dx, dy);
        }
        setImageMatrix(matrix);
    }
}
