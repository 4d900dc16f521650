/*
 * Decodes a drawable resource on a background thread and delivers the bitmap to the callback on
 * the main thread, or null on failure. The bitmap is downsampled by a power of two chosen from the
 * resource's bounds and the requested size. Arguments passed to execute are ignored.
 */
package app.media.art;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

public class ResourceBitmapTask extends AsyncTask<String, Bitmap, Bitmap> {
    private ResourceBitmapCallback callback;
    private Resources resources;
    private int resId;
    private int requestedWidth;
    private int requestedHeight;

    public ResourceBitmapTask(Resources resources, int resId, int width, int height, ResourceBitmapCallback callback) {
        this.callback = callback;
        this.resources = resources;
        this.resId = resId;
        this.requestedWidth = width;
        this.requestedHeight = height;
    }

    /**
     * Doubles the sample size while both half-dimensions, divided by it, stay above the request,
     * and returns 1 when the image already fits. Example: 1600x1200 with a 300x300 request gives
     * halves of 800x600. At 1 both exceed 300, so the size becomes 2. At 2, 600/2 is 300, which is
     * not above 300, so the result is 2.
     */
    private int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sampleSize = 1;
        int height = options.outHeight;
        int width = options.outWidth;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while (halfHeight / sampleSize > reqHeight && halfWidth / sampleSize > reqWidth) {
                sampleSize *= 2;
            }
        }
        return sampleSize;
    }

    @Override
    protected Bitmap doInBackground(String... uris) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds set this returns no bitmap and only fills outWidth and
            // outHeight.
            BitmapFactory.decodeResource(this.resources, this.resId, options);
            options.inSampleSize = calculateSampleSize(options, this.requestedWidth, this.requestedHeight);
            options.inJustDecodeBounds = false;
            // The bitmap is not resized to the exact size afterwards, so it keeps its aspect ratio
            // and is usually larger than requested.
            return BitmapFactory.decodeResource(this.resources, this.resId, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        super.onPostExecute(result);
        if (this.callback != null) {
            this.callback.onBitmapLoaded(result);
        }
    }

    public interface ResourceBitmapCallback {
        void onBitmapLoaded(Bitmap bitmap);
    }
}
