/*
 * Robolectric shadows that give the app's audio effects and media sessions a device's behaviour.
 * The strength effects and the equalizer answer parameter queries with the sizes the framework
 * reads, and the equalizer refuses band numbers past its static band count. Setting the
 * equalizer's current preset also writes that preset's band levels. RoutedSession keeps, in static
 * fields, the last session given a callback and the last metadata set. RoutedController reads
 * those fields, so every controller sends its media buttons to that session and reports that
 * metadata.
 */
package com.alrivan.appmusic.musicplayer.service;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.content.Intent;
import android.media.MediaMetadata;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioEffect;
import org.robolectric.shadows.ShadowEqualizer;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Optional;
import java.util.UUID;

/**
 * The parts of a phone that Robolectric leaves out. Its audio effects answer a 4-byte 0 to any
 * query they don't know (strength and band levels are 2 bytes) and its equalizer has no presets:
 * these effects support strength and have two presets. Its media controllers reach no session:
 * here they reach the service's session, as the system would route them.
 */
final class PlayerShadows {
    static final String[] PRESETS = {"Normal", "Pop"};
    static final short[][] PRESET_LEVELS = {{300, 0, 0, 0, 300}, {-100, 200, 500, 100, -100}};

    /** A device that offers the three effects. */
    static void addEffects() {
        // Playing.start calls this before it starts the app, so the three types are registered
        // before the service creates its effects.
        for (UUID type : new UUID[]{AudioEffect.EFFECT_TYPE_EQUALIZER, AudioEffect.EFFECT_TYPE_BASS_BOOST,
                AudioEffect.EFFECT_TYPE_VIRTUALIZER}) {
            ShadowAudioEffect.addEffect(new AudioEffect.Descriptor(type.toString(), type.toString(),
                    AudioEffect.EFFECT_INSERT, "effect", "test"));
        }
    }

    private static Optional<ByteBuffer> answer(byte[] value) {
        return Optional.of(ByteBuffer.wrap(value));
    }

    private static ByteBuffer ints(byte[] bytes) {
        // Native byte order matches AudioEffect.intToByteArray and shortToByteArray, which pack
        // parameter ids and values the same way.
        return ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
    }

    @Implements(BassBoost.class)
    public static class StrengthEffect extends ShadowAudioEffect {
        /**
         * Id 0 answers int 1, so strength is reported as supported; any other id, such as the
         * strength itself, starts at 0.
         */
        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            // PARAM_STRENGTH_SUPPORTED (0) is an int, PARAM_STRENGTH (1) a short.
            return ints(parameter.array()).getInt(0) == 0
                    ? answer(AudioEffect.intToByteArray(1)) : answer(AudioEffect.shortToByteArray((short) 0));
        }
    }

    /**
     * Virtualizer uses the same ids, 0 and 1, for strength support and strength, so it can share
     * StrengthEffect's answers.
     */
    @Implements(Virtualizer.class)
    public static class VirtualizerEffect extends StrengthEffect {
    }

    @Implements(Equalizer.class)
    public static class PresetEqualizer extends ShadowEqualizer {
        /** How many bands the device's equalizer has; a band past them is refused as the device does. */
        static short bands = 5;

        @Override
        protected Optional<ByteBuffer> getDefaultParameter(ByteBuffer parameter) {
            ByteBuffer p = ints(parameter.array());
            switch (p.getInt(0)) {
                case 0: // PARAM_NUM_BANDS
                    return answer(AudioEffect.shortToByteArray(bands));
                case 2: // PARAM_BAND_LEVEL
                    return answer(AudioEffect.shortToByteArray((short) 0));
                case 7: // PARAM_GET_NUM_OF_PRESETS
                    return answer(AudioEffect.shortToByteArray((short) PRESETS.length));
                case 8: // PARAM_GET_PRESET_NAME
                    // The preset number is the second int of the parameter. The name ends in a 0
                    // byte because Equalizer reads preset names as bytes up to the first 0.
                    return answer((PRESETS[p.getInt(4)] + "\0").getBytes());
                default:
                    return super.getDefaultParameter(parameter);
            }
        }

        @Override
        @Implementation
        protected int native_getParameter(int psize, byte[] param, int vsize, byte[] value) {
            ByteBuffer p = ints(param);
            // With bands at 3, a band-level query for band 3 is refused with ERROR_BAD_VALUE, as a
            // three-band device refuses it.
            return p.getInt(0) == 2 && p.getInt(4) >= bands ? AudioEffect.ERROR_BAD_VALUE
                    : super.native_getParameter(psize, param, vsize, value);
        }

        @Override
        @Implementation
        protected int native_setParameter(int psize, byte[] param, int vsize, byte[] value) {
            if (ints(param).getInt(0) == 2 && ints(param).getInt(4) >= bands) {
                return AudioEffect.ERROR_BAD_VALUE;
            }
            if (ints(param).getInt(0) == 6) { // PARAM_CURRENT_PRESET sets the preset's band levels
                // The value holds the preset number as a short; for example, 1 selects Pop and
                // writes -100, 200, 500, 100 and -100 to bands 0 to 4.
                short[] levels = PRESET_LEVELS[ints(value).getShort(0)];
                for (int band = 0; band < levels.length; band++) {
                    // Each write goes to ShadowEqualizer's own setter with a parameter of two ints
                    // (8 bytes: band-level id, band) and a 2-byte level.
                    super.native_setParameter(8, AudioEffect.concatArrays(AudioEffect.intToByteArray(2),
                            AudioEffect.intToByteArray(band)), 2, AudioEffect.shortToByteArray(levels[band]));
                }
            }
            // The preset write itself is passed on to ShadowEqualizer after the band levels are in
            // place.
            return super.native_setParameter(psize, param, vsize, value);
        }
    }

    @Implements(MediaSession.class)
    public static class RoutedSession extends ShadowMediaSession {
        /**
         * The last session to receive a callback. RoutedController sends every media button here,
         * so the field is null until the service sets its callback.
         */
        static MediaSession current;
        static MediaMetadata metadata;
        @RealObject
        MediaSession session;

        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler handler) {
            current = session;
            // @Direct runs MediaSession's own setCallback instead of this shadow method, so the
            // callback is really installed.
            reflector(SessionReflector.class, session).setCallback(cb, handler);
        }

        @Implementation
        protected void setMetadata(MediaMetadata data) {
            metadata = data;
            reflector(SessionReflector.class, session).setMetadata(data);
        }
    }

    @ForType(MediaSession.class)
    interface SessionReflector {
        @Direct
        void setCallback(MediaSession.Callback cb, Handler handler);

        @Direct
        void setMetadata(MediaMetadata data);

        void dispatchMediaButton(MediaSessionManager.RemoteUserInfo caller, Intent intent);

        void dispatchPlayFromMediaId(MediaSessionManager.RemoteUserInfo caller, String mediaId, Bundle extras);
    }

    @Implements(MediaController.class)
    public static class RoutedController extends ShadowMediaController {
        @Implementation
        protected boolean dispatchMediaButtonEvent(KeyEvent key) {
            // Wraps the key in the ACTION_MEDIA_BUTTON intent that the session's button handling
            // reads, with a caller named system and a pid and uid of 0.
            reflector(SessionReflector.class, RoutedSession.current).dispatchMediaButton(
                    new MediaSessionManager.RemoteUserInfo("system", 0, 0),
                    new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, key));
            return true;
        }

        @Override
        @Implementation
        protected MediaMetadata getMetadata() {
            // Every controller returns the metadata last set on any session, or null before any is
            // set.
            return RoutedSession.metadata;
        }
    }
}
