/*
 * Gets a start signal, then a loaded CategoryInfo list with a method name.
 */
package evrevik.animegirlboy.listeners;

import java.util.ArrayList;

import evrevik.animegirlboy.wallpaper.model.CategoryInfo;

public interface ListCallback {
    void onStart();

    void onListLoaded(String methodName, ArrayList<CategoryInfo> array);

}
