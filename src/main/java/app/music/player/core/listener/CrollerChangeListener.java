package app.music.player.core.listener;

import com.alrivan.appmusic.musicplayer.custom_view.CrollerView;

/**
 * Reports a user's turn of a CrollerView knob, as SeekBar.OnSeekBarChangeListener does for a bar.
 */
public interface CrollerChangeListener {
    void onStartTrackingTouch(CrollerView croller);

    void onProgressChanged(CrollerView croller, int progress);

    void onStopTrackingTouch(CrollerView croller);
}
