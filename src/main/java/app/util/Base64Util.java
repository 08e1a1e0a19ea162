/*
 * Decodes Base64 text with Android's default flags and reads the resulting bytes as UTF-8.
 */
package app.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

public abstract class Base64Util {
    public static String decodeBase64(String data) {
        byte[] sDecodeByteArray = Base64.decode(data, Base64.DEFAULT);
        return new String(sDecodeByteArray, StandardCharsets.UTF_8);
    }
}
