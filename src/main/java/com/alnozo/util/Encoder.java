/*
 * Converts byte arrays to Base64 text with no line breaks and back, through one shared Encoder and
 * one shared nested Decoder, so each encoded value stays on a single line.
 */
package com.alnozo.util;

import android.util.Base64;

/**
 * Turns bytes into text that a preference can hold (Base64) and back.
 */
public class Encoder {

    private static final Encoder ENCODER = new Encoder();
    private static final Decoder DECODER = new Decoder();

    public static Encoder getEncoder() {
        return ENCODER;
    }

    public static Decoder getDecoder() {
        return DECODER;
    }

    public String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public static class Decoder {
        public byte[] decode(String text) {
            return Base64.decode(text, Base64.NO_WRAP);
        }
    }
}
