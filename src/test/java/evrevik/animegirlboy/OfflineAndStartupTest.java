/*
 * Checks what the app keeps in its local database: grids and categories loaded online come back
 * from it after goOffline, the bundled database file is copied in without overwriting an existing
 * one, and start-up stores the latest page and refreshes stored favourites from it. Each waitFor
 * lets background work finish before the check that follows it.
 */
package evrevik.animegirlboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.CategoriesFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallCatFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

public class OfflineAndStartupTest extends AppTestBase {


    /**
     * Opens the category screen from the drawer, waits until its fragment is shown, and returns
     * its rv_cat list through the base class's grid helper.
     */
    private static RecyclerView categories(wall_MainActivity activity) {
        drawerItem(activity, R.id.nav_category);
        waitFor(() -> shownFragment(activity, CategoriesFragment.class) != null);
        return grid(shownFragment(activity, CategoriesFragment.class), R.id.rv_cat);
    }

    @Test
    public void gridsAndCategoriesShowWhatWasStoredOnlineWhenOffline() {
        wall_MainActivity online = startMain();
        grid(shownFragment(online, WallCatFragment.class), R.id.rv_wall_by_cat);
        categories(online);
        drawerItem(online, R.id.nav_Latest);
        // Going offline is only safe once 20 wallpapers are stored under latest.
        waitFor(() -> new FavoritesDatabase(online).getWallpapers("latest", "").size() == 20);

        goOffline();
        wall_MainActivity offline = startMain();
        RecyclerView start = grid(shownFragment(offline, WallCatFragment.class), R.id.rv_wall_by_cat);
        // Offline, the start grid still holds the 20 stored wallpapers plus two further rows.
        assertEquals(20 + 1 + 1, start.getAdapter().getItemCount());
        assertTrue(texts(categories(offline)).containsAll(List.of("Anime Girls", "(30)", "Anime Boys", "Couples")));

        drawerItem(offline, R.id.nav_Latest);
        // Tapping the first picture on the pager's second page puts that page's list in
        // AdConfig.wallpaperList, and the loop then checks that the list is ordered by views,
        // highest first.
        tapImage(grid(pagerPage(offline, R.id.container, 1), R.id.rv_wall), 0);
        List<WallItem> byViews = AdConfig.wallpaperList;
        assertEquals(20, byViews.size());
        for (int i = 1; i < byViews.size(); i++) {
            assertTrue(Integer.parseInt(byViews.get(i - 1).getViews()) >= Integer.parseInt(byViews.get(i).getViews()));
        }
    }

    @Test
    public void theShippedDatabaseIsCopiedOnceAndNotOverItself() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        // The database file is already in place when the test starts, and it holds no favourites.
        assertTrue(app.getDatabasePath("wallpapers.db").exists());
        FavoritesDatabase database = new FavoritesDatabase(app);
        assertFalse(database.hasFavorites());
        database.addFavoriteGif(new WallItem("1001", "12", "Anime Boys", "i", "t", "wink", "1", "2", "3.0", "1"));
        // Copying again must not replace the file: the GIF favourite added before the copy is
        // still found, even through new instances.
        database.copyDatabase();
        assertTrue(new FavoritesDatabase(app).isFavoriteGif("1001"));
        assertTrue(new FavoritesDatabase(app).hasFavorites());
    }

    @Test
    public void startUpCachesTheLatestPageThenBringsFavouritesUpToDate() {
        FavoritesDatabase database = new FavoritesDatabase(RuntimeEnvironment.getApplication());
        database.addFavoriteItem(new WallItem("40", "5", "Couples", "i", "t", "snow", "1", "0", "0.0", "0"));
        database.addFavoriteItem(new WallItem("1", "37", "Anime Girls", "i", "t", "school", "7", "8", "1.0", "1"));
        // Favourites stored before start-up are refreshed once the latest page is cached, and
        // waitFor holds until the first one shows 960 views.
        startMain();
        waitFor(() -> database.getWallpapers("fav", "").get(0).getViews().equals("960"));
        assertEquals(20, database.getWallpapers("latest", "").size());
        WallItem synced = database.getWallpapers("fav", "").get(0);
        assertEquals("674", synced.getTotalDownloads());
        assertEquals("2.0", synced.getRating());
        assertEquals("1", synced.getRatingCount());
        // The second favourite keeps views of 7, the value it was stored with.
        WallItem notCached = database.getWallpapers("fav", "").get(1);
        assertEquals("7", notCached.getViews());
    }
}
