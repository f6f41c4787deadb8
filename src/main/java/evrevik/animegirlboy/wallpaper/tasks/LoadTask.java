/*
 * Downloads page one of the latest list on a worker thread, parses it with
 * CategoryWallpapersTask.readItems, then on the main thread adds each item under the "latest" tag
 * and tells the callback whether any arrived.
 */
package evrevik.animegirlboy.wallpaper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.animebackgrounds.wall_utils.PackageKeyProvider;
import evrevik.animegirlboy.listeners.FlagCallback;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import java.util.ArrayList;

/**
 * Loads the first page of the latest wallpapers into the "latest" cache at start-up and reports
 * whether it stored any.
 */
public class LoadTask extends AsyncTask<Void, Void, ArrayList<WallItem>> {
    private Context context;
    private FlagCallback callback;

    public LoadTask(Context context, FlagCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected ArrayList<WallItem> doInBackground(Void... params) {
        // The request path is appended to whatever PackageKeyProvider.getKey returns; a failed
        // download or unreadable answer gives an empty list, not an exception.
        return CategoryWallpapersTask.readItems(
                AppHelper.downloadText(PackageKeyProvider.getKey(context) + "api.php?latest&page=1"));
    }

    @Override
    protected void onPostExecute(ArrayList<WallItem> items) {
        FavoritesDatabase database = new FavoritesDatabase(context);
        // Rows are added to the tag without clearing it first.
        for (WallItem item : items) {
            database.addWallpaper(item, "latest");
        }
        // Reports false when nothing came, which is also the result after any download or parsing
        // failure.
        callback.onResult(!items.isEmpty());
    }
}
