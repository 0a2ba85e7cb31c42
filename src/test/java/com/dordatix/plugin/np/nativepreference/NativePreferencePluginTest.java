/*
 * Calls the native preference plugin over its method channel and checks both the answers and the
 * raw values in the "SharedPref" preferences file. The msisdn and the token are checked as stored
 * encrypted, and the token is decrypted with the handler's secretKey. Login and language flags
 * gate what the getters return, and an unknown method gets the NOT_IMPLEMENTED answer.
 */
package com.dordatix.plugin.np.nativepreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordatix.PluginAnswer;
import com.dordatix.plugin.np.nativepreference.handler.CryptoUtil;
import com.dordatix.plugin.np.nativepreference.handler.PreferenceHandler;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NativePreferencePluginTest {
    private final BinaryMessenger messenger = new BinaryMessenger();
    private SharedPreferences prefs;

    @Before
    public void attach() {
        PreferenceHandler.instance = null; // it would keep the previous test's application
        // The plugin is attached with this application. prefs opens the same file so tests can
        // read and plant raw values.
        Context context = RuntimeEnvironment.getApplication();
        new NativePreferencePlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(context, messenger));
        prefs = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    /**
     * Returns what the PluginAnswer holds once send returns.
     */
    private Object call(String method, Object arguments) {
        PluginAnswer answer = new PluginAnswer();
        messenger.send("plugin.baseline/nativepreference/method", new MethodCall(method, arguments), answer);
        return answer.value;
    }

    @Test
    public void msisdnAndTokenAreReadBackButStoredEncrypted() {
        assertEquals(true, call("setMsisdn", "5511987654321"));
        assertEquals(true, call("setToken", "token-0001"));
        assertEquals("5511987654321", call("getMsisdn", null));
        // Neither raw stored value contains its plaintext. The token decrypts back to the original
        // with the handler's key.
        assertFalse(prefs.getString("msisdn", "").contains("5511987654321"));
        String token = prefs.getString("user_token", "");
        assertFalse(token.contains("token-0001"));
        assertEquals("token-0001", CryptoUtil.decrypt(token, PreferenceHandler.instance.secretKey));
    }

    @Test
    public void loggedOutGetsNoMsisdn() {
        call("setMsisdn", "5511987654321");
        // With is_logged_in false, getMsisdn answers null.
        prefs.edit().putBoolean("is_logged_in", false).commit();
        assertNull(call("getMsisdn", null));
        // Setting a null msisdn leaves is_logged_in stored as false, since the default true is not
        // returned.
        call("setMsisdn", null);
        assertFalse(prefs.getBoolean("is_logged_in", true));
    }

    @Test
    public void selectedLanguageCodeOnlyWhenSelected() {
        prefs.edit().putString("language_code", "es").commit();
        // A stored code is ignored until is_language_selected is true. The unselected answer is an
        // empty list, while the selected one is the code as a string.
        assertEquals(Collections.emptyList(), call("getSelectedLanguageCodes", null));
        prefs.edit().putBoolean("is_language_selected", true).commit();
        assertEquals("es", call("getSelectedLanguageCodes", null));
    }

    @Test
    public void avatarPathAndTypeRoundTrip() {
        // An unset path reads back as an empty string, not null.
        assertEquals("", call("getAvatarImagePath", null));
        call("setAvatarImagePath", "/sdcard/avatar.png");
        call("setAvatarImageType", "gallery");
        assertEquals("/sdcard/avatar.png", call("getAvatarImagePath", null));
        assertEquals("gallery", call("getAvatarImageType", null));
    }

    @Test
    public void badgeFlagRoundTrip() {
        // The badge flag reads false until set; the setter answers true.
        assertEquals(false, call("isBadgeSeenForUserProfileSupported", null));
        assertEquals(true, call("setBadgeSeenForUserProfileSupported", true));
        assertEquals(true, call("isBadgeSeenForUserProfileSupported", null));
    }

    @Test
    public void unknownMethodIsNotImplemented() {
        // A method name the plugin does not handle gets the NOT_IMPLEMENTED marker object itself.
        assertSame(PluginAnswer.NOT_IMPLEMENTED, call("getMsisdns", null));
    }
}
