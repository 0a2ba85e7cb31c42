/*
 * Scales its drawable with an image matrix so that it covers the view's padded area while keeping
 * its proportions. The image is anchored at the top-left, so any overflow is cut at the right or
 * bottom. The matrix is recomputed whenever the frame is set and after each layout.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class TopCropImageView extends ImageView {

    public TopCropImageView(Context context) {
        super(context);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public TopCropImageView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        recomputeImgMatrix();
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        // Runs before the new bounds are stored, so it still sees the old size; the call in
        // onLayout then uses the final size.
        recomputeImgMatrix();
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        setScaleType(ScaleType.MATRIX);
    }

    private void recomputeImgMatrix() {
        final Drawable d = getDrawable();
        if (d == null) {
            return;
        }

        final Matrix matrix = getImageMatrix();

        final int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        final int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        final int drawableWidth = d.getIntrinsicWidth();
        final int drawableHeight = d.getIntrinsicHeight();

        final float widthRatio = (float) viewHeight / (float) drawableHeight;
        final float heightRatio = (float) viewWidth / (float) drawableWidth;

        // Comparing cross products avoids dividing. Example: a 200x100 drawable in a 300x300 view
        // gives 60000 > 30000, so a scale of 3 fills the height and 300 px are cut at the right. A
        // 100x200 drawable also gets a scale of 3, and its bottom is cut.
        final float scaleRatio = (drawableWidth * viewHeight > drawableHeight * viewWidth) ? widthRatio : heightRatio;

        // Only a scale is set, with no translation, so the image starts at the top-left corner of
        // the content area.
        matrix.setScale(scaleRatio, scaleRatio);

        setImageMatrix(matrix);
    }
}
