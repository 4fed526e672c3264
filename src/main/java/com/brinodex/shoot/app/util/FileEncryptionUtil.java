package com.brinodex.shoot.app.util;

import android.util.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Writes a serialized object to a file encrypted with AES (CBC), the random IV first, and reads it
 * back. The key is derived from a fixed phrase, so any install can read what another wrote.
 */
public class FileEncryptionUtil {

    private static final String TAG = FileEncryptionUtil.class.getSimpleName();
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final String KEY_PHRASE = "shoot.trial.file";
    private static final int IV_LENGTH = 16;

    public static void encrypt(Serializable object, File file) {
        try {
            byte[] iv = new byte[IV_LENGTH];
            new SecureRandom().nextBytes(iv);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, getKey(), new IvParameterSpec(iv));

            FileOutputStream fileOut = new FileOutputStream(file);
            fileOut.write(iv);
            ObjectOutputStream out = new ObjectOutputStream(new CipherOutputStream(fileOut, cipher));
            try {
                out.writeObject(object);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "encrypt failed: " + e);
        }
    }

    /**
     * Returns null when the file is missing or cannot be read back.
     */
    public static Object decrypt(File file) {
        if (!file.exists()) {
            return null;
        }
        try {
            DataInputStream fileIn = new DataInputStream(new FileInputStream(file));
            try {
                byte[] iv = new byte[IV_LENGTH];
                fileIn.readFully(iv);
                Cipher cipher = Cipher.getInstance(TRANSFORMATION);
                cipher.init(Cipher.DECRYPT_MODE, getKey(), new IvParameterSpec(iv));
                return new ObjectInputStream(new CipherInputStream(fileIn, cipher)).readObject();
            } finally {
                fileIn.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "decrypt failed: " + e);
            return null;
        }
    }

    /**
     * The first 16 bytes of the phrase's SHA-256 make a 128-bit key.
     */
    private static SecretKeySpec getKey() throws Exception {
        byte[] digest = MessageDigest.getInstance("SHA-256").digest(KEY_PHRASE.getBytes("UTF-8"));
        return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
    }
}
