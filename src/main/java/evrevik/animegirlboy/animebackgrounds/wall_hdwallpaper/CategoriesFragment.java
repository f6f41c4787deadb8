/*
 * Shows a two-column grid of wallpaper categories and opens a category's wallpapers when one is
 * tapped. With a network connection, CategoryListTask loads the list. It fills the categories list
 * the adapter holds and then refreshes it. Without a connection, the list comes from
 * FavoritesDatabase's cached categories instead. A tap maps the adapter's title back to a position
 * in categories, then passes that entry's id and name to WallByCatFragment under "cid" and
 * "cname", the keys that fragment reads.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.animebackgrounds.wall_utils.PackageKeyProvider;
import evrevik.animegirlboy.animebackgrounds.wall_utils.RecyclerItemClickListener;
import evrevik.animegirlboy.wallpaper.adapter.CategoryAdapter;
import evrevik.animegirlboy.wallpaper.tasks.CategoryListTask;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.ListCallback;
import evrevik.animegirlboy.wallpaper.model.CategoryInfo;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {
    FavoritesDatabase dataManager;
    AppHelper helper;
    RecyclerView recyclerView;
    CategoryAdapter adapter;
    /**
     * Filled in place and never replaced, because the CategoryAdapter keeps this same list;
     * refreshAdapter only has to notify it after items are added.
     */
    ArrayList<CategoryInfo> categories;
    ProgressBar progressBar;
    TextView emptyView;
    CategoryListTask loadTask;
    ItemClickListener clickListener;
    String baseUrl;

    /**
     * Walks categories and returns the index of the first entry whose getId() equals title. When
     * nothing matches, pos stays 0, so the first category is returned; an empty list also yields
     * 0.
     */
    private int indexOfCategory(String title) {
        int pos = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (title.equals(categories.get(i).getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    /**
     * Shows either the empty text or the grid, never both; it runs before every adapter
     * notification through refreshAdapter.
     */
    private void updateEmptyState() {
        if (categories.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    public void refreshAdapter() {
        updateEmptyState();
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.wall_fragment_categories, container, false);
        // baseUrl is the prefix for the API request below, so the category list is fetched from
        // baseUrl + "api.php?cat_list".
        baseUrl = PackageKeyProvider.getKey(getActivity());
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String id) {
                // The title the adapter holds at pos is looked up in categories through
                // indexOfCategory, so the Bundle carries id and name from the backing list rather
                // than trusting the raw adapter position.
                int itemPosition = indexOfCategory(adapter.getTitle(pos));
                Bundle b = new Bundle();
                b.putString("cid", categories.get(itemPosition).getId());
                b.putString("cname", categories.get(itemPosition).getName());
                ((wall_MainActivity) getActivity()).showFragmentWithArgs(new WallByCatFragment(), "WallpaperByCatActivity", b);
            }
        };
        dataManager = new FavoritesDatabase(getActivity());
        helper = new AppHelper(getActivity(), clickListener);
        categories = new ArrayList<>();
        progressBar = v.findViewById(R.id.pb_cat);
        emptyView = v.findViewById(R.id.tv_empty_cat);
        recyclerView = v.findViewById(R.id.rv_cat);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new CategoryAdapter(categories);
        AnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(adapter);
        // setFirstOnly(true) makes the scale-in animation play only the first time each item
        // appears, not again when rows are rebound on scrolling back.
        animatedAdapter.setFirstOnly(true);
        animatedAdapter.setDuration(500);
        animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(animatedAdapter);
        // The choice between network and cache is made once, when the view is created.
        if (helper.isNetworkConnected()) {
            loadTask = new CategoryListTask(getActivity(), new ListCallback() {
                @Override
                public void onStart() {
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onListLoaded(String data, ArrayList<CategoryInfo> list) {
                    // The task can report after the fragment has left its activity; returning
                    // early then avoids touching views that are no longer shown.
                    if (getActivity() == null) {
                        return;
                    }
                    // Items are appended to the shared list before refreshAdapter, which both
                    // toggles the empty state and notifies the adapter.
                    categories.addAll(list);
                    progressBar.setVisibility(View.INVISIBLE);
                    refreshAdapter();
                }
            });
            loadTask.execute(baseUrl+"api.php?cat_list");
        } else {
            // The cached categories go into the list the adapter holds. refreshAdapter runs only
            // when the cache returns a list; the spinner is hidden either way.
            ArrayList<CategoryInfo> cached = dataManager.loadCategories();
            if (cached != null) {
                categories.addAll(cached);
                refreshAdapter();
            }
            progressBar.setVisibility(View.GONE);
        }
        // Every tap on a grid row is also passed to helper.logWithAds with its position and an
        // empty string.
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), new RecyclerItemClickListener.OnItemClickCallback() {
            @Override
            public void onItemClick(View view, int position) {
                helper.logWithAds(position, "");
            }
        }));
        setHasOptionsMenu(true);
        return v;
    }
}
