package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import evrevik.animegirlboy.wallpaper.model.WallItem;

import java.util.ArrayList;

/**
 * The app's static settings and the state its screens share: ad unit ids, ad turns and counters,
 * the screen size, and the lists that the details screens page over.
 */
public class AdConfig {
    public static String bannerAdUnitId = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static String interstitialAdUnitId = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static String appOpenAdUnitId = "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";
    /** The native-ad unit put into the grids. */
    public static String adUnitId = "YOUR_NATIVE_AD_UNIT_ID";
    public static String moreAppUrl = "https://play.google.com/store/apps/developer?id=YOUR_DEVELOPER_NAME";

    /** Which network the next interstitial turn goes to. */
    public static boolean preferAdMob = true;
    public static boolean isInterstitialEnabled = true;
    /** Taps counted by AppHelper.logWithAds; every interstitialInterval-th one shows an interstitial. */
    public static int clickCounter = 0;
    public static int interstitialInterval = 3;
    /** Calls counted by wall_MainActivity.showInterstitialIfDue, from 1 up to adInterval. */
    public static int adCounter = 1;
    public static int adInterval = 3;

    public static int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    /** The GIF list the GIF details page over. */
    public static ArrayList<WallItem> wallList = new ArrayList<>();
    /** The wallpaper list the wallpaper details page over. */
    public static ArrayList<WallItem> wallpaperList = new ArrayList<>();

    /**
     * The API's base address, ending in "/". Empty by default; set it to the server the app talks
     * to.
     */
    public static String apiBaseUrl = "";

    /**
     * Hands back the API's base address for PackageKeyProvider. The key it is given hides that
     * address; it is not decoded here, and the address comes from apiBaseUrl instead.
     */
    public static String decode(String packageName, String key) {
        return apiBaseUrl;
    }

    public static boolean isSamsungDevice(Context context) {
        return "samsung".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
