/*
 * Reads the picture embedded in an audio file's metadata on a background thread and passes the raw
 * encoded image bytes to the callback on the main thread. The callback gets null when the file has
 * no picture or reading fails. Only the first argument to execute is used: it is parsed as a URI
 * and its path is given to the retriever, so it must name a local file.
 */
package app.media.art;

import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;

public class EmbeddedArtTask extends AsyncTask<String, Void, byte[]> {
    private ArtCallback callback;

    public EmbeddedArtTask(ArtCallback callback) {
        this.callback = callback;
    }

    @Override
    protected byte[] doInBackground(String... uris) {
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        try {
            metadataRetriever.setDataSource(Uri.parse(uris[0]).getPath());
            return metadataRetriever.getEmbeddedPicture();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The retriever holds native resources until it is released, whatever the outcome.
            try {
                metadataRetriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(byte[] bytes) {
        if (this.callback != null) {
            this.callback.onArtLoaded(bytes);
        }
    }

    public interface ArtCallback {
        void onArtLoaded(byte[] artBytes);
    }
}
