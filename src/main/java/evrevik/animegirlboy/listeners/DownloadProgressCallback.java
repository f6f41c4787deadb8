/*
 * Gets a start signal, then float progress updates for a named download.
 */
package evrevik.animegirlboy.listeners;

public interface DownloadProgressCallback {
    void onStart();

    void onDownloadProgress(String methodName, String name, float progress);
}
