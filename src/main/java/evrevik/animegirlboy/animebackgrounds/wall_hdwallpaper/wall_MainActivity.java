/*
 * Runs the app's main screen: a navigation drawer picks which fragment is shown, and banner and
 * interstitial ads are managed around it. Base screens are swapped into frame_layout with no back
 * stack, while detail screens are added over them in full_container_body and pushed on the back
 * stack, so the back button pops them one at a time. At startup the banner tries AdMob first and
 * loads the AppLovin banner only when AdMob fails. Interstitials are preloaded once and reloaded
 * after each display or failure. Favorites are synced after a LoadTask finishes when the network
 * is up.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import evrevik.animegirlboy.MyApplication;
import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.wallpaper.tasks.LoadTask;
import evrevik.animegirlboy.listeners.FlagCallback;
import evrevik.animegirlboy.listeners.ItemClickListener;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;

import java.util.concurrent.TimeUnit;

public class wall_MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    Toolbar toolbar;
    FragmentManager fragmentManager;
    AdView adMobBanner;
    /**
     * Outer ad container; it is made visible once either banner loads and is hidden when the
     * AppLovin banner fails.
     */
    RelativeLayout adLayout;
    /**
     * Holds the single loaded banner view; each successful load clears it first, so only one
     * banner sits here at a time.
     */
    RelativeLayout bannerLayout;
    private MaxAdView appLovinBanner;

    FavoritesDatabase favoritesDatabase;
    AppHelper menuHelper;

    LoadTask loadTask;

    /**
     * Public so other screens can check isReady and show it; it stays null until
     * loadInterstitialAd runs in onCreate.
     */
    public MaxInterstitialAd interstitialAd;

    /**
     * Number of load failures in a row, used as the backoff exponent; a successful load sets it
     * back to zero.
     */
    public int retryCount;

    /**
     * Creates one interstitial for the activity's lifetime and keeps it loaded: success resets the
     * retry count, and a hidden ad or a failed load triggers a new loadAd on the same instance.
     */
    private void loadInterstitialAd() {
        interstitialAd = new MaxInterstitialAd("YOUR_APPLOVIN_INTERSTITIAL_AD_UNIT_ID", this);
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                retryCount = 0;
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // A shown ad is spent: the next turn needs a new one.
                interstitialAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // retry with exponential backoff, capped at 64 seconds
                retryCount++;
                // With the exponent capped at 6 the delay is 2^n seconds: retryCount 1 waits 2000
                // ms, 3 waits 8000 ms, and 6 or more always waits 64000 ms.
                long delayMillis = TimeUnit.SECONDS.toMillis((long) Math.pow(2, Math.min(6, retryCount)));
                // The reload is posted with the delay instead of being called at once, so repeated
                // failures are spaced out.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitialAd.loadAd();
                    }
                }, delayMillis);

            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        // Starts the first load; later loads come only from the listener callbacks above.
        interstitialAd.loadAd();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById below, or those lookups return null.
        setContentView(R.layout.wall_activity_main);

        favoritesDatabase = new FavoritesDatabase(this);
        // Drawer picks reach handleNavigation through this listener with the menu item id as pos,
        // not a list index.
        menuHelper = new AppHelper(this, new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String item) {
                handleNavigation(pos);
            }
        });

        menuHelper.applyRtlLayout(getWindow());


        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        fragmentManager = getSupportFragmentManager();
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        // syncState after the listener is added makes the toolbar's drawer icon match the drawer's
        // current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The category grid is the base screen; replace adds no back-stack entry, so back at this
        // point shows the rate dialog.
        replaceFragment(new WallCatFragment(), getResources().getString(R.string.only_one_cat_name), fragmentManager);
        getSupportActionBar().setTitle(getResources().getString(R.string.only_one_cat_name));
        // Started on a category (LuncherActivity's "cid"/"cname"): its wallpapers open over the start screen.
        if (getIntent().hasExtra("cid")) {
            // The extras go on unchanged as the fragment's arguments, so that fragment reads the
            // same "cid" and "cname" keys.
            showFragmentWithArgs(new WallByCatFragment(), "WallpaperByCatActivity", getIntent().getExtras());
        }

        adLayout = findViewById(R.id.rel_adslayout);
        bannerLayout = findViewById(R.id.banner_ads_ll);
        // Only AdMob is requested here; the AppLovin banner is loaded from AdMob's failure
        // callback.
        loadAdMobBanner();
        loadInterstitialAd();
        // Online, favorites are synced after the LoadTask finishes; syncFavorites runs whatever
        // Boolean the task reports.
        if (menuHelper.isNetworkConnected()) {

            loadTask = new LoadTask(this, new FlagCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onResult(Boolean bool) {
                    favoritesDatabase.syncFavorites();
                }
            });
            loadTask.execute();
        } else {
            favoritesDatabase.hasFavorites();
        }
        // Asked on every creation; nothing is requested again once the permission has been
        // granted.
        requestStoragePermission();
    }


    /**
     * pos is a drawer menu id. The Categories and single-category items replace the base screen,
     * the Latest, GIF and favorites items stack an overlay on it, and the rest launch other apps
     * through intents; an unknown id does nothing.
     */
    private void handleNavigation(int pos) {
        switch (pos) {
            case R.id.nav_Latest:
                // Passes tab index 0 so the tabs screen opens on its first tab.
                Bundle bundle = new Bundle();
                bundle.putInt("pos", 0);
                showFragmentWithArgs(new WallTabsFragment(), "WallpaperFragment", bundle);
                break;
            case R.id.nav_only_cat:
                replaceFragment(new WallCatFragment(), getResources().getString(R.string.only_one_cat_name), fragmentManager);
                getSupportActionBar().setTitle(getResources().getString(R.string.only_one_cat_name));
                break;
            case R.id.nav_gif:
                showFragment(new GifTabsFragment(), "wall_GIFFragment");
                break;
            case R.id.nav_category:
                replaceFragment(new CategoriesFragment(), getResources().getString(R.string.categories), fragmentManager);
                // The title is set on the toolbar directly; that toolbar is the support action bar
                // set in onCreate.
                toolbar.setTitle(getResources().getString(R.string.categories));
                break;
            case R.id.nav_fav:
                showFragment(new FavoritesFragment(), "wall_FavouriteFragment");
                break;
            case R.id.nav_shareapp:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the app name followed by this package's Play Store web link.
                String shareBody = getString(R.string.app_name) + " - " + "http://play.google.com/store/apps/details?id=" + this.getPackageName();
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                startActivity(sharingIntent);
                break;

            case R.id.nav_rate:

                String appPackageName = getPackageName();
                Log.e("package:", appPackageName);
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            case R.id.nav_moreapp:
                Intent moreapp = new Intent(Intent.ACTION_VIEW, Uri.parse(AdConfig.moreAppUrl));
                startActivity(moreapp);
                break;

        }

    }


    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        // The drawer is closed before the pick is handed on, so it is already shutting when the
        // new screen appears.
        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);
        drawerLayout.closeDrawer(Gravity.START);
        // The selected id goes to menuHelper; handleNavigation is reached through the listener
        // registered with it in onCreate.
        menuHelper.logWithAds(menuItem.getItemId(), "");
        return true;
    }

    public void showInterstitialIfDue() {
        // AdConfig.adCounter is static and shared. With the counter at 1 and adInterval 3, two
        // calls raise it to 2 and 3, and the third call shows an ad and resets it to 1.
        if (AdConfig.adCounter == AdConfig.adInterval) {
            // The reset happens even when no ad is shown below, so a due slot is spent if the
            // provider is not AppLovin or no ad is ready.
            AdConfig.adCounter = 1; // reset the ad counter
            // MyApplication decides the provider; only the "Applovin" result leads to showing this
            // activity's preloaded interstitial.
            String adShow = ((MyApplication) getApplicationContext()).showInterstitialAd(this);
            if (adShow.equals("Applovin")) {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    interstitialAd.showAd();
                }
            }
        } else {
            // add 1 ...
            AdConfig.adCounter = AdConfig.adCounter + 1;
        }
    }

    /**
     * Same as showInterstitialIfDue, but it skips the counter and tries to show on every call.
     */
    public void showInterstitialAd() {
        String adShow = ((MyApplication) getApplicationContext()).showInterstitialAd(this);
        if (adShow.equals("Applovin")) {
            if (interstitialAd != null && interstitialAd.isReady()) {
                interstitialAd.showAd();
            }
        }
    }

    /**
     * Asks only when the permission is missing, and only on API 23 and above, where runtime
     * requests exist.
     */
    public void requestStoragePermission() {
        if (ContextCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // 102 is the request code that onRequestPermissionsResult matches on.
                requestPermissions(new String[]{WRITE_EXTERNAL_STORAGE}, 102);
            }
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102) {
            if (grantResults.length > 0) {
            }
        }
    }

    public void loadAppLovinBanner() {
        appLovinBanner = new MaxAdView("YOUR_APPLOVIN_BANNER_AD_UNIT_ID", this);
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The height comes from the _50sdp dimension resource and the width fills the parent.
        int heightPx = getResources().getDimensionPixelSize(R.dimen._50sdp);
        appLovinBanner.setLayoutParams(new FrameLayout.LayoutParams(width, heightPx));
        appLovinBanner.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                // A banner view is added only once it has loaded, so the container never shows an
                // empty ad slot.
                bannerLayout.removeAllViews();
                bannerLayout.addView(appLovinBanner);
                bannerLayout.invalidate();
                adLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {

            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                // Here AppLovin is the last fallback, so the whole ad area is hidden.
                adLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }
        });
        appLovinBanner.loadAd();
    }

    @SuppressLint("MissingPermission")
    public void loadAdMobBanner() {
        // A new AdView is built on each call, and the listener adds it to bannerLayout only after
        // a successful load.
        adMobBanner = new AdView(this);
        adMobBanner.setAdSize(AdSize.FULL_BANNER);
        adMobBanner.setAdUnitId(AdConfig.bannerAdUnitId);
        adMobBanner.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // fall back to the AppLovin banner
                loadAppLovinBanner();
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                bannerLayout.removeAllViews();
                bannerLayout.addView(adMobBanner);
                bannerLayout.invalidate();
                adLayout.setVisibility(View.VISIBLE);
            }
        });
        AdRequest mRequest = new AdRequest.Builder().build();
        adMobBanner.loadAd(mRequest);
    }

    /**
     * Takes the FragmentManager as a parameter, unlike the two show methods, which always use the
     * support manager.
     */
    public void replaceFragment(Fragment fragment, String fragmentName, FragmentManager fm) {
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        fragmentTransaction.replace(R.id.frame_layout, fragment, fragmentName);
        fragmentTransaction.commit();
    }

    /**
     * Adds on top of whatever is in full_container_body rather than replacing it, and records a
     * back-stack entry named after the tag, which onBackPressed pops. A null fragment is skipped.
     */
    public void showFragment(Fragment fragment, String fragmentName) {
        if (fragment != null) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.do_nothing, R.anim.do_nothing, R.anim.slide_out_bottom);
            fragmentTransaction.add(R.id.full_container_body, fragment, fragmentName);
            fragmentTransaction.addToBackStack(fragmentName);
            fragmentTransaction.commit();

        }
    }

    /**
     * Arguments are set before the transaction commits, while the fragment is not yet attached.
     */
    public void showFragmentWithArgs(Fragment fragment, String fragmentName, Bundle args) {
        if (fragment != null) {
            fragment.setArguments(args);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.slide_in_bottom, R.anim.do_nothing, R.anim.do_nothing, R.anim.slide_out_bottom);
            fragmentTransaction.add(R.id.full_container_body, fragment, fragmentName);
            fragmentTransaction.addToBackStack(fragmentName);
            fragmentTransaction.commit();

        }
    }


    void openAppStore() {
        boolean isSamsung = AdConfig.isSamsungDevice(this);
        String appUrl = (isSamsung ? "http://apps.samsung.com/appquery/appDetail.as?appId=" : "market://details?id=") + this.getPackageName();

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + this.getPackageName())));
        }
    }

    public void showRateDialog() {
        // The views are looked up after setContentView, so they come from custom_dialog_layout.
        final BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this, R.style.UploadDialog);
        bottomSheetDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bottomSheetDialog.setContentView(R.layout.custom_dialog_layout);
        bottomSheetDialog.setCancelable(true);
        bottomSheetDialog.show();

        TextView txtTitle = bottomSheetDialog.findViewById(R.id.textTitle);
        TextView txtDescription = bottomSheetDialog.findViewById(R.id.textDesc);
        ImageView close = bottomSheetDialog.findViewById(R.id.close_dialoge);
        TextView btnNegative = bottomSheetDialog.findViewById(R.id.btnNegative);
        TextView btnPositive = bottomSheetDialog.findViewById(R.id.btnPositive);
        LinearLayout linearAdsBanner = bottomSheetDialog.findViewById(R.id.linearAdsBanner);

        txtTitle.setText("Enjoy it?");
        txtDescription.setText("Do you loved it? Rate it on google play");
        // The button ids and labels are swapped: btnPositive closes the app and btnNegative opens
        // the store.
        btnPositive.setText("Close App");
        btnNegative.setText("Rate now");

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // Finishing this activity is how "Close App" leaves the app from its root screen.
                finish();
            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
                // The dialog is dismissed before the store opens, so it is gone when the user
                // returns.
                openAppStore();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bottomSheetDialog.dismiss();
            }
        });
    }


    /**
     * A press with the drawer open only closes it. Otherwise it pops the top screen; with no entries
     * left, the rate dialog is shown instead of leaving.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            showRateDialog();
        }
    }
}
