// Stands in for the Flutter embedding (io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding): the host's Activity.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

public class ActivityPluginBinding {
    private final Activity activity;

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
