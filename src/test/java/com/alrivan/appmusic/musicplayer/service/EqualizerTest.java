/*
 * Drives the equalizer screen with taps and drags, and checks that each control reaches the
 * effects of the service's session. The switch enables the equalizer, a preset row or a chart drag
 * sets band levels, the two knobs set bass boost and virtualizer strength, and the seek bar sets
 * the music stream volume. The second test lowers the shadow equalizer's band count to three and
 * restores it in a finally block, because the count is a static field that later tests would also
 * see.
 */
package com.alrivan.appmusic.musicplayer.service;

import static com.alrivan.appmusic.musicplayer.service.Playing.drag;
import static com.alrivan.appmusic.musicplayer.service.Playing.main;
import static com.alrivan.appmusic.musicplayer.service.Playing.tap;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import android.widget.Checkable;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.alrivan.appmusic.musicplayer.custom_view.LineChartView;
import com.musicplayer.mp3music.s10music.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J8: the equalizer, opened from the player, sets the effects of the playing session. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerTest {

    /**
     * Reads bands 0 to 4 from the service's equalizer, so it assumes PresetEqualizer's default of
     * five bands.
     */
    private static short[] bands(MusicService service) {
        short[] levels = new short[5];
        for (short band = 0; band < 5; band++) {
            levels[band] = service.getEqualizer().getBandLevel(band);
        }
        return levels;
    }

    @Test
    public void switchPresetsChartKnobsAndVolumeReachThePlayingSession() throws Exception {
        MusicService service = Playing.start(0);
        tap(R.id.img_frm_playing__equalizer);
        tap(R.id.sw_frm_equalizer__sw_active);
        assertTrue(service.getEqualizer().getEnabled());

        RecyclerView presets = main.findViewById(R.id.rcv_frm_equalizer__list_equalizer);
        // The list shows Custom at position 0 ahead of the device presets (the second test relies
        // on this), so position 2 is the second preset, Pop, whose levels are PRESET_LEVELS[1].
        tap(presets.findViewHolderForAdapterPosition(2).itemView);
        assertArrayEquals(PlayerShadows.PRESET_LEVELS[1], bands(service));

        // Down on the middle band a quarter from the top sets it to 600; dragging up raises it.
        drag(main.findViewById(R.id.chart_frm_equalizer__chart_equalizer), 0.5f, 0.25f, 0, -10);
        short[] custom = bands(service);
        assertTrue(custom[2] > 600);
        // The drag touched only the middle band, so band 0 keeps Pop's -100.
        assertEquals(PlayerShadows.PRESET_LEVELS[1][0], custom[0]);

        drag(main.findViewById(R.id.croller_frm_equalizer__bass), 1, 0.3f, 0, 0);
        drag(main.findViewById(R.id.croller_frm_equalizer__chess), 0, 0.3f, 0, 0);
        assertEquals(800, service.getBassBoost().getRoundedStrength());
        assertEquals(200, service.getVirtualizer().getRoundedStrength());
        ((SeekBar) main.findViewById(R.id.seek_frm_equalizer__volume)).setProgress(9);
        assertEquals(9, ((AudioManager) main.getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC));

        // Back to the player, on to the next song, and the equalizer again: all kept.
        tap(R.id.img_frm_equalizer__img_back);
        Playing.play(1);
        tap(R.id.iv_play_song__next);
        // The levels read after the song change must equal the ones the drag left, so changing
        // song must not reset the equalizer.
        assertArrayEquals(custom, bands(service));
        tap(R.id.img_frm_playing__equalizer);
        assertTrue(((Checkable) main.findViewById(R.id.sw_frm_equalizer__sw_active)).isChecked());
        LineChartView chart = main.findViewById(R.id.chart_frm_equalizer__chart_equalizer);
        Playing.play(1);
        // After a second of play lets the reopened screen draw its data, the chart's third point
        // must show the custom middle-band level, within 1.
        assertEquals(custom[2], chart.getLineChartData().getLines().get(0).getValues().get(2).getY(), 1);
    }

    /** A device whose equalizer has three bands opens the screen with its presets, and takes Custom. */
    @Test
    public void equalizerWithThreeBandsOpens() throws Exception {
        PlayerShadows.PresetEqualizer.bands = 3;
        try {
            MusicService service = Playing.start(0);
            tap(R.id.img_frm_playing__equalizer);
            RecyclerView presets = main.findViewById(R.id.rcv_frm_equalizer__list_equalizer);
            // One row more than the presets, for Custom.
            assertEquals(1 + PlayerShadows.PRESETS.length, presets.getAdapter().getItemCount());
            tap(R.id.sw_frm_equalizer__sw_active);
            tap(presets.findViewHolderForAdapterPosition(0).itemView);
            assertEquals(main.getString(R.string.custom), service.getEqualizerModel().getNameEqualizerModel());
        } finally {
            PlayerShadows.PresetEqualizer.bands = 5;
        }
    }
}
