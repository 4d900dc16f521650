/*
 * Audio helpers: an album's art URI and checks for the device's audio-effect support.
 */
package app.music.util;

import android.content.ContentUris;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.Virtualizer;
import android.net.Uri;

public class AudioUtils {

    public static Uri getAlbumArtUri(long albumId) {
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    /**
     * True when the device offers an equalizer effect.
     */
    public static boolean isEqualizerSupported() {
        // Matches by effect type; the first equalizer found ends the scan.
        for (AudioEffect.Descriptor effect : AudioEffect.queryEffects()) {
            if (AudioEffect.EFFECT_TYPE_EQUALIZER.equals(effect.type)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isVirtualizerStrengthSupported(Virtualizer virtualizer) {
        // Asks the given, already created virtualizer instance.
        return virtualizer.getStrengthSupported();
    }
}
