/*
 * Builds a key by passing the app's package name and ENCODED_KEY, read as UTF-8 text, to
 * AdConfig.decode. If the charset is unsupported, it logs the trace and returns aKey's initial
 * value.
 */
package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;

public class PackageKeyProvider {

    // Placeholder for the app's encoded key
    public static final byte[] ENCODED_KEY = {89, 79, 85, 82, 95, 69, 78, 67, 79, 68, 69, 68, 95, 75, 69, 89};

    public static String getKey(Context context) {

        String aKey = "";

        try {
            aKey = AdConfig.decode(context.getPackageName(), new String(ENCODED_KEY, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return aKey;
    }
}
