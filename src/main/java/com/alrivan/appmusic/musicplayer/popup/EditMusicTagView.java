/*
 * Shows an overlay where the user edits an MP3's title, album and artist and writes them into the
 * file's ID3v2 tag. create inflates the view and hands it its container through setTag; show then
 * stores the song, attaches the view, registers it with EventBus, binds the child views and fills
 * the fields once the file parses as an Mp3File. Save checks that no field is empty and runs
 * SaveTagTask with a SaveTagListener: the keyboard is hidden and the background dimmed, the tag
 * goes to a temporary file that replaces the original, and a media scan follows. The scan callback
 * posts ON_MUSIC_TAG_CHANGED with the song, undims and hides; hide clears the song, unregisters
 * from EventBus and removes the view when its slide-out ends.
 */
package com.alrivan.appmusic.musicplayer.popup;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.animation.ViewFadeAnimator;
import app.ui.animation.ViewSlideAnimator;
import app.music.util.MusicLibrary;
import app.music.util.ScreenUtils;
import app.music.player.common.util.KeyboardUtils;
import app.music.util.ToastUtils;

import com.musicplayer.mp3music.s10music.R;
import com.alrivan.appmusic.musicplayer.models.EventBusEntity;
import com.alrivan.appmusic.musicplayer.models.SongsMusicStruct;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v24Tag;
import com.mpatric.mp3agic.InvalidDataException;
import com.mpatric.mp3agic.Mp3File;
import com.mpatric.mp3agic.NotSupportedException;
import com.mpatric.mp3agic.UnsupportedTagException;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EditMusicTagView extends RelativeLayout implements View.OnClickListener, View.OnTouchListener {
    private EditText albumEdit;
    private EditText artistEdit;
    private ImageButton backButton;
    /**
     * Cast to Activity in ScanCompletedListener, so the view must be inflated with an Activity
     * context.
     */
    private Context context;
    private RelativeLayout dimBackground;
    /**
     * Set only through setTag with a ViewGroup; attachToParent and the end of hide's animation use
     * it, so setTag (done by create) must come before show.
     */
    private ViewGroup parentView;
    private EditMusicTagView rootView;
    private boolean shown = false;
    /**
     * Set by show and cleared by hide; fillFields reads its path, so it must be non-null while the
     * view is being attached.
     */
    private SongsMusicStruct song;
    private File songFile;
    private TextView saveText;
    /**
     * Null when the file could not be parsed; onClick then refuses to save and shows the not-found
     * toast.
     */
    private Mp3File tagFile;
    private EditText titleEdit;

    // swallows every touch so nothing behind the view reacts
    class ConsumeTouchListener implements View.OnTouchListener {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            return true;
        }
    }

    class ScanCompletedListener implements MediaScannerConnection.OnScanCompletedListener {
        private final SongsMusicStruct song;

        ScanCompletedListener(SongsMusicStruct song) {
            this.song = song;
        }

        /**
         * The scan callback is moved onto the UI thread because it animates views and shows a
         * toast.
         */
        @Override
        public void onScanCompleted(String s, Uri uri) {
            ((Activity) EditMusicTagView.this.context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The saved song is posted, even when back has hidden the view meanwhile.
                    EventBus.getDefault().post(new EventBusEntity(EventBusEntity.ON_MUSIC_TAG_CHANGED, ScanCompletedListener.this.song));
                    // Undims the background that onBefore faded in.
                    ViewFadeAnimator.fadeOut(EditMusicTagView.this.dimBackground, 200L);
                    EditMusicTagView.this.hide();
                    ToastUtils.showToast(EditMusicTagView.this.context, EditMusicTagView.this.context.getString(R.string.music_tag_changed));
                }
            });
        }
    }

    /**
     * Forwards AsyncTask's three stages to the listener: onBefore on the UI thread before the
     * work, onBackground on a worker thread, onSuccess on the UI thread afterward. onSuccess is
     * called after every run, not only after a good write, which is why SaveTagListener keeps its
     * own saved flag.
     */
    private static class SaveTagTask extends AsyncTask<Void, Void, Void> {
        /**
         * May be null; each stage checks it and then does nothing.
         */
        private TaskListener listener;

        public interface TaskListener {
            void onBackground();

            void onSuccess();

            void onBefore();
        }

        SaveTagTask(TaskListener listener) {
            this.listener = listener;
        }

        @Override
        protected void onPreExecute() {
            if (this.listener != null) {
                this.listener.onBefore();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (this.listener != null) {
                this.listener.onBackground();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (this.listener != null) {
                this.listener.onSuccess();
            }
        }
    }

    class SaveTagListener implements SaveTagTask.TaskListener {
        // the song being saved, kept when back hides the view (and clears its song) meanwhile
        private final SongsMusicStruct song = EditMusicTagView.this.song;
        /**
         * Set on the worker thread in onBackground and read in onSuccess on the UI thread;
         * AsyncTask makes writes done in doInBackground visible to onPostExecute.
         */
        private boolean saved = false;

        @Override
        public void onBefore() {
            KeyboardUtils.hide(EditMusicTagView.this.context);
            ViewFadeAnimator.fadeIn(EditMusicTagView.this.dimBackground, 200L);
        }

        @Override
        public void onBackground() {
            // Runs on the worker thread. Tag write errors are logged, and the song fields below
            // are updated only once the file holds the new tags.
            ID3v2 realTag = EditMusicTagView.this.tagFile.hasId3v2Tag() ? EditMusicTagView.this.tagFile.getId3v2Tag() : new ID3v24Tag();
            realTag.setTitle(EditMusicTagView.this.titleEdit.getText().toString());
            realTag.setAlbum(EditMusicTagView.this.albumEdit.getText().toString());
            realTag.setArtist(EditMusicTagView.this.artistEdit.getText().toString());
            try {
                // mp3agic writes a new file only, so the tagged copy then replaces the original
                File tagged = new File(EditMusicTagView.this.songFile.getPath() + ".tmp");
                EditMusicTagView.this.tagFile.setId3v2Tag(realTag);
                EditMusicTagView.this.tagFile.save(tagged.getPath());
                // For a song at /music/a.mp3 the tag is saved to /music/a.mp3.tmp and renamed onto
                // /music/a.mp3; a failed rename becomes an IOException so it reaches the catch
                // below with saved still false.
                if (!tagged.renameTo(EditMusicTagView.this.songFile)) {
                    throw new IOException("cannot replace " + EditMusicTagView.this.songFile);
                }
                saved = true;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NotSupportedException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Returning here leaves the song object with its old names, matching the unchanged
            // file.
            if (!saved) {
                return;
            }
            // This is the same object passed to show, so any holder of that reference sees the new
            // title, album and artist.
            this.song.setNameSong(EditMusicTagView.this.titleEdit.getText().toString());
            this.song.setAlbum(EditMusicTagView.this.albumEdit.getText().toString());
            this.song.setNameArtist(EditMusicTagView.this.artistEdit.getText().toString());
        }

        @Override
        public void onSuccess() {
            // A media scan makes the store pick up the new tags. The remaining steps run in
            // ScanCompletedListener. A failed write is told and leaves the view open.
            if (!saved) {
                // The view stays open with the typed values, so the user can change them and press
                // save again.
                ViewFadeAnimator.fadeOut(EditMusicTagView.this.dimBackground, 200L);
                ToastUtils.showToast(EditMusicTagView.this.context, EditMusicTagView.this.context.getString(R.string.music_tag_not_saved));
                return;
            }
            // The scan uses the saved song's path, not the view's song field, which hide may have
            // cleared.
            EditMusicTagView.this.scanFile(EditMusicTagView.this.context, this.song);
        }
    }

    /**
     * Back just hides. Save checks title, album and artist in that order and stops at the first
     * empty one with its own toast; only when all three have text does it look at tagFile. Only
     * length is checked, so a field of spaces passes.
     */
    @Override
    public void onClick(View v) {
        if (v == this.backButton) {
            hide();
        } else if (v == this.saveText) {
            MusicLibrary.disableViewTemporarily(new Handler(), this.saveText, 500);
            if (this.titleEdit.getText().length() == 0) {
                ToastUtils.showToast(this.context, this.context.getString(R.string.please_enter_the_song_name));
            } else if (this.albumEdit.getText().length() == 0) {
                ToastUtils.showToast(this.context, this.context.getString(R.string.please_enter_album_name));
            } else if (this.artistEdit.getText().length() == 0) {
                ToastUtils.showToast(this.context, this.context.getString(R.string.pleasr_enter_artist_name));
            } else if (this.tagFile != null) {
                new SaveTagTask(new SaveTagListener()).execute();
            } else {
                ToastUtils.showToast(this.context, this.context.getString(R.string.mp3_not_found));
            }
        }
    }

    /**
     * The container is given as the tag, which setTag records as parentView; the view is not added
     * to it until show.
     */
    public static EditMusicTagView create(Context context, ViewGroup parentView) {
        EditMusicTagView view = (EditMusicTagView) LayoutInflater.from(context).inflate(R.layout.edit_music_tag_layout, null);
        view.setTag(parentView);
        return view;
    }

    public EditMusicTagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setOnTouchListener(new ConsumeTouchListener());
    }

    /**
     * The song must be stored before attachToParent, since bindViews ends in fillFields, which
     * reads the song's path; a null song would fail there.
     */
    public void show(SongsMusicStruct song) {
        ViewSlideAnimator.slideInAndFade(this, ScreenUtils.getScreenHeight(this.context), 300);
        this.song = song;
        this.shown = true;
        attachToParent();
        requestLayout();
    }

    /**
     * State is cleared at once while the slide-out runs, so isShowing turns false immediately and
     * a pending save keeps working from the song reference it took when created.
     */
    public void hide() {
        ViewSlideAnimator.slideOutAndFade(this, ScreenUtils.getScreenHeight(this.context), 300, new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Removing all children also removes this view from parentView.
                EditMusicTagView.this.setVisibility(View.INVISIBLE);
                if (EditMusicTagView.this.parentView.getChildCount() > 0) {
                    EditMusicTagView.this.parentView.removeAllViews();
                }
            }

            @Override
            public void onAnimationCancel(Animator animator) {
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        this.shown = false;
        this.song = null;
        try {
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Empties the container first, so this view is its only child after addView. The isRegistered
     * check keeps a second show from registering twice, which EventBus rejects with an exception.
     * bindViews runs on every attach, so the fields reload for the current song.
     */
    private void attachToParent() {
        if (this.parentView.getChildCount() > 0) {
            this.parentView.removeAllViews();
        }
        try {
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.parentView.addView(this);
        bindViews();
    }

    public boolean isShowing() {
        return this.shown;
    }

    // a ViewGroup tag is remembered as the container the view attaches to
    @Override
    public void setTag(Object tag) {
        // Any other tag is still stored by super but leaves parentView unchanged.
        if (tag instanceof ViewGroup) {
            this.parentView = (ViewGroup) tag;
        }
        super.setTag(tag);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * Looks the child views up again on each attach; setOnClickListener replaces any earlier
     * listener, so repeated shows don't stack handlers.
     */
    private void bindViews() {
        this.rootView = findViewById(R.id.edit_music_tag__root);
        this.backButton = findViewById(R.id.rll_edit_music_tag__back);
        this.titleEdit = findViewById(R.id.edit_edit_music_tag__title);
        this.albumEdit = findViewById(R.id.edit_edit_music_tag__album);
        this.artistEdit = findViewById(R.id.edit_edit_music_tag__artist);
        this.saveText = findViewById(R.id.txv_edit_music_tag__save);
        this.dimBackground = findViewById(R.id.rll_edit_music_tag__dimBackground);
        this.saveText.setOnClickListener(this);
        this.backButton.setOnClickListener(this);
        fillFields();
    }

    private void scanFile(Context context, SongsMusicStruct song) {
        try {
            // A null MIME type array lets the scanner infer the type from the file extension. If
            // scanFile throws, the exception is only printed and no callback runs, so the view
            // stays dimmed and open.
            MediaScannerConnection.scanFile(context, new String[]{song.getSongpath()}, null, new ScanCompletedListener(song));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // reads the file's tags; without them the fields are cleared and a toast is shown
    private void fillFields() {
        this.songFile = new File(this.song.getSongpath());
        try {
            this.tagFile = new Mp3File(this.songFile);
        } catch (IOException | UnsupportedTagException | InvalidDataException e) {
            e.printStackTrace();
            this.tagFile = null;
        } catch (NullPointerException e) {
            e.printStackTrace();
            this.tagFile = null;
        } finally {
            // Runs after either the normal path or a catch, so the fields always end up either
            // cleared or filled here.
            if (this.tagFile == null) {
                ToastUtils.showToast(this.context, this.context.getString(R.string.mp3_not_found));
                this.titleEdit.setText(null);
                this.albumEdit.setText(null);
                this.artistEdit.setText(null);
            } else {
                try {
                    // The text comes from the song object, not from the tags just read; the parse
                    // only decides whether editing is offered.
                    this.titleEdit.setText(this.song.getNameSong());
                    this.albumEdit.setText(this.song.getAlbum());
                    this.artistEdit.setText(this.song.getNameArtist());
                    this.titleEdit.requestFocus();
                    KeyboardUtils.show(this.context);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nulling tagFile makes a later save show the not-found toast instead of
                    // writing.
                    this.tagFile = null;
                }
            }
        }
    }

    @Subscribe
    public void onEvent(EventBusEntity entity) {
        // no command is handled here
        switch (entity.getCommand()) {
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
