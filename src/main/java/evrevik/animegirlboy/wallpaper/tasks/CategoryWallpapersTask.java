package evrevik.animegirlboy.wallpaper.tasks;

import android.os.AsyncTask;

import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.listeners.WallListCallback;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Loads one page of wallpapers from the address handed to execute and hands it back on the main
 * thread, with that address. A page that brings nothing is an empty list: the end of the list.
 */
public class CategoryWallpapersTask extends AsyncTask<String, Void, ArrayList<WallItem>> {
    private WallListCallback callback;
    private String url;

    public CategoryWallpapersTask(WallListCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected ArrayList<WallItem> doInBackground(String... params) {
        url = params[0];
        return readItems(AppHelper.downloadText(url));
    }

    @Override
    protected void onPostExecute(ArrayList<WallItem> items) {
        callback.onWallListLoaded(url, items);
    }

    /** The items of the API's answer (root "HD_WALLPAPER"); none when it is missing or unreadable. */
    public static ArrayList<WallItem> readItems(String json) {
        ArrayList<WallItem> items = new ArrayList<>();
        try {
            JSONArray array = new JSONObject(json).getJSONArray("HD_WALLPAPER");
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                items.add(new WallItem(object.getString("id"), object.getString("cat_id"),
                        object.getString("category_name"), object.getString("wallpaper_image"),
                        object.getString("wallpaper_image_thumb"), object.getString("wall_tags"),
                        object.getString("total_views"), object.getString("total_download"),
                        object.getString("rate_avg"), object.getString("total_rate")));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}
