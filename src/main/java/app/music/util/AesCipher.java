package app.music.util;

public class AesCipher {

    /**
     * Decodes nothing: hidden strings stay hidden, and the callers never read the result. It
     * always returns an empty string.
     */
    public static String decryptAes(String base64, String key) {
        return "";
    }
}
