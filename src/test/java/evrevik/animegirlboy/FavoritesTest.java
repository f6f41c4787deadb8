/*
 * Checks favourites through the running app: like buttons in the start grid, the Latest and GIF
 * tabs and the details screen write to FavoritesDatabase, and the favourites screen reads it back
 * in two tabs, wallpapers first and GIFs second. Tests then check that a liked item shows a filled
 * star wherever it appears and that opening a favourite hands the favourites list to the details.
 * A button counts as liked when its drawable was created from android.R.drawable.btn_star_big_on.
 */
package evrevik.animegirlboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallCatFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallpaperDetailsFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallpaperDetailsFragment2;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;

import org.junit.Test;

public class FavoritesTest extends AppTestBase {
    private wall_MainActivity activity;


    private RecyclerView startGrid() {
        return grid(shownFragment(activity, WallCatFragment.class), R.id.rv_wall_by_cat);
    }

    private RecyclerView pagerGrid(int pagerId, int tab) {
        return grid(pagerPage(activity, pagerId, tab), R.id.rv_wall);
    }

    private void like(RecyclerView grid, int position) {
        // Positions are adapter positions, so ad rows are counted among them.
        row(grid, position).findViewById(R.id.button_wall_fav).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean liked(View likeButton) {
        // Compares the resource id the drawable was made from, which the Robolectric shadow
        // records.
        return shadowOf(((ImageView) likeButton).getDrawable()).getCreatedFromResId() == android.R.drawable.btn_star_big_on;
    }

    @Test
    public void likesInTheGridsFillBothFavouriteTabsAndOpenTheirDetails() {
        activity = startMain();
        like(startGrid(), 0);
        waitFor(() -> shows(activity, "Added to favourites"));
        drawerItem(activity, R.id.nav_gif);
        // The first GIF, id 1025, is liked from the GIF screen's first tab.
        like(pagerGrid(R.id.container_gifs, 0), 0);
        // Back returns to the start grid so the drawer can open favourites.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        drawerItem(activity, R.id.nav_fav);
        RecyclerView wallpapers = pagerGrid(R.id.container_fav, 0);
        // Only the liked wallpaper is in the first tab; the GIF goes to the second.
        assertEquals(1, wallpapers.getAdapter().getItemCount());
        assertTrue(liked(row(wallpapers, 0).findViewById(R.id.button_wall_fav)));
        tapImage(wallpapers, 0);
        assertNotNull(shownFragment(activity, WallpaperDetailsFragment2.class));
        // Opening a favourite hands the favourites list to the details through
        // AdConfig.wallpaperList, so its first entry is id 30.
        assertEquals("30", AdConfig.wallpaperList.get(0).getId());
        activity.onBackPressed();

        RecyclerView gifs = pagerGrid(R.id.container_fav, 1);
        assertEquals(1, gifs.getAdapter().getItemCount());
        tapImage(gifs, 0);
        assertNotNull(shownFragment(activity, WallpaperDetailsFragment.class));
        assertEquals("1025", AdConfig.wallList.get(0).getId());
        activity.onBackPressed();
        // The two back presses close the details and the favourites screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        // Liking the same cell again removes the favourite.
        like(startGrid(), 0);
        waitFor(() -> shows(activity, "Removed from favourites"));
        assertFalse(new FavoritesDatabase(activity).isFavoriteItem("30"));
    }

    @Test
    public void tabScreensOpenedASecondTimeShowTheirPages() {
        activity = startMain();
        drawerItem(activity, R.id.nav_Latest);
        // The first tab's grid is fetched each time, so the second opening must still build its
        // pages.
        pagerGrid(R.id.container, 0);
        activity.onBackPressed();
        drawerItem(activity, R.id.nav_Latest);
        pagerGrid(R.id.container, 0);
        activity.onBackPressed();

        drawerItem(activity, R.id.nav_fav);
        pagerPage(activity, R.id.container_fav, 0);
        activity.onBackPressed();
        // The favourites screen was first opened with nothing in it; after this like it must show
        // the new row instead of the earlier empty page.
        like(startGrid(), 0);
        drawerItem(activity, R.id.nav_fav);
        assertEquals(1, pagerGrid(R.id.container_fav, 0).getAdapter().getItemCount());
    }

    @Test
    public void aLikeAfterTheFirstAdRowActsOnTheWallpaperItSitsOn() {
        activity = startMain();
        like(startGrid(), 17); // the 17th wallpaper, id 14, after the ad row at 15
        assertTrue(new FavoritesDatabase(activity).isFavoriteItem("14"));
        drawerItem(activity, R.id.nav_gif);
        // GIF ids fall by one per item from 1025, so the 17th GIF, index 16, sitting past the ad
        // row at position 17, is 1025 - 16 = 1009.
        like(pagerGrid(R.id.container_gifs, 0), 17);
        assertTrue(new FavoritesDatabase(activity).isFavoriteGif("1009"));
    }

    @Test
    public void aWallpaperLikedOnItsDetailsIsLikedInTheGridsAndTheOtherWayRound() {
        activity = startMain();
        tapImage(startGrid(), 0);
        Fragment details = shownFragment(activity, WallpaperDetailsFragment2.class);
        // Liked on the details, with no idle before leaving, so the grids must still show it.
        details.getView().findViewById(R.id.button_wall_fav).performClick();
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        drawerItem(activity, R.id.nav_Latest);
        RecyclerView latest = pagerGrid(R.id.container, 0);
        assertTrue(liked(row(latest, 10).findViewById(R.id.button_wall_fav))); // id 30 of 40 ... 21
        // Row 9 holds id 31, which has not been liked yet.
        assertFalse(liked(row(latest, 9).findViewById(R.id.button_wall_fav)));

        // Liking id 31 in the grid must carry over to its details.
        like(latest, 9);
        tapImage(latest, 9);
        details = shownFragment(activity, WallpaperDetailsFragment2.class);
        assertTrue(liked(details.getView().findViewById(R.id.button_wall_fav)));
    }
}
