/*
 * Shows a full-screen prompt that asks the user to allow drawing over other apps. The intent
 * action (action_home, profile_page or action_eoc) chooses the image, the analytics source and
 * which dismissal timestamp is stored. onCreate reads the action and the server call
 * configuration, then setupView binds the image and the two buttons. Close and back record when
 * the prompt was dismissed. The enable button opens the system overlay settings for this package;
 * onActivityResult then re-checks the permission, marks Connect as enabled, schedules the periodic
 * banner refresh work and logs analytics before finishing.
 */
package com.dordatix.connect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.dordatix.connect.apis.ConnectInitializer;
import com.dordatix.connect.call.CallConfig;
import com.dordatix.connect.config.CallDetectionToggle;
import com.dordatix.connect.config.PrefsHelper;
import com.dordatix.connect.config.ServerConfigStore;
import com.dordatix.connect.config.WorkManagerHelper;
import com.dordatix.connect.tasks.BannerRefreshWorker;
import com.dordatix.connect.util.AnalyticsEvent;
import com.dordatix.connect.util.GlideImageUtils;
import com.dordatix.connect.util.ImageSize;
import com.dordatix.connect_feature.DrawableResources;
import com.dordatix.connect_feature.IdResources;
import com.dordatix.connect_feature.LayoutResources;

import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

public class ConnectOverlayPermissionActivity extends AppCompatActivity {

    /**
     * Intent action captured in onCreate; it may be null. It selects the image, the analytics
     * source and the preference key.
     */
    public String action;
    public ImageView overlayImage;
    public ServerConfigStore connectConfig;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutResources.activity_connect_overlay_permission);
        action = getIntent().getAction();
        connectConfig = ServerConfigStore.getInstance();
        setupView();
    }

    public final void setupView() {
        overlayImage = findViewById(IdResources.img_connect_overlay_permission);
        // When no configuration is available, no click listeners are set, so neither button reacts
        // and only back leaves the screen.
        CallConfig callConfig = connectConfig.loadConfiguration(this);
        if (callConfig != null) {
            // Home and profile show the in-app overlay image and end-of-call shows its own image;
            // any other action keeps the layout's default image.
            if (action != null && (action.equalsIgnoreCase("action_home") || action.equalsIgnoreCase("profile_page"))) {
                GlideImageUtils.loadImage(overlayImage, callConfig.getInAppOverlayImage() + "", DrawableResources.ic_overlay_permission_bg, DrawableResources.ic_overlay_permission_bg, ImageSize.width, true);
            } else if (action != null && action.equalsIgnoreCase("action_eoc")) {
                GlideImageUtils.loadImage(overlayImage, callConfig.getCallEndOverlayImage() + "", DrawableResources.ic_overlay_permission_bg, DrawableResources.ic_overlay_permission_bg, ImageSize.width, true);
            }
            findViewById(IdResources.relative_connect_overlay_permission_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The stored dismissal time lets callers space out later prompts;
                    // CallDetectionReceiver compares the end-of-call key against its prompt
                    // interval.
                    recordAskedTime();
                    ConnectOverlayPermissionActivity.this.finish();
                }
            });
            findViewById(IdResources.txt_connect_enable_permission_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                            Uri.parse("package:" + ConnectOverlayPermissionActivity.this.getPackageName()));
                    // Request code 1002 is matched in onActivityResult. The settings screen
                    // returns no grant result, so the permission is read again there.
                    startActivityForResult(intent, 1002);
                }
            });
        }
    }

    /**
     * Logs event 24, which marks the Connect feature as switched on; an unrecognised or null
     * action leaves out the source key.
     */
    public final void sendFeatureEvent() {
        HashMap<String, Object> paramsMap = new HashMap();
        if (action != null && action.equalsIgnoreCase("action_home")) {
            paramsMap.put("source", AnalyticsEvent.HOME_PAGE.value());
        } else if (action != null && action.equalsIgnoreCase("action_eoc")) {
            paramsMap.put("source", AnalyticsEvent.END_OF_CALL_NOTIFICATION.value());
        } else if (action != null && action.equalsIgnoreCase("profile_page")) {
            paramsMap.put("source", AnalyticsEvent.PROFILE.value());
        }
        paramsMap.put("Feature_type", AnalyticsEvent.CONNECT.value());
        paramsMap.put("State", true);
        CallDetectionToggle.logEvent(this, 24, paramsMap);
    }

    /**
     * Only the home and end-of-call prompts record a time; profile_page writes nothing.
     */
    public final void recordAskedTime() {
        long time = Calendar.getInstance().getTimeInMillis();
        if (action != null && action.equalsIgnoreCase("action_home")) {
            PrefsHelper.getInstance(this).putLong("overlay_in_app_permission_asked_time", time);
        } else if (action != null && action.equalsIgnoreCase("action_eoc")) {
            PrefsHelper.getInstance(this).putLong("overlay_call_end_permission_asked_time", time);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("onActivityResult", "ConnectOverlayPermissionActivity onActivityResult ");
        if (requestCode == 1002) {
            // With zero delay the check runs on a later pass of the main looper rather than inside
            // the result callback.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    if (Settings.canDrawOverlays(ConnectOverlayPermissionActivity.this)) {
                        PrefsHelper.getInstance(ConnectOverlayPermissionActivity.this).putBoolean("is_connect_enabled_by_user", true);
                        // Initialisation and scheduling happen only when no banner_refresh work is
                        // running, so returning from settings again does not schedule a second
                        // copy.
                        if (!WorkManagerHelper.isWorkRunning("banner_refresh")) {
                            Log.d("onActivityResult", "Workcheduled onActivityResult ");
                            CallConfig config = connectConfig.loadConfiguration(ConnectOverlayPermissionActivity.this);
                            ConnectInitializer.initialize(ConnectOverlayPermissionActivity.this);
                            // The refresh period is the configuration's interval in whole days.
                            WorkManagerHelper.scheduleWork(BannerRefreshWorker.class, "banner_refresh", TimeUnit.DAYS, config.getBannerRefreshIntervalDays());
                        } else {
                            Log.d("onActivityResult", "WorkAlreadyScheduled onActivityResult ");
                        }
                        HashMap<String, Object> paramsMap = new HashMap();
                        if (action != null && action.equalsIgnoreCase("action_home")) {
                            paramsMap.put("source", AnalyticsEvent.HOME_PAGE.value());
                        } else if (action != null && action.equalsIgnoreCase("action_eoc")) {
                            paramsMap.put("source", AnalyticsEvent.END_OF_CALL_NOTIFICATION.value());
                        } else if (action != null && action.equalsIgnoreCase("profile_page")) {
                            paramsMap.put("source", AnalyticsEvent.PROFILE.value());
                        }
                        paramsMap.put("Permission_type", AnalyticsEvent.OVERLAY.value());
                        paramsMap.put("permission_status", true);
                        // Event 21 records the granted overlay permission; sendFeatureEvent then
                        // adds event 24 for the feature itself.
                        CallDetectionToggle.logEvent(ConnectOverlayPermissionActivity.this, 21, paramsMap);
                        sendFeatureEvent();
                    } else {
                        Log.e("ConnectFeat", "ConnectOverlayPermissionActivity onActivityResult ");
                    }
                    // The screen closes whether or not the permission was granted.
                    ConnectOverlayPermissionActivity.this.finish();
                }
            }, 0);
        }
    }

    @Override
    public void onBackPressed() {
        // Back counts as a dismissal, the same as the close button.
        recordAskedTime();
        super.onBackPressed();
    }
}
