/*
 * Encrypts and decrypts strings with AES in CBC mode, using a key derived from a password by
 * PBKDF2 over a random salt. encrypt draws a fresh salt and IV on each call, so the same input
 * gives different output every time. It packs salt, IV and ciphertext as Base64 joined by ']'.
 * decrypt splits that string, rebuilds the key from the password and stored salt, and reverses the
 * cipher. Crypto failures surface as unchecked RuntimeException.
 */
package com.dordatix.autoprofile.preference;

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

public class StringEncrypter {

    /**
     * 32 random salt bytes, which Base64 encodes as 44 characters.
     */
    private static final int PKCS5_SALT_LENGTH = 32;

    private static final int ITERATION_COUNT = 1000;

    /**
     * Length in bits, giving a 32-byte AES key.
     */
    private static final int KEY_LENGTH = 256;

    /**
     * ']' never appears in standard Base64 output, so it separates the three fields unambiguously.
     */
    private static final String DELIMITER = "]";

    private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";

    private static final String PBKDF2_DERIVATION_ALGORITHM = "PBKDF2WithHmacSHA1";

    /**
     * Shared static generator for both salts and IVs.
     */
    private static final SecureRandom random = new SecureRandom();

    private static String toBase64(final byte[] bytes){
        return Base64.encodeToString(bytes,Base64.NO_WRAP);
    }

    private static byte[] fromBase64(final String encoded){
        return Base64.decode(encoded,Base64.NO_WRAP);
    }

    private static byte[] generateSalt(){
        final byte[] salt = new byte[PKCS5_SALT_LENGTH];
        random.nextBytes(salt);
        return salt;
    }

    private static byte[] generateIv(final int length){
        final byte[] iv = new byte[length];
        random.nextBytes(iv);
        return iv;
    }

    private static SecretKey deriveKey(final String password,final byte[] salt){
        try {
            // The same password and salt always yield the same key, which is why decrypt can
            // rebuild it from the stored salt.
            final PBEKeySpec keySpec = new PBEKeySpec(password.toCharArray(),salt,ITERATION_COUNT,KEY_LENGTH);
            final SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(PBKDF2_DERIVATION_ALGORITHM);
            byte[] keyBytes = keyFactory.generateSecret(keySpec).getEncoded();
            return new SecretKeySpec(keyBytes, "AES");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static String encrypt(final String plaintext,final String password){
        final byte[] salt = generateSalt();
        final SecretKey key = deriveKey(password,salt);
        try {
            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            // IV length follows the cipher's block size, 16 bytes for AES.
            final byte[] iv = generateIv(cipher.getBlockSize());
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            final byte[] cipherText = cipher.doFinal(plaintext.getBytes(StandardCharsets.UTF_8));
            // Example: a 10-byte UTF-8 plaintext pads to one 16-byte block, giving 44 + 1 + 24 + 1
            // + 24 = 94 characters.
            return String.format("%s%s%s%s%s", toBase64(salt), DELIMITER,
                    toBase64(iv), DELIMITER,
                    toBase64(cipherText));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    public static String decrypt(final String ciphertext,final String password){
        // split takes a regex, and a lone ']' matches itself; anything other than exactly three
        // parts is rejected before any decoding.
        final String[] fields = ciphertext.split(DELIMITER);
        if(fields.length != 3){
            throw new IllegalArgumentException("Invalid encypted text format");
        }
        final byte[] salt = fromBase64(fields[0]);
        final byte[] iv = fromBase64(fields[1]);
        final byte[] cipherBytes = fromBase64(fields[2]);
        // A wrong password or altered data usually shows up as a padding failure in doFinal, which
        // is rethrown as RuntimeException.
        final SecretKey key = deriveKey(password,salt);
        try {
            final Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(iv));
            final byte[] plaintext = cipher.doFinal(cipherBytes);
            // UTF-8 matches the encoding used in encrypt, so the original text round-trips.
            return new String(plaintext,"UTF-8");
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e){
            throw new RuntimeException(e);
        }
    }

}
