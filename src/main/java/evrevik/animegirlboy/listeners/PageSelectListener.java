/*
 * Gets a selected adapter position; WallCatFragment maps it past ad slots before logging.
 */
package evrevik.animegirlboy.listeners;

public interface PageSelectListener {
    void onPageSelected(int position);
}
