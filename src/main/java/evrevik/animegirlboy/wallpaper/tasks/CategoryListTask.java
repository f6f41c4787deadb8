/*
 * Downloads the category list on a worker thread, parses the "HD_WALLPAPER" array into
 * CategoryInfo objects, and on the main thread replaces the cached categories before handing the
 * list and its address to the callback. onStart reaches the callback before the download begins.
 */
package evrevik.animegirlboy.wallpaper.tasks;

import android.content.Context;
import android.os.AsyncTask;

import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.listeners.ListCallback;
import evrevik.animegirlboy.wallpaper.model.CategoryInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads the categories from the address handed to execute, stores them for offline use when any
 * came, and hands them back on the main thread.
 */
public class CategoryListTask extends AsyncTask<String, Void, ArrayList<CategoryInfo>> {
    private FavoritesDatabase database;
    private ListCallback callback;
    /**
     * Set on the worker thread and read in onPostExecute; AsyncTask makes writes in doInBackground
     * visible there.
     */
    private String url;

    public CategoryListTask(Context context, ListCallback callback) {
        this.database = new FavoritesDatabase(context);
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected ArrayList<CategoryInfo> doInBackground(String... params) {
        // execute must be given at least one address; only the first is used.
        url = params[0];
        ArrayList<CategoryInfo> categories = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(AppHelper.downloadText(url)).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                categories.add(new CategoryInfo(object.getString("cid"), object.getString("category_name"),
                        object.getString("category_image_thumb"), object.getString("category_image"),
                        object.getString("category_total_wall")));
            }
        } catch (Exception e) {
            // Any network or parsing failure ends the loop, and the categories read before it are
            // still returned.
            e.printStackTrace();
        }
        return categories;
    }

    @Override
    protected void onPostExecute(ArrayList<CategoryInfo> categories) {
        // An empty result leaves the cached categories in place for offline use; the callback
        // still gets the empty list.
        if (!categories.isEmpty()) {
            database.saveCategories(categories);
        }
        callback.onListLoaded(url, categories);
    }
}
