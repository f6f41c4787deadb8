package evrevik.animegirlboy.listeners;

import java.util.ArrayList;

import evrevik.animegirlboy.core.models.FavoriteItem;

/**
 * Callback pair: onStart first, then one page of FavoriteItem results.
 */
public interface WallListCallback {
    void onStart();

    void onWallListLoaded(String methodName, ArrayList<FavoriteItem> array);



}
