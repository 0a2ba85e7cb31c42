/*
 * Serves a Flutter method channel that lets Dart code read and write a handful of user settings
 * kept in native shared preferences. onAttachedToEngine stores the application context and
 * registers this object on the channel. onMethodCall then matches the method name and hands the
 * call to one handler. Each handler fetches the PreferenceHandler singleton, reads or writes one
 * value, and answers through result once. Unknown names get notImplemented, setters reply true
 * after queuing the write, and every setter expects call.arguments to already have the type it
 * casts to.
 */
package com.dordatix.plugin.np.nativepreference;

import android.content.Context;

import com.dordatix.plugin.np.nativepreference.handler.PreferenceHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;

import java.util.ArrayList;

public class NativePreferencePlugin implements FlutterPlugin, MethodCallHandler {

    /**
     * Application context taken from the engine binding. Every handler passes it to
     * PreferenceHandler.getInstance, which only uses the first context it ever receives.
     */
    public Context context;
    /**
     * Created on attach and kept so that detach can unregister this handler.
     */
    public MethodChannel channel;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding flutterPluginBinding) {
        context = flutterPluginBinding.getApplicationContext();

        // The channel name must match the one the Dart caller uses exactly, or calls never arrive
        // here.
        channel = new MethodChannel(flutterPluginBinding.getBinaryMessenger(), "plugin.baseline/nativepreference/method");
        channel.setMethodCallHandler(this);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        // Only unregisters the handler. The context and channel fields stay set, and a later
        // attach overwrites them.
        channel.setMethodCallHandler(null);
    }

    @Override
    public void onMethodCall(MethodCall call, Result result) {
        // First matching name wins. Names are case-sensitive, so for example "GetMsisdn" falls
        // through to notImplemented.
        if (call.method.equals("getMsisdn")) {
            handleGetMsisdn(call, result);
        } else if (call.method.equals("setMsisdn")) {
            handleSetMsisdn(call, result);
        } else if (call.method.equals("getSelectedLanguageCodes")) {
            handleGetSelectedLanguageCodes(call, result);
        } else if (call.method.equals("setToken")) {
            handleSetToken(call, result);
        } else if (call.method.equals("getAvatarImagePath")) {
            handleGetAvatarImagePath(call, result);
        } else if (call.method.equals("setAvatarImagePath")) {
            handleSetAvatarImagePath(call, result);
        } else if (call.method.equals("getAvatarImageType")) {
            handleGetAvatarImageType(call, result);
        } else if (call.method.equals("setAvatarImageType")) {
            handleSetAvatarImageType(call, result);
        } else if (call.method.equals("isBadgeSeenForUserProfileSupported")) {
            handleIsBadgeSeenForUserProfileSupported(call, result);
        } else if (call.method.equals("setBadgeSeenForUserProfileSupported")) {
            handleSetBadgeSeenForUserProfileSupported(call, result);
        } else {
            result.notImplemented();
        }
    }


    public final void handleGetMsisdn(MethodCall call, Result result) {
        PreferenceHandler preferenceHandler = PreferenceHandler.getInstance(context);
        // Starts as null, so a logged-out user gets null on the Dart side even if an encrypted
        // msisdn is still stored.
        String msisdn = null;
        boolean isLoggedIn = preferenceHandler.isLoggedIn();
        if (isLoggedIn)
            msisdn = preferenceHandler.getMsisdn();
        result.success(msisdn);
    }

    public final void handleSetMsisdn(MethodCall call, Result result) {
        PreferenceHandler preferenceHandler = PreferenceHandler.getInstance(context);
        // The cast throws ClassCastException if Dart sends a non-string value. A null argument is
        // allowed and clears the msisdn.
        String msisdn = (String) call.arguments;
        preferenceHandler.setMsisdn(msisdn);
        // The login flag follows the argument: setMsisdn("123") marks the user logged in, while
        // setMsisdn(null) stores null and marks the user logged out.
        preferenceHandler.setLoggedIn(msisdn != null);
        result.success(true);
    }

    public final void handleSetToken(MethodCall call, Result result) {
        // PreferenceHandler encrypts the token before storing it; a null token is stored as null.
        PreferenceHandler.getInstance(context).setToken((String) call.arguments);
        result.success(true);
    }

    /**
     * Checks the is_language_selected flag first, so a stored language code is ignored while that
     * flag is false.
     */
    public final void handleGetSelectedLanguageCodes(MethodCall call, Result result) {
        // The stored language code value is passed through as-is; an empty list means none selected
        if (PreferenceHandler.getInstance(context).isLanguageSelected())
            result.success(PreferenceHandler.getInstance(context).getSelectedLanguageCode());
        else
            result.success(new ArrayList<>());
    }

    public final void handleSetAvatarImagePath(MethodCall call, Result result) {
        // The path is stored as given, unencrypted, and nothing here checks that it points to an
        // existing file.
        PreferenceHandler.getInstance(context).setAvatarImagePath((String) call.arguments);
        result.success(true);
    }

    public final void handleGetAvatarImagePath(MethodCall call, Result result) {
        PreferenceHandler preferenceHandler = PreferenceHandler.getInstance(context);
        // Yields an empty string rather than null when no path was ever stored.
        result.success(preferenceHandler.getAvatarImagePath());
    }

    public final void handleSetAvatarImageType(MethodCall call, Result result) {
        PreferenceHandler.getInstance(context).setAvatarImageType((String) call.arguments);
        result.success(true);
    }

    public final void handleGetAvatarImageType(MethodCall call, Result result) {
        PreferenceHandler preferenceHandler = PreferenceHandler.getInstance(context);
        // Like the path getter, this yields an empty string when no type is stored.
        result.success(preferenceHandler.getAvatarImageType());
    }

    public final void handleIsBadgeSeenForUserProfileSupported(MethodCall call, Result result) {
        PreferenceHandler preferenceHandler = PreferenceHandler.getInstance(context);
        // Returns false until a setter has stored true.
        result.success(preferenceHandler.isBadgeSeenForUserProfileSupported());
    }

    public final void handleSetBadgeSeenForUserProfileSupported(MethodCall call, Result result) {
        PreferenceHandler preferenceHandler = PreferenceHandler.getInstance(context);
        // Unboxing a null argument for the boolean setter throws NullPointerException before
        // result is answered.
        Boolean isSupported = (Boolean) call.arguments;
        preferenceHandler.setBadgeSeenForUserProfileSupported(isSupported);
        result.success(true);
    }

}
