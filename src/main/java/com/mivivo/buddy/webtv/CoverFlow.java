/*
 * Renders a Gallery as a 3D cover flow by giving each child a static matrix transformation.
 * onSizeChanged caches the horizontal centre. getChildStaticTransformation measures how far a
 * child's centre lies from it in child widths, clamped to -1..1. transformImage turns that
 * distance into a Y rotation, a depth shift and a fade through one shared Camera. Image sizes are
 * pushed to an AbstractCoverFlowImageAdapter whenever either size or the adapter is set.
 */
package com.mivivo.buddy.webtv;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;
import android.widget.SpinnerAdapter;

import com.mivivo.buddy.webtv.adapters.AbstractCoverFlowImageAdapter;

/**
 * Main-menu carousel: a Gallery whose centred item is brought forward by maxZoom and whose other
 * items turn away from the centre, up to maxRotation degrees (Gallery draws the selected item last).
 */
@SuppressWarnings("deprecation")
public class CoverFlow extends Gallery {

    private final Camera camera = new Camera();
    private int maxRotation = 60;
    private int maxZoom = -120;
    private int coverflowCenter;
    private float imageWidth;
    private float imageHeight;

    public CoverFlow(Context context) {
        super(context);
    }

    public CoverFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMaxZoom(int maxZoom) {
        this.maxZoom = maxZoom;
    }

    public void setImageWidth(float imageWidth) {
        this.imageWidth = imageWidth;
        passSizeToAdapter(getAdapter());
    }

    public void setImageHeight(float imageHeight) {
        this.imageHeight = imageHeight;
        passSizeToAdapter(getAdapter());
    }

    @Override
    public void setAdapter(SpinnerAdapter adapter) {
        // Sizes are handed over before super.setAdapter so the views built for the first layout
        // already use them.
        passSizeToAdapter(adapter);
        super.setAdapter(adapter);
    }

    /** The image adapters size their views from these values. */
    private void passSizeToAdapter(SpinnerAdapter adapter) {
        if (adapter instanceof AbstractCoverFlowImageAdapter) {
            if (imageWidth > 0) {
                ((AbstractCoverFlowImageAdapter) adapter).setWidth(imageWidth);
            }
            if (imageHeight > 0) {
                ((AbstractCoverFlowImageAdapter) adapter).setHeight(imageHeight);
            }
        }
    }

    private int getCenterOfCoverflow() {
        // Centre of the content area: width 1280 with paddings of 40 and 40 gives 600 + 40 = 640.
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / 2 + getPaddingLeft();
    }

    private static int getCenterOfView(View view) {
        return view.getLeft() + view.getWidth() / 2;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        coverflowCenter = getCenterOfCoverflow();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected boolean getChildStaticTransformation(View child, android.view.animation.Transformation t) {
        t.clear();
        t.setTransformationType(android.view.animation.Transformation.TYPE_MATRIX);

        int childCenter = getCenterOfView(child);
        int childWidth = child.getWidth();
        // Before the first size change coverflowCenter is 0, and unmeasured children have width 0.
        // Returning false draws them untransformed and avoids dividing by zero.
        if (childWidth == 0 || coverflowCenter == 0) {
            return false;
        }
        // Example with centre 640 and child width 200. A child centred at 540 gets offset 0.5, so
        // 30 degrees, z = -120*0.5 + 100*0.5 = -10 and alpha 0.8. At 440 or beyond, the offset is
        // clamped to 1, giving 60 degrees, z 100 and alpha 0.6.
        float offset = Math.max(-1f, Math.min(1f, (float) (coverflowCenter - childCenter) / childWidth));
        transformImage(child, t, (int) (offset * maxRotation), Math.abs(offset));
        return true;
    }

    private void transformImage(View child, android.view.animation.Transformation t, int rotationAngle, float distance) {
        // save and restore keep the shared Camera from carrying one child's rotation over into the
        // next.
        camera.save();
        Matrix matrix = t.getMatrix();
        // Layout params take precedence over the measured size whenever they give a positive
        // dimension.
        int height = child.getLayoutParams() != null && child.getLayoutParams().height > 0
                ? child.getLayoutParams().height : child.getHeight();
        int width = child.getLayoutParams() != null && child.getLayoutParams().width > 0
                ? child.getLayoutParams().width : child.getWidth();

        // The centred item comes forward by maxZoom (a negative z is closer); the others recede.
        camera.translate(0.0f, 0.0f, maxZoom * (1f - distance) + 100.0f * distance);
        camera.rotateY(rotationAngle);
        camera.getMatrix(matrix);
        // Moving the pivot to the child's centre and back makes the rotation and depth shift act
        // around the middle of the image, not its left edge.
        matrix.preTranslate(-(width / 2f), -(height / 2f));
        matrix.postTranslate(width / 2f, height / 2f);
        camera.restore();
        t.setAlpha(1f - 0.4f * distance);
    }
}
