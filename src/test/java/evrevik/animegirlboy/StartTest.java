/*
 * Checks the launch path: the splash must finish and start the main screen, which shows the start
 * grid or, when the launch names a category, opens that category. afterSplash plays the splash and
 * returns the intent it started, and each test then builds the main screen from that intent.
 */
package evrevik.animegirlboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallByCatFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.WallCatFragment;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class StartTest extends AppTestBase {

    private Intent afterSplash(Intent launch) {
        LuncherActivity splash = Robolectric.buildActivity(LuncherActivity.class, launch).setup().get();
        // One second of simulated time lets the splash finish and start the next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(wall_MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void splashOpensTheMainScreenOnTheStartGrid() {
        Intent next = afterSplash(new Intent(Intent.ACTION_MAIN));
        wall_MainActivity main = Robolectric.buildActivity(wall_MainActivity.class, next).setup().get();
        waitFor(() -> shows(main, "Anime Girls"));
        assertEquals("Anime Wallpapers", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        assertNotNull(shownFragment(main, WallCatFragment.class));
        // At start the main screen asks for a permission with request code 102.
        assertEquals(102, shadowOf(main).getLastRequestedPermission().requestCode);
    }

    @Test
    public void startedOnACategoryTheMainScreenOpensThatCategory() {
        // The category id and name given to the splash reach the main screen through the intent
        // the splash starts.
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("cid", "12").putExtra("cname", "Anime Boys");
        Intent next = afterSplash(launch);
        wall_MainActivity main = Robolectric.buildActivity(wall_MainActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WallByCatFragment category = (WallByCatFragment) shownFragment(main, WallByCatFragment.class);
        assertEquals("Anime Boys", ((TextView) category.getView().findViewById(R.id.tv_toolbar_title)).getText().toString());
        grid(category, R.id.rv_wall_by_cat);
        assertEquals(6 + 1, ((RecyclerView) category.getView().findViewById(R.id.rv_wall_by_cat)).getAdapter().getItemCount());
    }
}
