/*
 * Shows one category of still wallpapers in a two-column grid, fetched page by page from a server
 * and extended on scroll, with a local store as an offline fallback. loadWallpapers either runs a
 * CategoryWallpapersTask, whose callback saves each item to FavoritesDatabase under "latest",
 * appends it to wallpapers and calls setupAdapter, or, when offline, reads that saved list sorted
 * to suit the category. setupAdapter defers its work to the main loop, then builds or refreshes
 * the adapter chain according to loadingMore. A click copies the list into AdConfig.wallpaperList
 * and opens the details screen.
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
import evrevik.animegirlboy.wallpaper.adapter.FavoriteWallAdapter;
import evrevik.animegirlboy.wallpaper.tasks.CategoryWallpapersTask;
import evrevik.animegirlboy.wallpaper.model.WallItem;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.PageSelectListener;
import evrevik.animegirlboy.listeners.WallListCallback;

import nativeads.NativeAdAdapter;
import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

public class WallpaperFragment extends Fragment {

    String baseUrl;
    int category;
    AppHelper helper;
    /**
     * page is the next page to request, starting at 1 and raised after each non-empty result.
     */
    int page = 1;

    RecyclerView wallList;
    FavoriteWallAdapter adapter;
    AnimationAdapter animatedAdapter;
    ArrayList<WallItem> wallpapers;
    ItemClickListener clickListener;

    GridLayoutManager gridLayoutManager;
    ProgressBar progressBar;
    TextView emptyView;

    /**
     * Local store of fetched wallpapers, read as the offline fallback.
     */
    FavoritesDatabase database;

    CategoryWallpapersTask loadTask;
    /**
     * endReached stops further scroll loads. loadingMore, once true, makes setupAdapter refresh
     * the existing adapter instead of building a new one. initialLoaded makes the first load run
     * once for each view.
     */
    Boolean endReached = false, loadingMore = false, initialLoaded = false, userVisible = false;

    /**
     * The position is stored under "pos" and read back in onCreateView as the category.
     */
    public static WallpaperFragment newInstance(int position) {

        WallpaperFragment fragment = new WallpaperFragment();

        Bundle args = new Bundle();
        args.putInt("pos", position);

        fragment.setArguments(args);

        return fragment;
    }

    private void loadWallpapers() {

        if (helper.isNetworkConnected()) {

            loadTask = new CategoryWallpapersTask(new WallListCallback() {
                @Override
                public void onStart() {
                    // The stored "latest" list is wiped only when the latest category starts from
                    // an empty list, so it is rebuilt from the newest results; the other
                    // categories add to it without clearing.
                    if (wallpapers.size() == 0) {
                        if (category == 0)
                            database.clearWallpapers("latest");
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onWallListLoaded(String url, ArrayList<WallItem> catList) {

                    // A null activity means the fragment was detached while the task ran, so the
                    // result is dropped.
                    if (getActivity() != null) {
                        if (catList.size() == 0) {
                            endReached = true;

                            // If the first page is empty no adapter exists yet, so this call
                            // throws and is caught.
                            try {
                                adapter.hideProgress();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            progressBar.setVisibility(View.INVISIBLE);
                            updateEmptyState();

                        } else {

                            // Items from every category are saved under "latest", so the offline
                            // lists of all three categories come from this one store.
                            for (int i = 0; i < catList.size(); i++) {
                                database.addWallpaper(catList.get(i), "latest");
                            }

                            // page is advanced before the list grows, so the next scroll load asks
                            // for the following page.
                            page++;
                            wallpapers.addAll(catList);
                            progressBar.setVisibility(View.INVISIBLE);
                            setupAdapter();
                        }
                    }
                }
            });

            // For example, category 2 on page 3 requests baseUrl +
            // "api.php?get_wallpaper_most_rated&page=3".
            if (category == 0) {
                loadTask.execute(baseUrl + "api.php?latest&page=" + page);  // latest wallpaper

            } else if (category == 1) {

                loadTask.execute(baseUrl + "api.php?get_wallpaper_most_viewed" + "&page=" + page);  // popular wallpaper
            } else if (category == 2) {

                loadTask.execute(baseUrl + "api.php?get_wallpaper_most_rated"+ "&page=" + page);  // top rated wallpaper
            }
        } else {

            // Offline, wallpapers is swapped for a new list read from the store; the second
            // argument is "", "views" or "rate" for categories 0, 1 and 2.
            if (category == 0)
                wallpapers = database.getWallpapers("latest", "");
            else if (category == 1)
                wallpapers = database.getWallpapers("latest", "views");
            else if (category == 2)
                wallpapers = database.getWallpapers("latest", "rate");

            // A new list needs an adapter of its own, also after online pages were shown.
            loadingMore = false;
            setupAdapter();
            // No scroll loads follow an offline read; the spinner is hidden in case it was shown.
            endReached = true;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Swaps the grid for the empty-state text when wallpapers holds no items.
     */
    private void updateEmptyState() {

        if (wallpapers.size() == 0) {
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

        // Without arguments, category stays 0, the latest list.
        if (getArguments() != null)
            category = getArguments().getInt("pos");

        baseUrl = PackageKeyProvider.getKey(getActivity());

        // The arguments carry only the position. The list it indexes is passed through the shared
        // AdConfig.wallpaperList, which is replaced wholesale on each click.
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String url) {
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                AdConfig.wallpaperList.clear();
                AdConfig.wallpaperList.addAll(wallpapers);
                ((wall_MainActivity) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment2(), "WallPaperDetailsFragment", bundle);
            }
        };

        // Kept in a field, since the task callback and the offline branch both use it.
        database = new FavoritesDatabase(getActivity());
        helper = new AppHelper(getActivity(), clickListener);
        wallpapers = new ArrayList<>();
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

        // Items the adapter marks as full span take getSpanCount() columns; all others take one
        // of the 2 columns.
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
                            // instead of rebuilding it.
                            loadingMore = true;
                            loadWallpapers();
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
            loadWallpapers();
            initialLoaded = true;
        }

        return rootView;
    }

    public void setupAdapter() {

        // The whole body is posted with zero delay, so it runs after the current callback returns;
        // loadingMore and wallpapers are read at that later time, not when setupAdapter is called.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!loadingMore) {
                    adapter = new FavoriteWallAdapter(getActivity(), wallpapers, new PageSelectListener() {
                        @Override
                        public void onPageSelected(int pos) {
                            // Positions above 15 lose one for each whole block of 16 in pos + 1:
                            // 16 becomes 15, 31 becomes 29, 47 becomes 44, and 15 or less stays as
                            // it is.
                            if (pos > 15)
                                pos = pos - (pos + 1) / 16;
                            helper.logWithAds(pos, "");
                        }
                    });

                    animatedAdapter = new ScaleInAnimationAdapter(adapter);
                    // Only an item's first appearance animates, for 500 ms with an overshoot
                    // tension of 0.9.
                    animatedAdapter.setFirstOnly(true);
                    animatedAdapter.setDuration(500);
                    animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));

                    // The item adapter is wrapped twice, and only the outermost result of build() is
                    // set on the list. The adapter field is kept for hideProgress and refreshes.
                    NativeAdAdapter.Builder adAdapterBuilder = NativeAdAdapter.Builder.with(AdConfig.adUnitId, animatedAdapter, "medium");
                    adAdapterBuilder.adItemInterval(15);
                    wallList.setAdapter(adAdapterBuilder.build());
                    updateEmptyState();
                } else {
                    // After a scroll load the existing adapter is told that wallpapers has grown.
                    adapter.notifyDataSetChanged();
                }
            }
        }, 0L);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {

        // Kept so that onCreateView can start the first load when this hint came before the view.
        userVisible = isVisibleToUser;

        // Loads at most once per view, and only while the fragment is added.
        if (isVisibleToUser && isAdded() && !initialLoaded) {
            loadWallpapers();
            initialLoaded = true;
        }

        // The base class is told only after the state above has been updated.
        super.setUserVisibleHint(isVisibleToUser);
    }
}
