/*
 * Output is a new array as long as data. Byte i uses key[i % key.length], so with a 3-byte key
 * byte 4 uses key[1].
 */
package com.alnozo.util;

/**
 * Symmetric byte cipher for the stored counters: each byte is XORed with the key, repeated, so
 * decrypt(encrypt(data, key), key) gives data back.
 */
public class CipherUtil {

    public static byte[] encrypt(byte[] data, byte[] key) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            // The key must not be empty when data is not, because the modulo by a zero length
            // throws ArithmeticException.
            out[i] = (byte) (data[i] ^ key[i % key.length]);
        }
        return out;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        return encrypt(data, key);
    }
}
