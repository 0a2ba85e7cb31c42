/*
 * Static UI helpers with no shared state. They cover screen and view measurement, toasts from any
 * thread, hiding the keyboard, HTML parsing across API levels, rounded bitmaps, an input length
 * limit, status bar colour and progress bar tinting.
 */
package com.fenrofen.lib.ui.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

/**
 * Small UI helpers shared by the library and the app.
 */
public class Util {

    /**
     * Width in pixels of the display in its current orientation.
     */
    public static int getScreenW(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getMeasuredWidth(View view) {
        // UNSPECIFIED lets the view report its natural size. This re-measures the view and
        // overwrites its stored measured size until the next layout pass.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredWidth();
    }

    public static int getMeasuredHeight(View view) {
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        return view.getMeasuredHeight();
    }

    /**
     * Must be called on a thread with a Looper, usually the main thread; use showToastOnUIThread
     * from anywhere else.
     */
    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showToastOnUIThread(Context context, int resId) {
        showToastOnUIThread(context, resId, Toast.LENGTH_SHORT);
    }

    /**
     * Safe from any thread: the toast is shown from the main looper.
     */
    public static void showToastOnUIThread(final Context context, final int resId, final int duration) {
        // A Handler on the main looper queues the toast there, whatever thread calls this.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, resId, duration).show();
            }
        });
    }

    public static void closeKeyBoard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused, the decor view still supplies a window token to hide the keyboard
        // from.
        if (view == null)
            view = activity.getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @SuppressWarnings("deprecation")
    public static Spanned fromHtml(String html) {
        // A null input yields an empty Spanned instead of failing.
        if (html == null)
            html = "";
        // From API 24 the flags overload is used; FROM_HTML_MODE_LEGACY keeps the output of the
        // old single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        return Html.fromHtml(html);
    }

    /**
     * Round picture (corners of half the smaller side), e.g. for contact photos.
     */
    public static Bitmap getRoundedCornerBitmap(Bitmap bitmap) {
        // ARGB_8888 keeps an alpha channel so the cut-off corners stay transparent.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // Example: a 200x100 bitmap gets radius 50, so its ends become semicircles (a pill shape);
        // only a square bitmap becomes a circle.
        float radius = Math.min(bitmap.getWidth(), bitmap.getHeight()) / 2f;
        // Starts from a fully transparent canvas.
        canvas.drawARGB(0, 0, 0, 0);
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        // SRC_IN keeps bitmap pixels only where the rounded rectangle was drawn.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    public static void setMaxLength(EditText editText, int maxLength) {
        // Replaces every filter already on the field, not just a previous length limit.
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public static void setStatusBarColor(Activity activity, int colorRes) {
        // Below API 21 the window has no status bar colour, so nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorRes));
    }

    /**
     * Tints the indeterminate (spinning) drawable of the bar.
     */
    public static void tintProgressBar(Context context, ProgressBar progressBar, int colorRes) {
        tint(progressBar.getIndeterminateDrawable(), ContextCompat.getColor(context, colorRes));
    }

    /**
     * Tints both the indeterminate and the progress drawables of the bar.
     */
    public static void tintAllProgressBars(Context context, ProgressBar progressBar, int colorRes) {
        int color = ContextCompat.getColor(context, colorRes);
        tint(progressBar.getIndeterminateDrawable(), color);
        tint(progressBar.getProgressDrawable(), color);
    }

    private static void tint(Drawable drawable, int color) {
        if (drawable != null)
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
