/*
 * Stores ints, strings and booleans in one EncryptedSharedPreferences file through static methods.
 * init must run before read or any write, because it sets the shared instance they all use.
 */
package com.peltario.mobilesecurity.util;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class EncryptSharedPref {

    private static SharedPreferences encryptedPrivateKeyInfo;

    public static void init(Context context){

        String masterKeyAlias = null;
        try {
            // getOrCreate returns the alias of an AES-256-GCM key in the Android Keystore and
            // creates the key if it is not there yet.
            masterKeyAlias = MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC);
            // Key names are encrypted with deterministic AES-SIV, so the same key is found again
            // on lookup. Values are encrypted with AES-GCM.
            encryptedPrivateKeyInfo = EncryptedSharedPreferences.create(
                    "encrypted_preference",
                    masterKeyAlias,
                    context,
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
            );
        } catch (GeneralSecurityException e) {
            // Keystore and file errors are rethrown unchecked, so callers of init need no throws
            // clause.
            throw new RuntimeException(e);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * A missing key returns defaultValue. The cast is unchecked, so a type
     * mismatch only fails where the caller uses the result.
     */
    public static <T> T read(String key,T defaultValue){
        // getAll decrypts every entry in order to look up this one key.
        Object value = encryptedPrivateKeyInfo.getAll().get(key);
        return value == null ? defaultValue : (T) value;
    }

    public static void write(String key, int value){
        SharedPreferences.Editor editor = encryptedPrivateKeyInfo.edit();
        editor.putInt(key,value);
        // apply updates the in-memory copy at once and writes to disk in the background, so a read
        // right after sees the new value.
        editor.apply();
    }

    public static void write(String key, String value){
        SharedPreferences.Editor editor = encryptedPrivateKeyInfo.edit();
        editor.putString(key,value);
        editor.apply();
    }

    public static void write(String key, boolean value){
        SharedPreferences.Editor editor = encryptedPrivateKeyInfo.edit();
        editor.putBoolean(key,value);
        editor.apply();
    }


}
