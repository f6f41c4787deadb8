package evrevik.animegirlboy.listeners;

import java.util.ArrayList;

import evrevik.animegirlboy.wallpaper.model.WallItem;

/**
 * Callback pair: onStart first, then one page of WallItem results.
 */
public interface WallListCallback {
    void onStart();

    void onWallListLoaded(String methodName, ArrayList<WallItem> array);



}
