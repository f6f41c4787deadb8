/*
 * Holds the "wall_setting" SharedPreferences handle, fetched once from the given Context when the
 * store is constructed.
 */
package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    private SharedPreferences sp;

    public SettingsStore(Context context) {
        // Only this app can read "wall_setting".
        sp = context.getSharedPreferences("wall_setting", Context.MODE_PRIVATE);
    }

}
