/*
 * Adapts a DownloadProgressCallback to the ProgressCallback that FetchRatingTask reports to, so
 * the download listener receives the rating answer.
 */
package evrevik.animegirlboy.wallpaper.tasks;

import evrevik.animegirlboy.listeners.DownloadProgressCallback;
import evrevik.animegirlboy.listeners.ProgressCallback;

/**
 * Sends a rating; the API answers in the same shape as FetchRatingTask reads.
 */
public class GifRatingTask extends FetchRatingTask {
    public GifRatingTask(final DownloadProgressCallback callback) {
        super(new ProgressCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onProgress(String methodName, String name, float progress) {
                // Receives "true" or "false", the API's message and the parsed rating, all passed
                // on unchanged.
                callback.onDownloadProgress(methodName, name, progress);
            }
        });
    }
}
