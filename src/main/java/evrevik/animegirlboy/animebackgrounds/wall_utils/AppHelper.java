/*
 * Helpers for the wallpaper screens: click dispatch that counts clicks to trigger interstitial
 * ads, compact number formatting, a connectivity check, a plain HTTP text download, a styled
 * snackbar and an RTL switch. Instance methods use the Context given to the constructor.
 * logWithAds also needs the listener, which only the two-argument constructor sets. downloadText
 * is static and blocks while it reads.
 */
package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.view.View;
import android.view.Window;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.listeners.ItemClickListener;

import com.google.android.material.snackbar.Snackbar;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

public class AppHelper {

    private Context context;
    private ItemClickListener listener;

    public AppHelper(Context context, ItemClickListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public AppHelper(Context context) {
        this.context = context;
    }

    /**
     * Every call forwards pos and type to the listener. When interstitials are enabled, it also
     * bumps the shared AdConfig.clickCounter. On each multiple of interstitialInterval it then
     * asks the context, which must be a wall_MainActivity, to show an ad after the click; with an
     * interval of 3, clicks 3 and 6 show ads.
     */
    public void logWithAds(int pos, String type) {

        // Show Interstitial ads
        if (AdConfig.isInterstitialEnabled) {
            AdConfig.clickCounter++;

            if (AdConfig.clickCounter % AdConfig.interstitialInterval == 0) {
                listener.onItemClick(pos, type);
                ((wall_MainActivity) context).showInterstitialAd();
            } else {
                listener.onItemClick(pos, type);
            }
        } else {
            listener.onItemClick(pos, type);
        }
    }

    /**
     * floor(log10) gives one less than the digit count, and each group of three digits picks the
     * next suffix. 1500 gives 3, place 1, 1.5 and "1.5k". 999950 gives place 1 and 999.95, which
     * moves up to 0.99995 at place 2 and prints "1.0M". Zero and negative values give a count
     * below 3 and fall through to plain grouping.
     */
    public String formatCompactCount(Number value) {

        //Char array for storing Short Suffixes
        char[] suffix = {' ', 'k', 'M', 'B', 'T', 'P', 'E'};
        // Value to be converted
        long longValue = value.longValue();
        // To check if the value is greater than or equal to Thousands.
        int digitCount = (int) Math.floor(Math.log10(longValue));
        //Checks the number of "thousands' in the value
        int thousandPlace = digitCount / 3;

        // Values below a thousand are only formatted with grouping.
        if (digitCount >= 3 && thousandPlace < suffix.length) {

            // Create decimal format object to display the value in the shortened way.
            DecimalFormat decimalFormat = new DecimalFormat("#0.0");
            double decimalValue = longValue / Math.pow(10, thousandPlace * 3);
            // 999950 would round to "1000.0k": it reads "1.0M" instead.
            if (decimalValue >= 999.95) {
                decimalValue /= 1000;
                thousandPlace++;
            }

            return decimalFormat.format(decimalValue) + suffix[thousandPlace];
        }
        return new DecimalFormat("#,##0").format(longValue);
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network means no connection, so the method returns false.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return (activeNetwork != null && activeNetwork.isConnected());
    }

    /**
     * Runs on the calling thread, so Android rejects it on the main thread. It returns null on any
     * non-200 status or exception, and decodes the bytes with the platform default charset.
     */
    public static String downloadText(String url) {

        String text = null;
        HttpURLConnection urlConnection = null;

        try {
            URL wpURL = new URL(url);
            urlConnection = (HttpURLConnection) wpURL.openConnection();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream is = urlConnection.getInputStream();

                ByteArrayOutputStream buffer = new ByteArrayOutputStream();

                int nRead;
                while ((nRead = is.read()) != -1) {
                    buffer.write(nRead);
                }

                byte[] byteArray = buffer.toByteArray();
                text = new String(byteArray);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return text;
    }

    public void showSnackbar(View view, String text) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
        snackbar.getView().setBackgroundResource(R.drawable.wall_bg_gradient_toolbar);
        snackbar.show();
    }

    public void applyRtlLayout(Window window) {
        // Only an isRTL string exactly equal to "true" switches the layout, and setLayoutDirection
        // exists only from API 17.
        if (context.getResources().getString(R.string.isRTL).equals("true")) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                window.getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
            }
        }
    }
}
