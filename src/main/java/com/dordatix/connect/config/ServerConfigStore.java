/*
 * Reads the call configuration stored as JSON through PrefsHelper and reports whether it is
 * enabled. loadConfiguration prefers the "server_connect_configuration" key and falls back to
 * "config_marshel_object" only when the first is absent. isConfigEnabled treats a missing
 * configuration as disabled.
 */
package com.dordatix.connect.config;

import android.content.Context;

import com.dordatix.connect.call.CallConfig;
import com.google.gson.Gson;

public class ServerConfigStore {
    public static ServerConfigStore instance;

    public static ServerConfigStore getInstance() {
        if (instance == null) {
            synchronized (ServerConfigStore.class) {
                if (instance == null) {
                    instance = new ServerConfigStore();
                }
            }
        }

        return instance;
    }

    public CallConfig loadConfiguration(Context context) {
        String jsonLocalCallConfig = PrefsHelper.getInstance(context).getString("server_connect_configuration", null);
        if(jsonLocalCallConfig == null) {
            String callConfigMarshelObject = PrefsHelper.getInstance(context).getString("config_marshel_object", null);
            // When both keys are absent, Gson.fromJson gets a null string and returns null, which
            // isConfigEnabled turns into false.
            return new Gson().fromJson(callConfigMarshelObject, CallConfig.class);
        } else {
            return new Gson().fromJson(jsonLocalCallConfig, CallConfig.class);
        }
    }

    public boolean isConfigEnabled(Context context) {
        CallConfig serverConfig = loadConfiguration(context);
        if(serverConfig == null) {
            return false;
        }

        return serverConfig.isEnabled();
    }
}
