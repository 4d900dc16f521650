/*
 * Loads the cover image for one album id from the media store's album-art provider on a background
 * thread. The image is read twice through the same descriptor, first for its bounds and then for
 * its pixels, and is then scaled to exactly the requested width and height. The callback receives
 * the bitmap on the main thread, or null when there is no art or anything fails. The String
 * arguments given to execute are ignored, since every input comes from the constructor.
 */
package app.media.art;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;

import java.io.FileNotFoundException;
import java.io.IOException;

public class AlbumArtTask extends AsyncTask<String, Bitmap, Bitmap> {
    private final Uri albumArtUri = Uri.parse("content://media/external/audio/albumart");
    private BitmapCallback callback;
    private Context context;
    private BitmapFactory.Options decodeOptions;
    private BitmapFactory.Options boundsOptions;
    private long albumId;
    private int requestedWidth;
    private int requestedHeight;

    public AlbumArtTask(Context context, long albumId, int width, int height, BitmapCallback callback) {
        this.decodeOptions = new BitmapFactory.Options();
        this.boundsOptions = new BitmapFactory.Options();
        this.callback = callback;
        this.context = context;
        this.albumId = albumId;
        this.requestedWidth = width;
        this.requestedHeight = height;
        // RGB_565 stores two bytes per pixel and no alpha, which halves memory compared with
        // ARGB_8888.
        this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.decodeOptions.inDither = false;
        this.boundsOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        this.boundsOptions.inDither = false;
    }

    @Override
    protected Bitmap doInBackground(String... uris) {
        try {
            ContentResolver res = this.context.getContentResolver();
            // Appends the album id as the last path segment, which addresses that album's art.
            Uri contentUri = ContentUris.withAppendedId(this.albumArtUri, this.albumId);
            if (contentUri != null) {
                ParcelFileDescriptor fileDescriptor = null;
                try {
                    // When the album has no art this throws FileNotFoundException, which is
                    // handled below and yields null.
                    fileDescriptor = res.openFileDescriptor(contentUri, "r");
                    // This pass only fills outWidth and outHeight and allocates no pixels.
                    this.decodeOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, this.decodeOptions);
                    // Example: a 1000x800 source and a 200x200 request halve to 500x400. One
                    // doubling gives 250x200, and 200 is not above 200, so inSampleSize ends at 2.
                    int width = this.decodeOptions.outWidth >> 1;
                    int height = this.decodeOptions.outHeight >> 1;
                    int inSampleSize = 1;
                    // A doubling is taken only while the image at the new sample size still
                    // exceeds the request on both sides, so the sampled bitmap never ends up
                    // smaller than requested.
                    while (width > this.requestedWidth && height > this.requestedHeight) {
                        inSampleSize <<= 1;
                        width >>= 1;
                        height >>= 1;
                    }
                    this.decodeOptions.inSampleSize = inSampleSize;
                    // decodeOptions is reused for both passes, so this flag must be cleared or the
                    // second call would also return no pixels.
                    this.decodeOptions.inJustDecodeBounds = false;
                    Bitmap bitmap = BitmapFactory.decodeFileDescriptor(fileDescriptor.getFileDescriptor(), null, this.decodeOptions);
                    // The result is resized without keeping the aspect ratio, so the 500x400
                    // decode from the example above becomes 200x200.
                    if (!(bitmap == null || (this.decodeOptions.outWidth == this.requestedWidth && this.decodeOptions.outHeight == this.requestedHeight))) {
                        Bitmap resized = Bitmap.createScaledBitmap(bitmap, this.requestedWidth, this.requestedHeight, true);
                        // createScaledBitmap can return the same object when no scaling is needed,
                        // and recycling it then would destroy the result.
                        if (resized != bitmap) {
                            bitmap.recycle();
                            bitmap = resized;
                        }
                    }
                    // The bitmap is returned whether or not closing the descriptor succeeds.
                    try {
                        fileDescriptor.close();
                        return bitmap;
                    } catch (IOException e) {
                        return bitmap;
                    }
                } catch (FileNotFoundException e) {
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (IOException ex) {
                            return null;
                        }
                    }
                    return null;
                } catch (Throwable th) {
                    // Any other failure still closes the descriptor before rethrowing it. The
                    // outer catch turns Exceptions into null, while Errors propagate.
                    if (fileDescriptor != null) {
                        try {
                            fileDescriptor.close();
                        } catch (IOException ex) {
                        }
                    }
                    throw th;
                }
            }
            // Reached only when withAppendedId returns null.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        super.onPostExecute(bitmap);
        // This runs on the main thread, so the callback may update views, but it must handle a
        // null bitmap.
        if (this.callback != null) {
            this.callback.onBitmapLoaded(bitmap);
        }
    }

    public interface BitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
