package evrevik.animegirlboy;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.navigation.NavigationView;

import apistub.ApiServer;
import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.IOException;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * What the app's tests share: the API stand-in, started afresh for each test and pointed at
 * through AdConfig; waiting for the app's background tasks; and looking at and tapping screens.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected ApiServer api;

    @Before
    public void startApi() throws IOException {
        api = new ApiServer(Paths.get("stubs/api/data.tsv"), 0);
        api.start();
        AdConfig.apiBaseUrl = api.baseUrl();
    }

    @After
    public void stopApi() {
        api.stop();
    }

    /** Runs the main looper until the condition holds: the app's tasks finish on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("the screen did not get there in 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Delayed messages (Picasso hands its finished loads on 200 ms later) wait on
            // Robolectric's clock: it moves on with the time waited.
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
        }
    }

    protected static void goOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    protected static wall_MainActivity startMain() {
        wall_MainActivity activity = Robolectric.buildActivity(wall_MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The texts of the shown TextViews under root, in order. */
    protected static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        if (root instanceof TextView && root.isShown()) {
            texts.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return texts;
    }

    protected static boolean shows(wall_MainActivity activity, String text) {
        return texts(activity.getWindow().getDecorView()).contains(text);
    }

    /** The grid of the fragment, once its items are bound. */
    protected static RecyclerView grid(Fragment fragment, int id) {
        waitFor(() -> fragment.getView() != null && ((RecyclerView) fragment.getView().findViewById(id)).getChildCount() > 0);
        return fragment.getView().findViewById(id);
    }

    /** The row at this position of the grid, scrolled into view. */
    protected static View row(RecyclerView grid, int position) {
        grid.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    protected static void tapImage(RecyclerView grid, int position) {
        row(grid, position).findViewById(R.id.iv_wall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void drawerItem(wall_MainActivity activity, int id) {
        ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Page i of a shown pager, selected: the screen that holds the pager holds its pages. */
    protected static Fragment pagerPage(wall_MainActivity activity, int pagerId, int page) {
        String tag = "android:switcher:" + pagerId + ":" + page;
        Supplier<Fragment> find = () -> {
            View pager = activity.findViewById(pagerId);
            return pager == null ? null : FragmentManager.findFragment(pager).getChildFragmentManager().findFragmentByTag(tag);
        };
        waitFor(() -> find.get() != null);
        ((ViewPager) activity.findViewById(pagerId)).setCurrentItem(page, false);
        shadowOf(Looper.getMainLooper()).idle();
        return find.get();
    }

    protected static Fragment shownFragment(wall_MainActivity activity, Class<? extends Fragment> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
