/*
 * Turns Base64 text into a string using the platform's default charset, and returns an empty
 * string when the input is null or not valid Base64.
 */
package app.ads.config;

import android.util.Base64;

public class Base64Decoder {
    public static String decodeBase64(String encoded) {
        byte[] bytes;

        try {
            bytes = Base64.decode(encoded.getBytes("UTF-8"), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();

            return "";
        }

        if (bytes != null) {
            try {
                return new String(bytes);
            } catch (Exception e) {
                return "";
            }
        }

        return "";
    }
}
