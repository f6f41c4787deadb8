/*
 * Drives the two details screens through a started main activity: WallpaperDetailsFragment2 for
 * still wallpapers and WallpaperDetailsFragment for GIFs. Each test opens an item from a grid,
 * then checks the shown counts, saving, sharing, setting the wallpaper, the header menu with its
 * info sheet, and the rate dialog against fixed values the grids load. The fields activity and
 * details are set by each test before the text and tap helpers read them. Clicks are followed by
 * idling the main looper, and anything fed by a background request is polled with waitFor.
 */
package evrevik.animegirlboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallCatFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallpaperDetailsFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallpaperDetailsFragment2;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class DetailsTest extends AppTestBase {
    private wall_MainActivity activity;
    /**
     * Holds whichever details fragment was opened last; the helpers below read their views from
     * it.
     */
    private Fragment details;

    /** Opens the details of the start grid's first wallpaper, id 30 (views 1175, downloads 733, rating 12 / 3, "summer"). */
    private void openFirstWallpaper() {
        // Granted up front so that saving and setting act at once instead of asking for storage;
        // settingAWallpaperAsksForStorageFirst covers the request separately.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = startMain();
        tapImage(grid(shownFragment(activity, WallCatFragment.class), R.id.rv_wall_by_cat), 0);
        details = shownFragment(activity, WallpaperDetailsFragment2.class);
        assertNotNull(details);
    }

    private String text(int id) {
        // Needs details to have a view that contains this id; otherwise it throws a
        // NullPointerException or a ClassCastException.
        return ((TextView) details.getView().findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        details.getView().findViewById(id).performClick();
        // Idling runs the work the click posted, such as fragment transactions, before the next
        // check reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void detailsShowViewsTagsRatingAndTheServersDownloadCount() {
        openFirstWallpaper();
        // 1175 views are shown in thousands with one decimal, 1.2k; the rating bar shows the sum
        // 12 over 3 votes, 4.0.
        assertEquals("1.2k", text(R.id.tv_wall_details_views));
        assertEquals("summer", text(R.id.tv_wall_details_tags));
        assertEquals(4.0f, ((RatingBar) details.getView().findViewById(R.id.rating_wall_details)).getRating(), 0.01);
        // The download count comes from its own request, so it is polled rather than read at once.
        waitFor(() -> text(R.id.tv_wall_details_downloads).equals("733"));
        tap(R.id.iv_back);
        assertEquals(null, shownFragment(activity, WallpaperDetailsFragment2.class));
    }

    @Test
    public void savingStoresTheImageOnceAndCountsTheDownloadIntoTheFavourite() {
        openFirstWallpaper();
        tap(R.id.button_wall_fav);
        // The like stores a favourite row whose count the save must update; waiting for 733 makes
        // the increment start from the server's count.
        waitFor(() -> text(R.id.tv_wall_details_downloads).equals("733"));
        tap(R.id.ll_download);
        waitFor(() -> shows(activity, "Wallpaper saved"));
        waitFor(() -> text(R.id.tv_wall_details_downloads).equals("734"));
        // The stored favourite is updated as well, so its total downloads read 734 too.
        assertEquals("734", new FavoritesDatabase(activity).getWallpapers("fav", "").get(0).getTotalDownloads());
        // A second save of the same id is answered with the already-saved message.
        tap(R.id.ll_download);
        waitFor(() -> shows(activity, "Wallpaper already saved"));
    }

    @Test
    public void sharingAndSettingUseTheImage() {
        openFirstWallpaper();
        tap(R.id.ll_share);
        // Sharing starts a chooser, and the share intent travels inside it as EXTRA_INTENT.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The stream points at the saved copy, named from wallpaper id 30, in the Wallpapers
        // folder.
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/Wallpapers/wall_30.jpg"));
        tap(R.id.ll_setwall);
        waitFor(() -> shows(activity, "Wallpaper set"));
        // The wallpaper manager's shadow keeps the bitmap set for the system screen, so a non-null
        // bitmap shows the set really happened.
        assertNotNull(shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM));
    }

    /** Taps the item of the details' header menu that reads this title, and lets the sheet settle. */
    private void tapMenu(String title) {
        ArrayList<View> items = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains the title, ignoring case;
        // get(0) throws when nothing matches.
        details.getView().findViewById(R.id.toolbar_details).findViewsWithText(items, title, View.FIND_VIEWS_WITH_TEXT);
        // The title is the failure message; isShown is false for an item whose view or any parent
        // is not visible.
        assertTrue(title, items.get(0).isShown());
        items.get(0).performClick();
        // One second of looper time lets the bottom sheet finish moving before sheetState reads
        // it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int sheetState() {
        // BottomSheetBehavior.from throws unless ll_hideshow's layout params carry a bottom sheet
        // behavior.
        return BottomSheetBehavior.from(details.getView().findViewById(R.id.ll_hideshow)).getState();
    }

    @Test
    public void theHeaderMenuCyclesTheInfoSheetAndSetsTheWallpaperOnlyOnWallpapers() {
        openFirstWallpaper();
        // Repeated Info taps step the sheet through expanded, hidden and collapsed, in that order.
        tapMenu("Info");
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        tapMenu("Info");
        assertEquals(BottomSheetBehavior.STATE_HIDDEN, sheetState());
        tapMenu("Info");
        assertEquals(BottomSheetBehavior.STATE_COLLAPSED, sheetState());
        tapMenu("Set");
        waitFor(() -> shows(activity, "Wallpaper set"));

        // Back leaves the wallpaper details for the start grid, from which the drawer opens the
        // GIF screen.
        activity.onBackPressed();
        drawerItem(activity, R.id.nav_gif);
        tapImage(grid(pagerPage(activity, R.id.container_gifs, 0), R.id.rv_wall), 0);
        details = shownFragment(activity, WallpaperDetailsFragment.class);
        waitFor(() -> text(R.id.tv_wall_details_downloads).equals("837")); // its count arrives before the test ends
        tapMenu("Info");
        assertEquals(BottomSheetBehavior.STATE_EXPANDED, sheetState());
        // On a GIF the info sheet opens, yet the menu has no Set item and the set button in the
        // sheet stays hidden.
        assertFalse(texts(details.getView()).contains("Set"));
        assertFalse(details.getView().findViewById(R.id.ll_setwall).isShown());
    }

    private Dialog rateDialog() {
        tap(R.id.ll_rate);
        // The dialog is the most recent one Robolectric recorded, the one the tap just opened.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingIsTakenOnceAndTheDialogShowsTheEarlierRating() {
        openFirstWallpaper();
        Dialog dialog = rateDialog();
        // The title leaves its initial text only after the earlier-rating lookup answers, so
        // waiting on it also waits for that request.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString().equals("Rate this wallpaper"));
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(0);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        // A zero rating is turned away synchronously with a toast, so it is read without waiting.
        assertEquals("Please choose a rating first", ShadowToast.getTextOfLatestToast());

        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(2);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> shows(activity, "Thanks for your rating"));
        RatingBar shown = details.getView().findViewById(R.id.rating_wall_details);
        assertEquals(3.5f, shown.getRating(), 0.01); // (12 + 2) / 4

        // Reopened, the dialog has found the earlier rating of 2, so it shows that rating and a
        // different title.
        Dialog again = rateDialog();
        waitFor(() -> ((TextView) again.findViewById(R.id.tv_rate_dialog)).getText().toString().equals("Thanks for rating"));
        assertEquals(2f, ((RatingBar) again.findViewById(R.id.rating_add)).getRating(), 0.01);
        ((RatingBar) again.findViewById(R.id.rating_add)).setRating(5);
        again.findViewById(R.id.button_submit_rating).performClick();
        // A second rating is refused, and the average shown on the details stays at 3.5.
        waitFor(() -> shows(activity, "You have already rated this"));
        assertEquals(3.5f, shown.getRating(), 0.01);

        goOffline();
        Dialog offline = rateDialog();
        offline.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> shows(activity, "No internet connection"));
    }

    @Test
    public void gifDetailsCountSaveIntoTheGifsFolderAndRateThroughTheGifAddresses() {
        // Granted as in openFirstWallpaper, which this test cannot use because it opens a GIF.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        activity = startMain();
        drawerItem(activity, R.id.nav_gif);
        tapImage(grid(pagerPage(activity, R.id.container_gifs, 0), R.id.rv_wall), 0);
        details = shownFragment(activity, WallpaperDetailsFragment.class); // GIF 1025: views 990, downloads 837, rating 9 / 3
        // Views under a thousand are shown in full, 990, unlike 1175 which reads 1.2k.
        assertEquals("990", text(R.id.tv_wall_details_views));
        assertEquals("wink", text(R.id.tv_wall_details_tags));
        waitFor(() -> text(R.id.tv_wall_details_downloads).equals("837"));

        tap(R.id.ll_download);
        waitFor(() -> shows(activity, "GIF saved"));
        waitFor(() -> text(R.id.tv_wall_details_downloads).equals("838"));
        // The GIF is stored in the GIFs folder as gif_ followed by its id, 1025.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Anime Girl Boy Backgrounds/GIFs/gif_1025.gif").exists());
        tap(R.id.ll_download);
        waitFor(() -> shows(activity, "GIF already saved"));

        Dialog dialog = rateDialog();
        // The dialog's title names the kind of item being rated.
        waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString().equals("Rate this GIF"));
        ((RatingBar) dialog.findViewById(R.id.rating_add)).setRating(4);
        dialog.findViewById(R.id.button_submit_rating).performClick();
        waitFor(() -> shows(activity, "Thanks for your rating"));
        // (9 + 4) / 4 is 3.25, and the bar is expected to read 3.3.
        assertEquals(3.3f, ((RatingBar) details.getView().findViewById(R.id.rating_wall_details)).getRating(), 0.01);
    }

    @Test
    public void settingAWallpaperAsksForStorageFirst() {
        // No permission is granted in this test, so setting must first ask for storage.
        activity = startMain();
        // The request made at start-up is kept so that the one caused by the tap can be told apart
        // from it.
        Object startUpRequest = shadowOf(activity).getLastRequestedPermission();
        tapImage(grid(shownFragment(activity, WallCatFragment.class), R.id.rv_wall_by_cat), 0);
        details = shownFragment(activity, WallpaperDetailsFragment2.class);
        tap(R.id.ll_setwall);
        assertNotSame(startUpRequest, shadowOf(activity).getLastRequestedPermission());
        // The set button asks for write access to storage and for nothing else.
        assertEquals(List.of(Manifest.permission.WRITE_EXTERNAL_STORAGE), List.of(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
    }

    /** Opens the rate dialog and waits for its earlier-rating request: the app's tasks run one at a time, so all before it are done. */
    private void waitForTheTasksBeforeARateDialog(String shown) {
        Dialog dialog = rateDialog();
        waitFor(() -> ((TextView) dialog.findViewById(R.id.tv_rate_dialog)).getText().toString().equals(shown));
        // Closed so that it does not sit over the details while the test goes on.
        dialog.dismiss();
    }

    @Test
    public void aDownloadCountThatDoesNotArriveLeavesTheDetailsAsTheyWere() {
        activity = startMain();
        // Both grids are loaded while the address still answers, so the lists they hand to the
        // details are filled.
        RecyclerView start = grid(shownFragment(activity, WallCatFragment.class), R.id.rv_wall_by_cat);
        drawerItem(activity, R.id.nav_gif);
        RecyclerView gifs = grid(pagerPage(activity, R.id.container_gifs, 0), R.id.rv_wall);
        // Requests from here on go to the gone/ path of the test server, so the details' download
        // count request gets no count.
        AdConfig.apiBaseUrl = api.baseUrl() + "gone/";
        tapImage(gifs, 0);
        details = shownFragment(activity, WallpaperDetailsFragment.class);
        waitForTheTasksBeforeARateDialog("Rate this GIF");
        // The shared GIF list keeps its served count of 837.
        assertEquals("837", AdConfig.wallList.get(0).getTotalDownloads());
        activity.onBackPressed();
        // The two back presses close the GIF details and the GIF screen, returning to the start
        // grid kept in start.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        tapImage(start, 0);
        details = shownFragment(activity, WallpaperDetailsFragment2.class);
        waitForTheTasksBeforeARateDialog("Rate this wallpaper");
        assertEquals("733", AdConfig.wallpaperList.get(0).getTotalDownloads());
        assertEquals("1.2k", text(R.id.tv_wall_details_views));
    }

    /** An image address whose answer breaks off after its first bytes, as a dropped connection does. */
    private static String brokenImage(String name) throws IOException {
        // Port 0 takes any free port; the socket accepts up to 5 queued connections and is bound
        // to the loopback address only.
        ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        Thread answers = new Thread(() -> {
            while (true) {
                try (Socket socket = server.accept()) {
                    // One read of up to 8192 bytes takes in the request, whose content is ignored.
                    socket.getInputStream().read(new byte[8192]);
                    // The chunk header announces 0x1000, that is 4096 bytes, but only the six
                    // bytes GIF89a follow before try-with-resources closes the socket, so the
                    // client meets end of stream in mid-body.
                    socket.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n1000\r\nGIF89a".getBytes(StandardCharsets.US_ASCII));
                } catch (IOException e) {
                    // Any I/O error, including one from accept, ends the loop and with it the
                    // thread.
                    return;
                }
            }
        });
        // A daemon thread, so its endless accept loop never keeps the test JVM alive.
        answers.setDaemon(true);
        answers.start();
        return "http://127.0.0.1:" + server.getLocalPort() + "/images/" + name;
    }

    private static void pointAtBrokenImage(List<WallItem> list, String name) throws IOException {
        WallItem item = list.get(0);
        // Every field is copied except the image address, passed in the constructor's order: id,
        // category id and name, image, thumbnail, tags, views, downloads, rating and rating count.
        list.set(0, new WallItem(item.getId(), item.getCategoryId(), item.getCategoryName(), brokenImage(name),
                item.getThumbUrl(), item.getTags(), item.getViews(), item.getTotalDownloads(), item.getRating(), item.getRatingCount()));
    }

    @Test
    public void aSaveThatBreaksOffLeavesNoPartOfTheFileBehind() throws IOException {
        openFirstWallpaper();
        // The details already show item 0, so the save must read the shared list when tapped for
        // the broken address to be used.
        pointAtBrokenImage(AdConfig.wallpaperList, "broken.jpg");
        tap(R.id.ll_download);
        waitFor(() -> shows(activity, "Something went wrong, please try again"));
        // The partly received file must not stay behind under its name in the Wallpapers folder.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Anime Girl Boy Backgrounds/Wallpapers/broken.jpg").exists());
        activity.onBackPressed();

        drawerItem(activity, R.id.nav_gif);
        tapImage(grid(pagerPage(activity, R.id.container_gifs, 0), R.id.rv_wall), 0);
        details = shownFragment(activity, WallpaperDetailsFragment.class);
        // The GIF details read AdConfig.wallList instead, so the broken address goes there.
        pointAtBrokenImage(AdConfig.wallList, "broken.gif");
        tap(R.id.ll_download);
        waitFor(() -> shows(activity, "Something went wrong, please try again"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Anime Girl Boy Backgrounds/GIFs/broken.gif").exists());
    }
}
