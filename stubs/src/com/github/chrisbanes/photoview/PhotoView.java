// Stand-in for the PhotoView library's PhotoView: an ImageView that zooms by pinch or double tap and pans
// when zoomed; a single tap is its click.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

public class PhotoView extends AppCompatImageView {
    private final Matrix zoom = new Matrix();
    private final ScaleGestureDetector scaler;
    private final GestureDetector gestures;
    private float scale = 1f;
    private ScaleType baseType;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaler = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomBy(scale > 1f ? 1f / scale : 2.5f, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    zoom.postTranslate(-dx, -dy);
                    setImageMatrix(zoom);
                }
                return true;
            }
        });
    }

    // Scales by factor around (x, y), kept between 1x and 4x; back at 1x the view's own scale type returns.
    private void zoomBy(float factor, float x, float y) {
        factor = Math.max(1f, Math.min(4f, scale * factor)) / scale;
        if (factor == 1f) return;
        if (scale == 1f) {
            baseType = getScaleType();
            zoom.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        scale *= factor;
        zoom.postScale(factor, factor, x, y);
        if (scale < 1.01f) {
            scale = 1f;
            setScaleType(baseType);
        } else {
            setImageMatrix(zoom);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        getParent().requestDisallowInterceptTouchEvent(scale > 1f);
        scaler.onTouchEvent(event);
        gestures.onTouchEvent(event);
        return true;
    }
}
