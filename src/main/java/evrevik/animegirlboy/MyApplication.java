/*
 * Prepares the process before any screen starts: installs multidex, initializes the AdMob,
 * Audience Network and AppLovin SDKs, creates the open-app ad manager, copies the favorites
 * database and starts Fresco. It then loads one AdMob interstitial into a field shared by the load
 * callbacks, the dismiss callback and showInterstitialAd. Dismissing a shown ad starts the next
 * load. showInterstitialAd also flips the shared AdConfig.preferAdMob flag on every call.
 */
package evrevik.animegirlboy;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.StrictMode;
import android.util.Log;

import androidx.multidex.MultiDex;

import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.animebackgrounds.wall_utils.OpenAppAdManag;

import com.applovin.sdk.AppLovinSdk;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.IOException;

public class MyApplication extends Application {

    /**
     * Null until a load succeeds, and set back to null when the ad is dismissed or fails to load
     * or show.
     */
    InterstitialAd interstitialAd;

    private void loadInterstitialAd() {
        InterstitialAd.load(this, AdConfig.interstitialAdUnitId, new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        interstitialAd = ad;

                        interstitialAd
                                .setFullScreenContentCallback(new FullScreenContentCallback() {
                                    @Override
                                    public void onAdDismissedFullScreenContent() {
                                        // Cleared before reloading so the spent ad is not shown
                                        // again while the next one loads.
                                        interstitialAd = null;
                                        loadInterstitialAd();
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        super.onAdFailedToShowFullScreenContent(adError);
                                        // A failed show starts no new load here, so the field
                                        // stays null until loadInterstitialAd runs again.
                                        interstitialAd = null;                                    }

                                    @Override
                                    public void onAdShowedFullScreenContent() {
                                        Log.d("TAG", "The ad was shown.");
                                    }
                                });
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        interstitialAd = null;
                    }
                });
    }

  // Alternates between AdMob and AppLovin on each call.
  public String showInterstitialAd(Activity activity) {


      // Example: with the flag true, a call clears it, shows the ad if one is loaded and returns
      // "Admob" even when none was. The next call sets the flag and returns "Applovin" without
      // showing anything in this method.
      if (AdConfig.preferAdMob) {

          AdConfig.preferAdMob = false;
          if (interstitialAd != null) {
              interstitialAd.show(activity);
          }
          return "Admob";

      } else {
          AdConfig.preferAdMob = true;
          return "Applovin";
          }


  }
    @Override
    protected void attachBaseContext(Context context) {
        super.attachBaseContext(context);
        // Runs in attachBaseContext, before onCreate, so classes from secondary dex files can be
        // loaded once onCreate starts.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        MobileAds.initialize(this);
        AudienceNetworkAds.initialize(this);
        AppLovinSdk.getInstance(this).setMediationProvider("max");
        AppLovinSdk.initializeSdk(this);
        new OpenAppAdManag(this);
        // An empty builder leaves the VM policy with no detections enabled.
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
        FavoritesDatabase favoritesDatabase = new FavoritesDatabase(getApplicationContext());
        try {
            // A failed copy is only printed; startup continues with Fresco and the ad load.
            favoritesDatabase.copyDatabase();
        } catch (IOException e) {
            e.printStackTrace();
        }

        Fresco.initialize(this);
        loadInterstitialAd();
    }
}
