/*
 * Tests three helpers against the inherited api server and a Robolectric activity: AppHelper's
 * compact counts and text download, HttpJsonFetcher's GET and POST JSON requests, and
 * EndlessScrollListener's paging on a two-column grid. The scroll test idles the main looper after
 * every change so that layout and scroll callbacks have run before each check.
 */
package evrevik.animegirlboy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.EndlessScrollListener;
import evrevik.animegirlboy.animebackgrounds.wall_utils.HttpJsonFetcher;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class HelpersTest extends AppTestBase {

    @Test
    public void compactCountsUseThousandsAndMillions() {
        AppHelper helper = new AppHelper(RuntimeEnvironment.getApplication());
        // Below a thousand the number is shown unchanged; 1500 is 1.5 thousand, so it prints as
        // 1.5k, and 1234567 is about 1.23 million, shown with one decimal as 1.2M.
        assertEquals("999", helper.formatCompactCount(999));
        assertEquals("1.5k", helper.formatCompactCount(1500));
        assertEquals("1.2M", helper.formatCompactCount(1234567));
    }

    @Test
    public void downloadTextGivesTheBodyOrNullWhenTheAnswerIsNotOk() {
        assertTrue(AppHelper.downloadText(api.baseUrl() + "api.php?cat_list").contains("\"Anime Girls\""));
        // A path the server does not answer with OK yields null rather than the error body.
        assertNull(AppHelper.downloadText(api.baseUrl() + "nothing.php"));
    }

    @Test
    public void requestJsonAsksByGetAndByPost() throws JSONException {
        HttpJsonFetcher fetcher = new HttpJsonFetcher();
        // With GET, the cat_list pair asks for the category list, whose HD_WALLPAPER array holds
        // three entries.
        JSONObject categories = fetcher.requestJson(api.baseUrl() + "api.php", "GET",
                List.of(new BasicNameValuePair("cat_list", "")));
        assertEquals(3, categories.getJSONArray("HD_WALLPAPER").length());
        // The same endpoint by POST with wallpaper_id 30 returns that one wallpaper as the first
        // element of HD_WALLPAPER.
        JSONObject wallpaper = fetcher.requestJson(api.baseUrl() + "api.php", "POST",
                List.of(new BasicNameValuePair("wallpaper_id", "30")));
        assertEquals("summer", wallpaper.getJSONArray("HD_WALLPAPER").getJSONObject(0).getString("wall_tags"));
        assertNull(fetcher.requestJson(api.baseUrl() + "gone.php", "GET", List.of())); // not the answer before it
        // PUT, which is neither GET nor POST, gives null.
        assertNull(fetcher.requestJson(api.baseUrl() + "api.php", "PUT", List.of()));
    }

    @Test
    public void scrollListenerAsksOnceNearTheEndUntilTheListGrows() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        RecyclerView list = new RecyclerView(activity);
        GridLayoutManager layout = new GridLayoutManager(activity, 2);
        list.setLayoutManager(layout);
        int[] size = {40};
        list.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View cell = new View(parent.getContext());
                // Cells 100 px high in 2 columns turn 40 items into 20 rows, 2000 px in all, so
                // the list can scroll.
                cell.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(cell) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            }

            @Override
            public int getItemCount() {
                return size[0];
            }
        });
        List<Integer> pages = new ArrayList<>();
        list.addOnScrollListener(new EndlessScrollListener(layout) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                pages.add(page);
            }
        });
        activity.setContentView(list);
        shadowOf(Looper.getMainLooper()).idle();
        // At the top of the list no page has been asked for yet.
        assertEquals(List.of(), pages);
        list.scrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling back and then to the end again must not ask a second time while the count is
        // still 40, so only page 2 is recorded.
        list.scrollToPosition(30);
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(39);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2), pages);
        // Raising the count to 60 and notifying the adapter lets the listener ask again when the
        // new end is reached, this time for page 3.
        size[0] = 60;
        list.getAdapter().notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        list.scrollToPosition(59);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(2, 3), pages);
    }
}
