package evrevik.animegirlboy.wallpaper.tasks;

import android.os.AsyncTask;

import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.listeners.ProgressCallback;

import org.json.JSONObject;

/**
 * Asks the API a rating question at the address handed to execute and hands back, on the main
 * thread, "true" or "false" for whether an answer came, its message and its rating.
 */
public class FetchRatingTask extends AsyncTask<String, Void, Boolean> {
    private ProgressCallback callback;
    private String message = "";
    private float rating = 0;

    public FetchRatingTask(ProgressCallback callback) {
        this.callback = callback;
    }

    @Override
    protected void onPreExecute() {
        callback.onStart();
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            JSONObject answer = new JSONObject(AppHelper.downloadText(params[0]))
                    .getJSONArray("HD_WALLPAPER").getJSONObject(0);
            message = answer.getString("msg");
            rating = Float.parseFloat(answer.getString("rate"));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean answered) {
        callback.onProgress(String.valueOf(answered), message, rating);
    }
}
