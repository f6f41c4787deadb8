/*
 * Gets a start signal, then a Boolean result.
 */
package evrevik.animegirlboy.listeners;

public interface FlagCallback {
    void onStart();

    void onResult(Boolean result);
}
