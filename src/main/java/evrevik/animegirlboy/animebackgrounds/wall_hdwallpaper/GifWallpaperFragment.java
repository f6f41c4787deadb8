/*
 * Shows one category of GIF wallpapers in a two-column grid, fetched page by page from a server
 * and extended as the user scrolls. The category from the arguments picks one of three API
 * queries; loadGifs starts a GifWallpapersTask whose callback appends each non-empty page to gifs,
 * advances page and calls setupAdapter. Shared flags drive the flow: initialLoaded guards the
 * first fetch, loadingMore makes setupAdapter refresh instead of rebuild, and endReached stops
 * fetching after an empty page or when offline. A click copies the list into AdConfig.wallList
 * before the details screen opens.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.os.Bundle;
import android.os.Handler;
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
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.EndlessScrollListener;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.animebackgrounds.wall_utils.PackageKeyProvider;
import evrevik.animegirlboy.wallpaper.adapter.MixedWallAdapter;
import evrevik.animegirlboy.wallpaper.tasks.GifWallpapersTask;
import evrevik.animegirlboy.wallpaper.model.WallItem;
import evrevik.animegirlboy.listeners.CategoryListCallback;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.PageSelectListener;

import nativeads.NativeAdAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

public class GifWallpaperFragment extends Fragment {

    String baseUrl;
    /**
     * page is the next page number to request: 1 at first, raised by one after each non-empty
     * result.
     */
    int category, page = 1;
    AppHelper helper;

    RecyclerView wallList;
    MixedWallAdapter adapter;
    ArrayList<WallItem> gifs;
    ItemClickListener clickListener;

    GridLayoutManager gridLayoutManager;
    ProgressBar progressBar;
    TextView emptyView;

    GifWallpapersTask loadTask;
    /**
     * userVisible keeps the last visibility hint, so onCreateView can start the first load when
     * the hint arrived before the view existed.
     */
    Boolean endReached = false, loadingMore = false, initialLoaded = false, userVisible = false;

    public static GifWallpaperFragment newInstance(int position) {

        GifWallpaperFragment fragment = new GifWallpaperFragment();
        Bundle args = new Bundle();
        // The position is stored under "pos" and read back in onCreateView as the category.
        args.putInt("pos", position);
        fragment.setArguments(args);
        return fragment;
    }

    private void loadGifs() {
        // When offline no request is made: setupAdapter shows whatever gifs holds, which is empty
        // on a first load, and endReached blocks scroll loads.
        if (helper.isNetworkConnected()) {
            loadTask = new GifWallpapersTask(new CategoryListCallback() {
                @Override
                public void onStart() {
                    // Only the first page shows the full-screen spinner; later pages leave it
                    // hidden.
                    if (gifs.size() == 0)
                        progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onCategoryListLoaded(String url, ArrayList<WallItem> catList) {
                    // A null activity means the fragment was detached while the task ran, so the
                    // result is dropped without touching views.
                    if (getActivity() != null) {
                        // An empty page is read as the end of the list.
                        if (catList.size() == 0) {
                            endReached = true;
                            // If the very first page is empty no adapter has been built yet, so
                            // this call throws and is caught.
                            try {
                                adapter.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                            updateEmptyState();
                        } else {
                            // page is advanced before the list grows, so the next scroll load asks
                            // for the following page.
                            page++;
                            gifs.addAll(catList);
                            progressBar.setVisibility(View.INVISIBLE);
                            setupAdapter();

                        }
                    }
                }
            });

            // For example, category 1 on page 2 requests baseUrl +
            // "api.php?get_gif_wallpaper_most_viewed&page=2".
            if (category == 0)
                loadTask.execute(baseUrl + "api.php?latest_gif&page=" + page);  // latest wallpaper
            else if (category == 1) {
                loadTask.execute(baseUrl + "api.php?get_gif_wallpaper_most_viewed" + "&page=" + page);  // popular wallpaper
            } else if (category == 2) {

                loadTask.execute(baseUrl + "api.php?get_gif_wallpaper_most_rated"+ "&page=" + page);  // top rated wallpaper
            }
        } else {
            setupAdapter();
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the grid for the empty-state text when gifs holds no items.
     */
    private void updateEmptyState() {

        if (gifs.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            wallList.setVisibility(View.GONE);
        } else {
            wallList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.wall_fragment_wallpaper, container, false);

        // Relies on the arguments set by newInstance.
        category = getArguments().getInt("pos");
        baseUrl = PackageKeyProvider.getKey(getActivity());

        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {

                // The details screen gets only the position. The list goes through the shared
                // AdConfig.wallList, which is replaced on each click.
                AdConfig.wallList.clear();
                AdConfig.wallList.addAll(gifs);

                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                ((wall_MainActivity) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment(), "WallPaperDetailsFragment", bundle);
            }
        };

        new FavoritesDatabase(getActivity());
        helper = new AppHelper(getActivity(), clickListener);
        gifs = new ArrayList<>();
        // A new view starts the list again, so it loads again from the first page.
        page = 1;
        // Resets all three flags together; userVisible is kept, since the visibility hint can
        // arrive before the view.
        endReached = loadingMore = initialLoaded = false;

        progressBar = rootView.findViewById(R.id.pb_wall);
        emptyView = rootView.findViewById(R.id.tv_empty_wall);

        wallList = rootView.findViewById(R.id.rv_wall);
        wallList.setHasFixedSize(true);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        // Full-span items take getSpanCount() columns; others take one of the 2 columns.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int pos) {
                return adapter.isFooter(pos) ? gridLayoutManager.getSpanCount() : 1;
            }
        });
        wallList.setLayoutManager(gridLayoutManager);
        wallList.addOnScrollListener(new EndlessScrollListener(gridLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {

                if (!endReached) {
                    // Posting with zero delay runs the load on a later pass of the main loop,
                    // outside the scroll callback, where RecyclerView does not accept adapter
                    // change notifications.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Set before loading, so setupAdapter refreshes the current adapter
                            // instead of replacing it and losing the scroll position.
                            loadingMore = true;
                            loadGifs();
                        }
                    }, 0L);
                } else {
                    // Once the end is reached, further scrolls only hide the adapter's progress
                    // item.
                    adapter.hideProgress();
                }
            }
        });

        // Covers the case where setUserVisibleHint ran before the view existed and so could not
        // load then.
        if (userVisible && !initialLoaded) {
            loadGifs();
            initialLoaded = true;
        }

        return rootView;
    }

    public void setupAdapter() {
        // The first result builds the adapter chain: the item adapter, wrapped in a scale-in
        // animation, wrapped by NativeAdAdapter with a 15-item ad interval.
        if (!loadingMore) {
            adapter = new MixedWallAdapter(getActivity(), gifs, new PageSelectListener() {
                @Override
                public void onPageSelected(int pos) {
                    // Positions above 15 lose one for each whole block of 16 in pos + 1: 16
                    // becomes 15, 31 becomes 29, 47 becomes 44, and 15 or less stays as it is.
                    if (pos > 15)
                        pos = pos - (pos + 1) / 16;
                    helper.logWithAds(pos, "");
                }
            });

            AnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(adapter);
            // Only an item's first appearance animates, for 500 ms with an overshoot tension of
            // 0.9.
            animatedAdapter.setFirstOnly(true);
            animatedAdapter.setDuration(500);
            animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));

            NativeAdAdapter.Builder adAdapterBuilder = NativeAdAdapter.Builder.with(AdConfig.adUnitId, animatedAdapter, "medium");
            adAdapterBuilder.adItemInterval(15);

            wallList.setAdapter(adAdapterBuilder.build());
            updateEmptyState();
        } else {
            // After a scroll load the existing adapter is told that gifs has grown.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // The ViewPager calls this as pages come and go from view.
        userVisible = isVisibleToUser;
        // Triggers the first load only once per view, and only while the fragment is added.
        if (isVisibleToUser && isAdded() && !initialLoaded) {
            loadGifs();
            initialLoaded = true;
        }

        // The base class is told only after the state above has been updated.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
