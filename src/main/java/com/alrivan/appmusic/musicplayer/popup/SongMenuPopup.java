/*
 * Shows a full-width popup of actions for one song and closes itself after any of its five
 * buttons. Ringtone and share call MusicLibrary directly, while editing tags only posts
 * ON_OPEN_EDIT_TAG on EventBus for a subscriber to open the editor. Delete runs DeleteSongTask on
 * the thread pool: the file, the song's entries in the last-played and play-count lists kept by
 * PreferencesHelper and its media store row go first, then the UI thread shows a toast, removes
 * the song from a running MusicService playlist and notifies MusicListenerRegistry.
 */
package com.alrivan.appmusic.musicplayer.popup;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import app.listener.MusicListenerRegistry;
import app.music.util.FileUtils;
import app.music.util.MusicLibrary;
import app.music.util.PreferencesHelper;
import app.music.util.ToastUtils;

import com.alrivan.appmusic.musicplayer.service.MusicService;
import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import java.util.ArrayList;
import java.util.Iterator;

import org.greenrobot.eventbus.EventBus;

public class SongMenuPopup extends PopupWindow implements View.OnClickListener {
    private Context context;
    private View contentView;
    private SongsMusicStruct song;

    // deletes the file, drops it from both saved song lists and from the media store
    class DeleteSongTask extends AsyncTask<Long, Void, Void> {
        /**
         * params[0] is the song id and is used to match the saved lists, while the file path and
         * the media store row come from the popup's song field.
         */
        @Override
        protected Void doInBackground(Long... params) {
            FileUtils.deleteFile(SongMenuPopup.this.song.getSongpath());
            ArrayList<SongsMusicStruct> songsByLastPlayed = PreferencesHelper.getSongsByLastPlayed(SongMenuPopup.this.context);
            Iterator<SongsMusicStruct> it = songsByLastPlayed.iterator();
            while (it.hasNext()) {
                SongsMusicStruct ss = it.next();
                // Only the first matching entry is removed; the break is needed because calling
                // remove on the list while its iterator is live would make the next it.next()
                // throw ConcurrentModificationException.
                if (ss.getIdSong().equals(params[0])) {
                    songsByLastPlayed.remove(ss);
                    break;
                }
            }
            // The list is saved back even when no entry matched.
            PreferencesHelper.saveSongsByLastPlayed(SongMenuPopup.this.context, songsByLastPlayed);
            ArrayList<SongsMusicStruct> songsByPlayCount = PreferencesHelper.getSongsByPlayCount(SongMenuPopup.this.context);
            it = songsByPlayCount.iterator();
            while (it.hasNext()) {
                SongsMusicStruct ss = it.next();
                if (ss.getIdSong().equals(params[0])) {
                    songsByPlayCount.remove(ss);
                    break;
                }
            }
            PreferencesHelper.saveSongsByPlayCount(SongMenuPopup.this.context, songsByPlayCount);
            // The selection is built from the id, so id 42 gives _id=42, with no selection
            // arguments.
            SongMenuPopup.this.context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, "_id=" + SongMenuPopup.this.song.getIdSong(), null);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The toast shows without checking whether the file or row deletion succeeded.
            ToastUtils.showToast(SongMenuPopup.this.context, SongMenuPopup.this.context.getString(R.string.this_song_was_deleted));
            // The service may not be running or may have no playlist, so both are checked before
            // removing the song.
            if (MusicService.getInstance() != null && MusicService.getInstance().getPlaylist() != null) {
                MusicService.getInstance().removeFromPlaylist(SongMenuPopup.this.song.getIdSong());
            }
            MusicListenerRegistry.notifySongDeleted(SongMenuPopup.this.song);
        }
    }

    private TextView cancelText;
    private TextView deleteText;
    private TextView editTagText;
    private TextView setRingtoneText;
    private TextView shareText;

    private void deleteSong(long id) {
        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor.
        new DeleteSongTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, id);
    }

    public SongMenuPopup(Context context, SongsMusicStruct song) {
        this.context = context;
        this.song = song;
        this.contentView = LayoutInflater.from(context).inflate(R.layout.dialog_menu_song, null);
        setContentView(this.contentView);
        // Focusable lets the popup take back-key input.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.PopupAnimationBottom);
        this.setRingtoneText = this.contentView.findViewById(R.id.txv_popup_song_more__setRingtone);
        this.shareText = this.contentView.findViewById(R.id.txv_popup_song_more__share);
        this.deleteText = this.contentView.findViewById(R.id.txv_popup_song_more__delete);
        this.cancelText = this.contentView.findViewById(R.id.txv_popup_song_more__cancel);
        this.editTagText = this.contentView.findViewById(R.id.txv_popup_song_more__editTag);
        this.shareText.setOnClickListener(this);
        this.deleteText.setOnClickListener(this);
        this.setRingtoneText.setOnClickListener(this);
        this.cancelText.setOnClickListener(this);
        this.editTagText.setOnClickListener(this);
    }

    /**
     * Each handled button falls through to dismiss; a click from any other view returns early and
     * leaves the popup up. Delete dismisses at once while its task keeps running with this popup's
     * song and context.
     */
    @Override
    public void onClick(View v) {
        if (v == this.setRingtoneText) {
            MusicLibrary.setRingtone(this.context, this.song);
            ToastUtils.showToast(this.context, this.context.getString(R.string.this_song_was_set_to_default_ringtone));
        } else if (v == this.editTagText) {
            EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_OPEN_EDIT_TAG, this.song));
        } else if (v == this.shareText) {
            MusicLibrary.shareSongFile(this.context, this.song.getSongpath());
        } else if (v == this.deleteText) {
            deleteSong(this.song.getIdSong());
        } else if (v != this.cancelText) {
            return;
        }
        dismiss();
    }
}
