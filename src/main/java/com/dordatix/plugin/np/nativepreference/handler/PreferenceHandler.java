/*
 * Wraps one private SharedPreferences file holding a login flag, msisdn, token, language choice,
 * avatar data and a badge flag. getInstance builds a single instance on first use. Each getter
 * reads one key with a default, and each setter opens an editor, writes one key and calls apply,
 * which updates memory at once and disk later. msisdn and token pass through CryptoUtil with
 * secretKey, so they sit encrypted on disk; the other values are stored plain.
 */
package com.dordatix.plugin.np.nativepreference.handler;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceHandler {

  /**
   * Declared volatile so that the double-checked locking in getInstance publishes a fully built
   * instance to other threads.
   */
  public static volatile PreferenceHandler instance;

  public SharedPreferences prefs;

  public final String emptyValue = "";
  /**
   * Password given to CryptoUtil for msisdn and token; changing it leaves values stored earlier
   * unreadable.
   */
  public final String secretKey = "SECRET_KEY_PLACEHOLDER";

  public String resendClickedCount = "resend_clicked_count";

  public static PreferenceHandler getInstance(Context context) {
    // The second null check inside the lock stops two racing threads from each building an
    // instance. The Context of whichever call builds it is the only one ever used.
    if (instance == null) {
      synchronized (PreferenceHandler.class) {
        if (instance == null) {
          instance = new PreferenceHandler(context);
        }
      }
    }

    return instance;
  }

  public PreferenceHandler(Context context) {
    prefs = context.getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
  }

  public boolean isLoggedIn() {
    return prefs.getBoolean("is_logged_in", false);
  }

  public String getMsisdn() {
    String value = prefs.getString("msisdn", null);
    // Stored text is the salt]iv]ciphertext form from CryptoUtil.encrypt. An absent key gives null
    // without any attempt to decrypt.
    return value != null ? CryptoUtil.decrypt(value, secretKey) : value;
  }

  public boolean isLanguageSelected() {
    return prefs.getBoolean("is_language_selected", false);
  }

  public String getSelectedLanguageCode() {
    return prefs.getString("language_code", null);
  }

  public void setLoggedIn(boolean isLoggedIn) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("is_logged_in", isLoggedIn);
    editor.apply();
  }

  public void setMsisdn(String msisdn) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("msisdn", msisdn == null ? msisdn : CryptoUtil.encrypt(msisdn, secretKey));
    editor.apply();
  }

  public void setToken(String token) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("user_token", token == null ? token : CryptoUtil.encrypt(token, secretKey));
    editor.apply();
  }

  public void setAvatarImagePath(String avatarImagePath) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("avatar_image_path", avatarImagePath);
    editor.apply();
  }

  public String getAvatarImagePath() {
    // Defaults to emptyValue, so callers never get null when the key is absent.
    return prefs.getString("avatar_image_path", emptyValue);
  }

  public void setAvatarImageType(String avatarImageType) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putString("avatar_image_type", avatarImageType);
    editor.apply();
  }

  public String getAvatarImageType() {
    return prefs.getString("avatar_image_type", emptyValue);
  }

  public boolean isBadgeSeenForUserProfileSupported() {
    return prefs.getBoolean("badge_shown_user_profile_supported", false);
  }

  public void setBadgeSeenForUserProfileSupported(boolean isShown) {
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("badge_shown_user_profile_supported", isShown);
    editor.apply();
  }
}
