package app.util;

import android.util.Log;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public abstract class HashUtils {
    /**
     * Generate MD5 hash code
     *
     * @param str string
     * @return hash code or null for error
     */
    public static String md5(String str) {
        String hashtext;
        try {
            MessageDigest messageDigest;

            messageDigest = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input hashes by that
            // encoding.
            messageDigest.update(str.getBytes());

            byte[] digest = messageDigest.digest();
            // Signum 1 keeps the 128-bit value non-negative. toString drops leading zeros, which
            // the loop below pads back to 32.
            BigInteger bigInt = new BigInteger(1, digest);
            hashtext = bigInt.toString(16);
            // zero pad to the full 32 chars
            while (hashtext.length() < 32) {
                hashtext = "0" + hashtext;
            }

            return hashtext;

        } catch (NoSuchAlgorithmException e) {
            Log.e("gsensor", e.getLocalizedMessage());
            return null;
        }
    }

    /**
     * reverse a string
     *
     * @param s string
     * @return reverse string
     */
    public static String reverse(String s) {
        // Surrogate pairs stay in order when reversed.
        StringBuilder text = new StringBuilder(s);
        return new String(text.reverse());
    }
}
