/*
 * Gets a start signal, then named float progress updates.
 */
package evrevik.animegirlboy.listeners;

public interface ProgressCallback {
    void onStart();

    void onProgress(String methodName, String name, float progress);
}
