/*
 * Exercises the list screens: the start grid's paging, the three sorted tabs behind the Latest and
 * GIF drawer items, the category list, lists that get nothing, the fallback to the cached Latest
 * list when offline, and each adapter's own loading row. What a tap hands to the details is read
 * back from AdConfig.wallpaperList and AdConfig.wallList. Item counts in the grids include one
 * loading row and the ad rows on top of the wallpapers.
 */
package evrevik.animegirlboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.CategoriesFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallByCatFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallCatFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallpaperDetailsFragment2;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.wallpaper.adapter.FavoriteWallAdapter;
import evrevik.animegirlboy.wallpaper.adapter.MixedWallAdapter;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;
import java.util.function.ToDoubleFunction;

public class GridsTest extends AppTestBase {


    /** The list a tap on the first cell of tab i hands to the details screen. */
    private static List<WallItem> tabList(wall_MainActivity activity, int pagerId, int tab, List<WallItem> shared) {
        // The tap fills the shared list as a side effect; the same list object is returned, so the
        // caller reads what this tab handed over.
        tapImage(grid(pagerPage(activity, pagerId, tab), R.id.rv_wall), 0);
        return shared;
    }

    /** The tabs behind a drawer item: newest first, then by views, then by rating. */
    private static void assertTabsInOrder(int drawerId, int pagerId, List<WallItem> shared) {
        wall_MainActivity activity = startMain();
        drawerItem(activity, drawerId);
        // Each tap replaces the shared list, so each tab is checked right after its own tap; ids
        // and views are parsed as integers, ratings as decimals.
        assertDescending(tabList(activity, pagerId, 0, shared), item -> Integer.parseInt(item.getId()));
        assertDescending(tabList(activity, pagerId, 1, shared), item -> Integer.parseInt(item.getViews()));
        assertDescending(tabList(activity, pagerId, 2, shared), item -> Double.parseDouble(item.getRating()));
    }

    private static void assertDescending(List<WallItem> items, ToDoubleFunction<WallItem> key) {
        // Each tab's first page has exactly 20 items.
        assertEquals(20, items.size());
        for (int i = 1; i < items.size(); i++) {
            // The check allows equal neighbours, such as two items with the same rating.
            assertTrue(key.applyAsDouble(items.get(i - 1)) >= key.applyAsDouble(items.get(i)));
        }
    }

    private static void tapRow(RecyclerView grid, int position) {
        View row = row(grid, position);
        float x = row.getX() + row.getWidth() / 2f, y = row.getY() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touch goes through the grid itself, down and then up 50 ms later at the row's
        // centre, so the grid's own touch handling picks the row under that point.
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        grid.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startGridLoadsCategory37PageByPageToItsEnd() {
        wall_MainActivity activity = startMain();
        RecyclerView grid = grid(shownFragment(activity, WallCatFragment.class), R.id.rv_wall_by_cat);
        assertEquals(20 + 1 + 1, grid.getAdapter().getItemCount()); // 20 wallpapers, the loading row and an ad row
        // Laying out the last row, the loading row, asks for the next page.
        row(grid, grid.getAdapter().getItemCount() - 1);
        // The second page brings 10 more wallpapers, 30 in all, and a second ad row.
        waitFor(() -> grid.getAdapter().getItemCount() == 30 + 1 + 2);
        View footer = row(grid, grid.getAdapter().getItemCount() - 1);
        // The footer's spinner is hidden once the end is reached, and the count shows no third
        // page followed.
        waitFor(() -> footer.findViewById(R.id.progressBar).getVisibility() == View.GONE);
        assertEquals(30 + 1 + 2, grid.getAdapter().getItemCount());
    }

    @Test
    public void wallpaperTabsShowLatestMostViewedAndMostRated() {
        assertTabsInOrder(R.id.nav_Latest, R.id.container, AdConfig.wallpaperList);
        // The last tab tapped, by rating, left its list in AdConfig.wallpaperList; its first image
        // is a .jpg.
        assertTrue(AdConfig.wallpaperList.get(0).getImageUrl().endsWith(".jpg"));
    }

    @Test
    public void gifTabsShowLatestMostViewedAndMostRated() {
        assertTabsInOrder(R.id.nav_gif, R.id.container_gifs, AdConfig.wallList);
        assertTrue(AdConfig.wallList.get(0).getImageUrl().endsWith(".gif"));
    }

    @Test
    public void tappingACategoryOpensThatCategorysWallpapers() {
        wall_MainActivity activity = startMain();
        drawerItem(activity, R.id.nav_category);
        waitFor(() -> shownFragment(activity, CategoriesFragment.class) != null);
        RecyclerView categories = grid(shownFragment(activity, CategoriesFragment.class), R.id.rv_cat);
        // Each category is listed by name with its count in brackets.
        assertTrue(texts(categories).containsAll(List.of("Anime Girls", "(30)", "Anime Boys", "(6)", "Couples", "(4)")));
        ImageView thumbnail = row(categories, 0).findViewById(R.id.iv_cat); // the thumbnail is 180 wide, the full image 360
        waitFor(() -> thumbnail.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 180);
        // Row 1 is Anime Boys, with 6 wallpapers.
        tapRow(categories, 1);
        Fragment byCategory = shownFragment(activity, WallByCatFragment.class);
        assertNotNull(byCategory);
        assertEquals("Anime Boys", ((TextView) byCategory.getView().findViewById(R.id.tv_toolbar_title)).getText().toString());
        RecyclerView grid = grid(byCategory, R.id.rv_wall_by_cat);
        tapImage(grid, 0);
        assertNotNull(shownFragment(activity, WallpaperDetailsFragment2.class));
        // The details get exactly that category's 6 wallpapers, each with category id 12.
        assertEquals(6, AdConfig.wallpaperList.size());
        for (WallItem item : AdConfig.wallpaperList) {
            assertEquals("12", item.getCategoryId());
        }
        activity.onBackPressed();
        // The category screen's back arrow removes it.
        byCategory.getView().findViewById(R.id.iv_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, shownFragment(activity, WallByCatFragment.class));
    }

    @Test
    public void listsThatGetNothingSaySoAndStopTheirSpinner() {
        wall_MainActivity activity = startMain();
        // The start grid is loaded while the address still answers.
        grid(shownFragment(activity, WallCatFragment.class), R.id.rv_wall_by_cat);
        AdConfig.apiBaseUrl = api.baseUrl() + "gone/";
        for (int[] screen : new int[][]{{R.id.nav_Latest, R.id.container}, {R.id.nav_gif, R.id.container_gifs}}) {
            drawerItem(activity, screen[0]);
            Fragment page = pagerPage(activity, screen[1], 0);
            // Each first tab must end with its empty text shown and its spinner hidden.
            waitFor(() -> page.getView().findViewById(R.id.tv_empty_wall).isShown());
            assertFalse(page.getView().findViewById(R.id.pb_wall).isShown());
            activity.onBackPressed();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void aLatestTabThatGoesOfflineWhileScrollingShowsTheCachedListItHandsOn() {
        wall_MainActivity activity = startMain();
        drawerItem(activity, R.id.nav_Latest);
        RecyclerView latest = grid(pagerPage(activity, R.id.container, 0), R.id.rv_wall);
        grid(pagerPage(activity, R.id.container, 1), R.id.rv_wall);
        // The newest 20 and the 20 most viewed share 10 items, leaving 30 cached rows.
        waitFor(() -> new FavoritesDatabase(activity).getWallpapers("latest", "").size() == 30); // the newest 20 and the 20 most viewed
        // The first tab is brought back before the connection drops.
        pagerPage(activity, R.id.container, 0);
        goOffline();
        latest.scrollToPosition(latest.getAdapter().getItemCount() - 1);
        // With no connection the next page fails, and the tab shows the 30 cached wallpapers with
        // a loading row and two ad rows.
        waitFor(() -> latest.getAdapter().getItemCount() == 30 + 1 + 2);
    }

    /** The loading row of this adapter, laid out in a list of its own over the screen. */
    private static View loadingRow(wall_MainActivity activity, RecyclerView.Adapter<?> adapter) {
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        list.setAdapter(adapter);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(list);
        return row(list, adapter.getItemCount() - 1).findViewById(R.id.progressBar);
    }

    private static <A extends RecyclerView.Adapter<?>> void assertEachHidesItsOwnLoadingRow(wall_MainActivity activity, Supplier<A> make, Consumer<A> hide) {
        // The third adapter's loading row is hidden before any row has been laid out.
        A first = make.get(), second = make.get(), endedBeforeLaidOut = make.get();
        View firstRow = loadingRow(activity, first), secondRow = loadingRow(activity, second);
        hide.accept(first);
        assertEquals(View.GONE, firstRow.getVisibility());
        // Hiding one adapter's row must leave another adapter's row visible.
        assertEquals(View.VISIBLE, secondRow.getVisibility());
        hide.accept(endedBeforeLaidOut);
        // The hidden state is kept, so the row laid out after the hide is already gone.
        assertEquals(View.GONE, loadingRow(activity, endedBeforeLaidOut).getVisibility());
    }

    @Test
    public void eachListHidesOnlyItsOwnLoadingRow() {
        wall_MainActivity activity = startMain();
        // Two plain wallpapers with a single view each, enough for wallpaper rows followed by the
        // loading row.
        ArrayList<WallItem> two = new ArrayList<>(List.of(new WallItem("1", "37", "Anime Girls", "i", "t", "sun", "1", "0", "0.0", "0"),
                new WallItem("2", "37", "Anime Girls", "i", "t", "rain", "1", "0", "0.0", "0")));
        // The click listener passed to each adapter does nothing, and every adapter gets the same
        // two items.
        assertEachHidesItsOwnLoadingRow(activity, () -> new FavoriteWallAdapter(activity, two, position -> { }), FavoriteWallAdapter::hideProgress);
        assertEachHidesItsOwnLoadingRow(activity, () -> new MixedWallAdapter(activity, two, position -> { }), MixedWallAdapter::hideProgress);
    }
}
