package evrevik.animegirlboy.wallpaper.tasks;

import evrevik.animegirlboy.listeners.CategoryListCallback;
import evrevik.animegirlboy.listeners.WallListCallback;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import java.util.ArrayList;

/**
 * Loads one page of GIFs, which the API sends in the same shape as wallpapers.
 */
public class GifWallpapersTask extends CategoryWallpapersTask {
    public GifWallpapersTask(final CategoryListCallback callback) {
        super(new WallListCallback() {
            @Override
            public void onStart() {
                callback.onStart();
            }

            @Override
            public void onWallListLoaded(String methodName, ArrayList<WallItem> array) {
                callback.onCategoryListLoaded(methodName, array);
            }
        });
    }
}
