/*
 * Shows a call event's banner as an overlay window pinned to the top of the screen, and removes it
 * again. getInstance hands out one shared object whose windowManager and widgetView fields track
 * the overlay currently attached. show calls hide first, so this object keeps at most one banner
 * attached. The event's video or picture is played or loaded from its media path, and a click on
 * it goes to the matching WidgetClickListener method. The cancel button is shown only after an
 * outgoing call ends and calls hide.
 */
package com.dordatix.connect.call;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.dordatix.connect.util.Logger;
import com.dordatix.connect_feature.IdResources;
import com.dordatix.connect_feature.LayoutResources;

/**
 * The banner shown over the dialer during and after an outgoing call (needs the overlay
 * permission): a video (played from its downloaded file) or an image/gif. A click on the media is
 * reported to the listener; the cancel button hides the widget.
 */
public class DialorWidget {
    /**
     * Log tag passed to Logger for overlay add and remove failures.
     */
    public static final String TAG = "DialorWidget";

    /**
     * Created lazily by getInstance and then kept for the process, so every caller shares one
     * overlay state.
     */
    private static DialorWidget instance;

    /**
     * Kept from the last show so hide can remove the view from the same window manager that added
     * it.
     */
    private WindowManager windowManager;
    /**
     * Non-null only while a view is attached; show sets it only after addView succeeds.
     */
    private View widgetView;

    public static DialorWidget getInstance() {
        if (instance == null) {
            instance = new DialorWidget();
        }
        return instance;
    }

    public void show(Context context, CallEvent content, final WidgetClickListener listener, CallDetectionReceiver.CallMode mode) {
        // Removes any banner still showing so a second call event never stacks a second overlay.
        hide();
        // The application context is used for inflation and for Glide, so the view and the image
        // request are tied to the app rather than to the caller's context.
        Context appContext = context.getApplicationContext();
        View view = LayoutInflater.from(appContext).inflate(LayoutResources.new_dailor_widget_layout, null);
        VideoView videoView = view.findViewById(IdResources.video_view);
        ImageView imageView = view.findViewById(IdResources.image_view);
        ((TextView) view.findViewById(IdResources.caller_info)).setText(content.getContentName());
        // Same rule as the stored banner type: video, else image, else gif.
        if (content.getVideo() != null) {
            imageView.setVisibility(View.GONE);
            videoView.setVideoPath(content.getMediaPath());
            videoView.start();
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onVideoClick();
                }
            });
        } else {
            videoView.setVisibility(View.GONE);
            Glide.with(appContext).load(content.getMediaPath()).into(imageView);
            // Captured once as a final value, so the click handler decides between image and gif
            // by the event as it was when shown.
            final boolean image = content.getImage() != null;
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (image) {
                        listener.onImageClick();
                    } else {
                        listener.onGifClick();
                    }
                }
            });
        }
        // After the call the widget stays until closed, so it gets its close button.
        view.findViewById(IdResources.cancel_button).setVisibility(mode == CallDetectionReceiver.CallMode.END_OF_OUTGOING ? View.VISIBLE : View.GONE);
        view.findViewById(IdResources.cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        // Full screen width, height of the content, as an overlay window; FLAG_NOT_FOCUSABLE
        // leaves key input and touches outside the banner to the dialer underneath.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        // addView throws, for example, when the overlay permission is missing; the failure is only
        // logged and widgetView stays null, so hide has nothing to remove.
        try {
            windowManager.addView(view, params);
            widgetView = view;
        } catch (RuntimeException e) {
            Logger.error(TAG, "overlay not shown " + e);
        }
    }

    public void hide() {
        if (widgetView != null) {
            try {
                // The view is cleared below even if removal fails, so a later hide does nothing.
                windowManager.removeView(widgetView);
            } catch (RuntimeException e) {
                Logger.error(TAG, "overlay not removed " + e);
            }
            widgetView = null;
        }
    }

    /**
     * One callback per media kind; show calls exactly one of them per click.
     */
    public interface WidgetClickListener {
        void onVideoClick();

        void onImageClick();

        void onGifClick();
    }
}
