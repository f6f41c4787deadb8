/*
 * A manual run, not a check: nothing is asserted, and its only results are the printed texts and
 * the saved picture. The order of its steps matters, because the server and AdConfig.apiBaseUrl
 * are set before the splash is built so that every request reaches the local server.
 */
package evrevik.animegirlboy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import apistub.ApiServer;
import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper.wall_MainActivity;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.time.Duration;

/**
 * Starts the app under Robolectric, its host here, as a launcher would: the API stand-in first,
 * then the splash, then the main screen, whose texts it prints and whose picture it writes to
 * target/main-screen.png. Run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        ApiServer api = new ApiServer(Paths.get("stubs/api/data.tsv"), 0);
        api.start();
        // Set before any activity is built, so that the app's requests go to this server.
        AdConfig.apiBaseUrl = api.baseUrl();

        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        LuncherActivity splash = Robolectric.buildActivity(LuncherActivity.class, launch).setup().get();
        // One second of simulated time is enough for the splash to start the next activity, as
        // StartTest also checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(splash).getNextStartedActivity();
        wall_MainActivity main = Robolectric.buildActivity(wall_MainActivity.class, next).setup().get();

        RecyclerView grid = main.findViewById(R.id.rv_wall_by_cat);
        // Polls up to 100 times, about 10 seconds, until the grid has an adapter and a child. Each
        // round runs due main-looper work and also sleeps in real time, which gives loads on other
        // threads time to finish.
        for (int wait = 0; wait < 100 && (grid.getAdapter() == null || grid.getChildCount() == 0); wait++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        System.out.println("Main screen: " + AppTestBase.texts(main.getWindow().getDecorView()));

        View screen = main.getWindow().getDecorView();
        // Sized to the decor view: at xhdpi's 2 px per dp, a full 360 by 640 dp window is 720 by
        // 1280 px.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            // PNG is lossless, so the quality value 100 is ignored.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
        api.stop();
    }
}
