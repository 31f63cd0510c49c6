package com.elrario.sdk.network.signal;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptedPrefs {

    private static int ivOffset = 150;

    private static final byte[] stringTable = new byte[0];

    private final boolean keysEncrypted;
    private final SharedPreferences prefs;
    private final Cipher encryptor;
    private final Cipher decryptor;
    private final Cipher keyCipher;

    public static EncryptedPrefs create(Context context) throws Exception {
        return new EncryptedPrefs(context, decode(47, stringTable[62], 48), decode(32, stringTable[15], 101), true);
    }

    private EncryptedPrefs(Context context, String prefsName, String password, boolean keysEncrypted) throws Exception {
        this.encryptor = Cipher.getInstance(decode(stringTable[58], -stringTable[71], 86));
        this.decryptor = Cipher.getInstance(decode(stringTable[58], -stringTable[71], 86));
        this.keyCipher = Cipher.getInstance(decode(stringTable[58], -stringTable[71], 67));
        byte[] ivData = new byte[this.encryptor.getBlockSize()];
        System.arraycopy(decode(ivOffset >>> 2, 30, -stringTable[10]).getBytes(), 0, ivData, 0, this.encryptor.getBlockSize());
        IvParameterSpec iv = new IvParameterSpec(ivData);
        MessageDigest digest = MessageDigest.getInstance(decode(-stringTable[76], stringTable[77], stringTable[58]));
        digest.reset();
        int charsetFirst = -stringTable[4];
        byte charsetLength = stringTable[58];
        SecretKeySpec sks = new SecretKeySpec(digest.digest(password.getBytes(decode(charsetFirst, charsetLength, charsetLength | 38))), decode(stringTable[58], -stringTable[71], 86));
        this.encryptor.init(Cipher.ENCRYPT_MODE, sks, iv);
        this.decryptor.init(Cipher.DECRYPT_MODE, sks, iv);
        this.keyCipher.init(Cipher.ENCRYPT_MODE, sks);
        this.prefs = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        this.keysEncrypted = true;
    }

    public final void putEncrypted(String key, String value) throws Exception {
        if (value == null) {
            this.prefs.edit().remove(this.keysEncrypted ? encryptToBase64(key, this.keyCipher) : key).commit();
        } else {
            String realKey = this.keysEncrypted ? encryptToBase64(key, this.keyCipher) : key;
            String realValue = encryptToBase64(value, this.encryptor);
            this.prefs.edit().putString(realKey, realValue).commit();
        }

    }

    public final String getValue(String key) throws Exception {
        if (!this.prefs.contains(this.keysEncrypted ? encryptToBase64(key, this.keyCipher) : key)) {
            return null;
        } else {
            byte[] value = Base64
                    .decode(this.prefs.getString(this.keysEncrypted ? encryptToBase64(key, this.keyCipher) : key, ""), Base64.NO_WRAP);
            byte[] decrypted = this.decryptor.doFinal(value);
            byte charsetLength = stringTable[58];
            return new String(decrypted, decode(-stringTable[4], charsetLength, charsetLength | 38));
        }
    }

    private static String encryptToBase64(String val, Cipher cipher) throws Exception {
        byte charsetLength = stringTable[58];
        return Base64.encodeToString(cipher.doFinal(val.getBytes(decode(-stringTable[4], charsetLength, charsetLength | 38))), 2);
    }

    // Rebuilds an obfuscated string from the byte table.
    private static String decode(int first, int lengthKey, int offset) {
        int current = first + 65;
        int index = 104 - offset;
        byte[] out = new byte[lengthKey + 5];
        int position = 0;

        while (true) {
            int written = position;
            ++position;
            out[written] = (byte) current;
            if (position == out.length) {
                return (new String(out, 0)).intern();
            }

            ++index;
            current = current - stringTable[index] - 9;
        }
    }
}
