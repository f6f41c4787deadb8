package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {

    private SharedPreferences sp;

    public SettingsStore(Context context) {
        // Mode 0 is MODE_PRIVATE, so only this app can read "wall_setting".
        sp = context.getSharedPreferences("wall_setting", 0);
        SharedPreferences.Editor spe = sp.edit();
    }

}
