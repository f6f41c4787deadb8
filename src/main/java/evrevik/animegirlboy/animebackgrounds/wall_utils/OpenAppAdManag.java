/*
 * Shows an app-open ad each time the count of started activities rises from zero, using the one ad
 * held in appOpenAd. The constructor registers for lifecycle callbacks and starts the first load,
 * and each time an ad is shown the held ad is dropped and a new load begins.
 */
package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;

/**
 * Shows an app-open ad when the app comes to the front (its first activity starts) and one is
 * loaded, then loads the next.
 */
public class OpenAppAdManag implements Application.ActivityLifecycleCallbacks {
    private Application application;
    private AppOpenAd appOpenAd;
    /**
     * Started minus stopped activities; it stays above zero while any of the app's activities is
     * started.
     */
    private int startedActivities = 0;

    public OpenAppAdManag(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(this);
        loadAd();
    }

    private void loadAd() {
        AppOpenAd.load(application, AdConfig.appOpenAdUnitId, new AdRequest.Builder().build(),
                new AppOpenAd.AppOpenAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AppOpenAd ad) {
                        appOpenAd = ad;
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        // After a failed load nothing is held, and no new load starts until an ad
                        // is shown.
                        appOpenAd = null;
                    }
                });
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The post-increment compares the old count, so only the start that takes it from 0 to 1
        // can show an ad; the count is raised even when no ad is ready.
        if (startedActivities++ == 0 && appOpenAd != null) {
            appOpenAd.show(activity);
            // Dropping the reference keeps the same ad from being shown at the next return to the
            // app.
            appOpenAd = null;
            loadAd();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
