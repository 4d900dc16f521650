/*
 * A dialog that asks for a playlist name, showing an inflated layout with a text field and
 * cancel/OK labels. Both labels route to onClick. When a listener is set, the listener receives
 * the event and the dialog is left open, so the listener must dismiss it. With no listener, either
 * label simply cancels the dialog.
 */
package app.music.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.musicplayer.mp3music.s10music.R;

/**
 * Acts as its own click handler for the two labels bound in bindViews.
 */
public class PlaylistCreateDialog extends AlertDialog  implements View.OnClickListener {
    private View rootView;
    private EditText nameInput;
    private TextView cancelView, okView;
    private PlaylistCreateListener listener;

    public PlaylistCreateDialog(Context context) {
        super(context);

        // The view is inflated with no parent because setView attaches it to the dialog's content.
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_create_playlist, null);
        setView(rootView);

        bindViews();
    }

    private void bindViews() {
        nameInput = rootView.findViewById(R.id.et_name_album);
        cancelView = rootView.findViewById(R.id.tv_cancel_dialog_create_name_album);
        okView = rootView.findViewById(R.id.tv_ok_dialog_create_name_album);
        okView.setOnClickListener(this);
        cancelView.setOnClickListener(this);

    }

    /**
     * Exposes the field so callers can prefill or read the name directly.
     */
    public EditText getNameInput() {
        return nameInput;
    }

    public void setListener(PlaylistCreateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View view) {
        // Returning after a listener call skips cancel(), so the dialog stays visible until the
        // listener closes it.
        if (view.getId() == R.id.tv_cancel_dialog_create_name_album) {
            if (listener != null) {
                listener.onCancel();
                return;
            }
        } else if (view.getId() == R.id.tv_ok_dialog_create_name_album) {
            if (listener != null) {
                listener.onConfirm(nameInput.getText().toString());
                return;
            }
        } else {
            // Any other view is ignored and does not close the dialog.
            return;
        }
        // Reached only when no listener is set.
        cancel();
    }

    public interface PlaylistCreateListener {
        void onConfirm(String name);

        void onCancel();
    }
}
