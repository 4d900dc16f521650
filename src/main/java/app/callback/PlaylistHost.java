/*
 * Callback a host implements to hear that the playlists changed.
 */
package app.callback;

public interface PlaylistHost {
    void onPlaylistsChanged();
}
