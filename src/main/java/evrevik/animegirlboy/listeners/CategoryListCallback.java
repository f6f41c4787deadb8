/*
 * Reports a category load: onStart first, then the WallItem list with a method name.
 */
package evrevik.animegirlboy.listeners;

import java.util.ArrayList;

import evrevik.animegirlboy.wallpaper.model.WallItem;

public interface CategoryListCallback {

    void onStart();

    void onCategoryListLoaded(String methodName, ArrayList<WallItem> array);

}
