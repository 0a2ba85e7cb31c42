/*
 * Encrypts and decrypts strings with AES in CBC mode under a key stretched from a password.
 * encrypt draws a fresh random salt and IV, derives the key with PBKDF2, and packs salt, IV and
 * ciphertext into one Base64 string. decrypt splits that string, re-derives the same key from the
 * stored salt and reverses the cipher. Because salt and IV are new on each call, encrypting the
 * same text twice gives different outputs.
 */
package com.dordatix.plugin.np.nativepreference.handler;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public abstract class CryptoUtil {

  /**
   * One shared generator supplies both the salts and the IVs.
   */
  public static final SecureRandom random = new SecureRandom();

  public static byte[] generateSalt() {
    byte[] salt = new byte[32];
    random.nextBytes(salt);
    return salt;
  }

  public static byte[] generateIv(int blockSize) {
    byte[] ivBytes = new byte[blockSize];
    random.nextBytes(ivBytes);
    return ivBytes;
  }

  public static String encodeBase64(byte[] bytes) {
    return Base64.encodeToString(bytes, Base64.NO_WRAP);
  }

  public static byte[] decodeBase64(String str) {
    return Base64.decode(str, Base64.NO_WRAP);
  }

  public static SecretKey deriveKey(String secret, byte[] salt) {
    try {
      // Uses 1000 PBKDF2 rounds with a 256-bit key length. The derived bytes are rewrapped as an
      // AES key, so encrypt and decrypt get the same key only when both the secret and the salt
      // match.
      PBEKeySpec pbeKeySpec = new PBEKeySpec(secret.toCharArray(), salt, 1000, 256);
      SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
      SecretKey pbeKey = secretKeyFactory.generateSecret(pbeKeySpec);
      return new SecretKeySpec(pbeKey.getEncoded(), "AES");
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  // Output format: base64(salt) "]" base64(iv) "]" base64(ciphertext)
  public static String encrypt(String plaintext, String secret) {
    // A new salt on each call means a new key on each call, which is why the salt must travel with
    // the output.
    byte[] salt = generateSalt();
    SecretKey key = deriveKey(secret, salt);

    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // The IV length follows the cipher block size, which is 16 bytes for AES.
      byte[] iv = generateIv(cipher.getBlockSize());
      IvParameterSpec ivParams = new IvParameterSpec(iv);
      cipher.init(Cipher.ENCRYPT_MODE, key, ivParams);
      byte[] encryptedMessage = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
      return String.format("%s%s%s%s%s", encodeBase64(salt), "]", encodeBase64(iv), "]", encodeBase64(encryptedMessage));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    }
  }

  public static String decrypt(String ciphertext, String secret) {
    // Base64 output never contains ']', so the split is unambiguous; input with missing or extra
    // separators throws IllegalArgumentException.
    String[] fields = ciphertext.split("]");
    if (fields.length != 3) {
      throw new IllegalArgumentException("Invalid encypted text format");
    }

    byte[] salt = decodeBase64(fields[0]);
    byte[] iv = decodeBase64(fields[1]);
    byte[] cipherBytes = decodeBase64(fields[2]);
    SecretKey key = deriveKey(secret, salt);

    try {
      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
      // A wrong secret or altered bytes usually fail the padding check here and surface as
      // RuntimeException.
      byte[] plaintext = cipher.doFinal(cipherBytes);
      return new String(plaintext, "UTF-8");
    } catch (GeneralSecurityException e) {
      throw new RuntimeException(e);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }
}
