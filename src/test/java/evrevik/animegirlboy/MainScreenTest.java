/*
 * Drives the main screen's drawer, back button, ad area and right-to-left switch through
 * Robolectric, with each test starting the screen through the inherited startMain and picking
 * drawer entries with drawerItem. Outgoing intents are read back from the activity's shadow in the
 * order they were started, and dialogs are read from ShadowDialog's latest one. The ad test sets
 * AdConfig's static fields first, so that the click count it relies on starts from a known value.
 */
package evrevik.animegirlboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.GifTabsFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

public class MainScreenTest extends AppTestBase {
    /**
     * The web address of the app's store page, used both inside the shared text and as the browser
     * fallback for rating.
     */
    private static final String STORE = "http://play.google.com/store/apps/details?id=evrevik.animegirlboy.animebackgrounds";


    /**
     * Registers one browser activity for viewing the given address and makes the shadow
     * application check activities, so that starting an intent no registered activity resolves,
     * such as the market link, throws ActivityNotFoundException instead of passing silently.
     */
    private static void opensOnly(String address) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(address)), info);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    @Test
    public void drawerSharesRatesAndShowsMoreApps() {
        wall_MainActivity activity = startMain();
        drawerItem(activity, R.id.nav_shareapp);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text is the app name, a dash and the store address.
        assertEquals("Anime Girl Boy Backgrounds - " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));

        drawerItem(activity, R.id.nav_rate);
        assertEquals("market://details?id=evrevik.animegirlboy.animebackgrounds",
                shadowOf(activity).getNextStartedActivity().getDataString());

        drawerItem(activity, R.id.nav_moreapp);
        assertEquals(AdConfig.moreAppUrl, shadowOf(activity).getNextStartedActivity().getDataString());

        // Once only the web address resolves, the market link cannot open, and rating falls back
        // to the store page in the browser.
        opensOnly(STORE);
        drawerItem(activity, R.id.nav_rate);
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void backClosesTheDrawerThenPopsTheTopScreenThenOffersTheRateSheet() {
        wall_MainActivity activity = startMain();
        drawerItem(activity, R.id.nav_gif);
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        // Opened without animation, so the drawer is fully open before back is pressed.
        drawer.openDrawer(Gravity.START, false);
        activity.onBackPressed();
        for (int frame = 0; frame < 60; frame++) { // Robolectric draws no frames: the drawer's slide is drawn here
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
        // The first back press only closes the drawer; the GIF screen opened from it is still
        // shown.
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        assertNotNull(shownFragment(activity, GifTabsFragment.class));
        // The second press pops the GIF screen and shows no dialog yet.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shownFragment(activity, GifTabsFragment.class));
        assertNull(ShadowDialog.getLatestDialog());

        // With nothing left to pop, back shows the rate sheet, and its close button dismisses it
        // while the activity keeps running.
        activity.onBackPressed();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.close_dialoge).performClick();
        assertFalse(sheet.isShowing());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // The sheet's negative button opens the market rating page.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnNegative).performClick();
        assertEquals("market://details?id=evrevik.animegirlboy.animebackgrounds",
                shadowOf(activity).getNextStartedActivity().getDataString());

        activity.onBackPressed();
        sheet = ShadowDialog.getLatestDialog();
        assertEquals("Close App", ((android.widget.TextView) sheet.findViewById(R.id.btnPositive)).getText().toString());
        // The positive button, labelled Close App, finishes the activity.
        sheet.findViewById(R.id.btnPositive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void adAreaHidesWhenNeitherBannerFillsAndInterstitialTurnsAlternate() {
        wall_MainActivity activity = startMain();
        assertEquals(View.GONE, activity.findViewById(R.id.rel_adslayout).getVisibility());

        // Starting from zero clicks with AdMob preferred, the third category click flips the
        // preference to false and the sixth flips it back to true.
        AdConfig.clickCounter = 0;
        AdConfig.preferAdMob = true;
        drawerItem(activity, R.id.nav_only_cat);
        drawerItem(activity, R.id.nav_only_cat);
        assertTrue(AdConfig.preferAdMob);
        drawerItem(activity, R.id.nav_only_cat);
        assertFalse(AdConfig.preferAdMob);
        for (int i = 0; i < 3; i++) {
            drawerItem(activity, R.id.nav_only_cat);
        }
        assertTrue(AdConfig.preferAdMob);
    }

    @Test
    public void isRtlTrueLaysTheWindowOutRightToLeft() {
        wall_MainActivity activity = startMain();
        View window = activity.getWindow().getDecorView();
        assertEquals(View.LAYOUT_DIRECTION_LTR, window.getLayoutDirection());
        Resources resources = activity.getResources();
        // These resources answer "true" for R.string.isRTL and defer to the activity's own
        // resources for every other string.
        Resources rtl = new Resources(resources.getAssets(), resources.getDisplayMetrics(), resources.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.isRTL ? "true" : super.getString(id);
            }
        };
        // Wraps the activity so that AppHelper reads its flag from those resources, while the
        // window it changes is still the activity's own.
        Context context = new ContextWrapper(activity) {
            @Override
            public Resources getResources() {
                return rtl;
            }
        };
        new AppHelper(context).applyRtlLayout(activity.getWindow());
        assertEquals(View.LAYOUT_DIRECTION_RTL, window.getLayoutDirection());
    }
}
