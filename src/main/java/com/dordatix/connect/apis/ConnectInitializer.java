/*
 * Starts the Connect feature by calling ConnectFeaturePlugin.initialize with no arguments.
 */
package com.dordatix.connect.apis;

import android.content.Context;

import com.dordatix.connect_feature.ConnectFeaturePlugin;

public abstract class ConnectInitializer {
    public static void initialize(Context context) {
        ConnectFeaturePlugin.initialize();
    }
}
