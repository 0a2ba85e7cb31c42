/*
 * Sizes an ImageView to a fixed width-to-height ratio, read from XML attributes or set in code,
 * and on large-screen layouts stretches each bitmap to the view's size before showing it.
 * setImageBitmap either scales a bitmap to the current size or, before the first layout, parks it
 * in temp. onMeasure then applies the ratio once per change and hands any parked bitmap to
 * ImageView, scaled to the final measured size. The ratio flag and temp are the state shared
 * between the two methods.
 */
package com.fenrofen.lib.ui.views;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrofen.lib.utils.MLog;
import com.fenrofen.libdownload.R;

public class AspectRatioImageView extends ImageView {
    public static final int CROP_TOP = 0;
    public static final int CROP_BOTTOM = 1;
    public static final int CROP_CENTER = 2;
    /**
     * -1 means no ratio; in that case onMeasure keeps the size ImageView computes.
     */
    private float aspectRatio = -1.0F;
    private boolean isVertical = false;
    private int scaleType = 2;
    /**
     * Starts true so the first measure applies a ratio from XML. That measure clears it, and
     * setAspectRatio sets it again.
     */
    private boolean aspectRatioChanged = true;

    public AspectRatioImageView(Context context) {
        // This constructor skips init, so aspectRatio stays -1 and no ratio is applied until
        // setAspectRatio is called.
        super(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.init(attrs);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray a = this.getContext().getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioView, 0, 0);

        try {
            this.aspectRatio = a.getFloat(R.styleable.AspectRatioView_aspectRatio, -1.0F);
            // Orientation 0, which is also the default, makes the height follow the width; any
            // other value makes the width follow the height.
            this.isVertical = a.getInt(R.styleable.AspectRatioView_orientation, 0) == 0;
            this.scaleType = a.getInt(R.styleable.AspectRatioView_scaleType, 0);
        } finally {
            // A TypedArray must be recycled even if a read throws, which is why this sits in
            // finally.
            a.recycle();
        }

    }

    // Bitmap kept until the view has a width to scale it to
    private Bitmap temp;

    @Override
    public void setImageBitmap(Bitmap bm) {
        Configuration configuration = getResources().getConfiguration();

        // Only large-screen configurations rescale; every other screen size passes the bitmap
        // through unchanged.
        if (((configuration.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE)) {

            // Before the first layout the width is 0. The bitmap is held in temp, and onMeasure
            // picks it up once a nonzero size is measured.
            if (getWidth() == 0){
                temp = bm;
                MLog.temp("setImageBitmap 4 w = " + getWidth() + " h = " + getHeight());
                return;
            }
            MLog.temp("setImageBitmap w = " + getWidth() + " h = " + getHeight());
            // With filtering off, scaling uses nearest-neighbour sampling, and the bitmap is
            // stretched to the view's size without keeping its own proportions.
            Bitmap bmm = Bitmap.createScaledBitmap(bm, getWidth(), getHeight(), false);
            super.setImageBitmap(bmm);
        } else {
            MLog.temp("setImageBitmap 2 w = " + getWidth() + " h = " + getHeight());
            super.setImageBitmap(bm);
        }
    }

    public void setAspectRatio(float ratio) {
        this.aspectRatio = ratio;
        // Only stores the ratio. It takes effect at the next measure pass, which this method does
        // not request.
        this.aspectRatioChanged = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only the first pass after construction or setAspectRatio reshapes the view; later passes
        // keep the size from super.onMeasure.
        if (this.aspectRatio != -1.0F && this.aspectRatioChanged) {
            this.aspectRatioChanged = false;
            int height;
            int width;
            // With measured width 300 and ratio 1.5 the result is 300 x 200. Horizontally,
            // measured height 200 and ratio 1.5 give 300 x 200.
            if (this.isVertical) {
                height = (int) ((float) this.getMeasuredWidth() / this.aspectRatio);
                width = this.getMeasuredWidth();
                this.setMeasuredDimension(width, height);
            } else {
                width = (int) ((float) this.getMeasuredHeight() * this.aspectRatio);
                height = this.getMeasuredHeight();
                this.setMeasuredDimension(width, height);
            }

            if (width == 0){
                MLog.temp("setImageBitmap 7 w = " + width + " h = " + height);
            }

            // A parked bitmap is scaled here to the ratio-adjusted size, once that size is known.
            // temp is then cleared so the bitmap is used only once.
            if (temp != null && width != 0){
                Bitmap bmm = Bitmap.createScaledBitmap(temp, width, height, false);
                super.setImageBitmap(bmm);
                temp = null;
                MLog.temp("setImageBitmap 3 w = " + width + " h = " + height);
            }
        }

        // Covers passes where the ratio block did not run, such as no ratio or an unchanged one.
        // The parked bitmap is fitted to whatever size was measured, once both sides are nonzero.
        if (temp != null && getMeasuredWidth() != 0 && getMeasuredHeight() != 0) {
            Bitmap bmm = Bitmap.createScaledBitmap(temp, getMeasuredWidth(), getMeasuredHeight(), false);
            super.setImageBitmap(bmm);
            temp = null;
        }

    }
}
