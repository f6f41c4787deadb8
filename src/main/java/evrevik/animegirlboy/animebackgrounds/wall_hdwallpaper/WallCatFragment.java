/*
 * Shows one category of wallpapers in a two-column grid. It fetches pages from a remote api.php
 * endpoint and falls back to a local cache when there is no network. onCreateView wires up the
 * grid, an endless-scroll listener and a click handler, then calls loadCategory once; the scroll
 * listener calls loadCategory again for each later page. Fetched pages are appended to the shared
 * items list and also written to the favorites database under "catlist", which the offline branch
 * reads back. refreshAdapter either builds a new adapter chain or, once loading is set, only
 * notifies the existing one.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.wallpaper.adapter.FavoriteWallAdapter;
import evrevik.animegirlboy.wallpaper.tasks.CategoryWallpapersTask;
import evrevik.animegirlboy.wallpaper.model.WallItem;
import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.EndlessScrollListener;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.animebackgrounds.wall_utils.PackageKeyProvider;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.PageSelectListener;
import evrevik.animegirlboy.listeners.WallListCallback;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import nativeads.NativeAdAdapter;

import java.util.ArrayList;

public class WallCatFragment extends Fragment {
    String baseUrl;
    /**
     * loading starts FALSE so the first result builds the adapter chain. Scroll-triggered loads
     * set it TRUE so later pages only notify, and only the offline branch resets it. Once
     * noMoreData is TRUE, no more fetches start.
     */
    Boolean loading = Boolean.FALSE, noMoreData = Boolean.FALSE;
    ProgressBar progressBar;
    TextView emptyView;
    RecyclerView recyclerView;
    GridLayoutManager layoutManager;
    ArrayList<WallItem> items;
    FavoriteWallAdapter adapter;
    AppHelper wallpaperHelper;
    /**
     * Next page to request, starting at 1 and advanced only after a non-empty page arrives.
     */
    int page = 1;
    CategoryWallpapersTask catLoader;
    FavoritesDatabase helper;
    /**
     * Category id sent in the request URL and also used as the key for deleting and reading this
     * category's cached rows.
     */
    String catId = "37";
    ItemClickListener clickListener;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hw_frag_wall_by_only_cat, container, false);
        baseUrl = PackageKeyProvider.getKey(getActivity());
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int position, String item) {
                // The whole current list is copied into the shared AdConfig.wallpaperList and only
                // the index goes in the bundle under "pos", so that index has meaning only against
                // the shared list.
                AdConfig.wallpaperList.clear();
                AdConfig.wallpaperList.addAll(items);
                Bundle bundle = new Bundle();
                bundle.putInt("pos", position);
                ((wall_MainActivity) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment2(), "WallPaperDetailsActivity", bundle);


            }
        };
        helper = new FavoritesDatabase(getActivity());
        wallpaperHelper = new AppHelper(getActivity(), clickListener);
        wallpaperHelper.applyRtlLayout((getActivity()).getWindow());


        LinearLayout adLayout = view.findViewById(R.id.ll_ad_search);


        // Opened before the loadCategory call at the end of this method, because that call may
        // delete, add or read cached rows.
        helper.openDatabase();
        items = new ArrayList<>();
        progressBar = view.findViewById(R.id.pb_wallcat);
        emptyView = view.findViewById(R.id.tv_empty_wallcat);
        recyclerView = view.findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        // Footer rows span both columns (span count 2); every other row takes one column.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return adapter.isFooter(position) ? layoutManager.getSpanCount() : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);

        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                if (!noMoreData) {
                    // A zero delay still posts the load to the main looper, so it runs after the
                    // scroll callback returns rather than inside it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loading = Boolean.TRUE;
                            loadCategory();
                        }
                    }, 0L);
                } else adapter.hideProgress();
            }
        });


        loadCategory();
        return view;
    }


    private void loadCategory() {
        if (wallpaperHelper.isNetworkConnected()) {
            catLoader = new CategoryWallpapersTask(new WallListCallback() {
                @Override
                public void onStart() {
                    // Only the first page clears this category's cached rows, so the cache is
                    // rebuilt from fresh results instead of piling up old ones.
                    if (items.size() == 0) {
                        helper.deleteCategoryWallpapers("catlist", catId);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onWallListLoaded(String methodName, ArrayList<WallItem> array) {
                    if (array.size() == 0) {
                        noMoreData = Boolean.TRUE;

                        // On the first page no adapter has been built yet, so this call throws and
                        // the catch hides the spinner and shows the empty view. Later it only
                        // hides the adapter's progress.
                        try {
                            adapter.hideProgress();
                        } catch (Exception e) {
                            progressBar.setVisibility(View.INVISIBLE);
                            updateEmptyView();
                            e.printStackTrace();
                        }

                    } else {
                        for (int i = 0; i < array.size(); i++) {
                            helper.addWallpaper(array.get(i), "catlist");
                        }
                        // After page 1 arrives, page becomes 2, so the next request ends with
                        // &page=2.
                        page = page + 1;
                        items.addAll(array);
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshAdapter();
                    }
                }
            });
            // With catId 37 and page 1, the request is baseUrl followed by
            // api.php?cat_id=37&page=1.
            catLoader.execute(baseUrl + "api.php?cat_id=" + catId + "&page=" + page);

        } else {
            // Replaces the field itself, so the click listener and the adapter built next both see
            // the cached list.
            items = helper.getCategoryWallpapers("catlist", catId);
            // A new list needs an adapter of its own, also after online pages were shown.
            loading = Boolean.FALSE;
            refreshAdapter();
            noMoreData = Boolean.TRUE;
            progressBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Chooses between the empty text and the grid by item count; it runs after each adapter
     * rebuild and when an empty first page finds no adapter.
     */
    private void updateEmptyView() {
        if (items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the whole adapter chain while loading is FALSE; otherwise it only tells the
     * existing item adapter that the shared list grew.
     */
    public void refreshAdapter() {
        if (!loading) {
            adapter = new FavoriteWallAdapter(getActivity(), items, new PageSelectListener() {
                @Override
                public void onPageSelected(int position) {
                    // subtract the ad slots inserted after every 15 items
                    int itemPosition = position > 15 ? position - ((position + 1) / 16) : position;
                    // With position 20 the item index is 20 - 21/16 = 19, and with 31 it is 31 -
                    // 32/16 = 29; positions up to 15 pass through unchanged.
                    wallpaperHelper.logWithAds(itemPosition, "");
                }
            });
            // The scale animation wraps the item adapter and the native ad adapter wraps both, so
            // the grid gets ad slots every 15 items. setFirstOnly limits the 500 ms overshoot
            // animation to each row's first appearance.
            AnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(adapter);
            animatedAdapter.setFirstOnly(true);
            animatedAdapter.setDuration(500);
            animatedAdapter.setInterpolator(new OvershootInterpolator(.5f));
            NativeAdAdapter.Builder dfpBuilder = NativeAdAdapter.Builder.with(AdConfig.adUnitId, animatedAdapter, "medium");

            dfpBuilder.adItemInterval(15);
            NativeAdAdapter adAdapter = dfpBuilder.build();
            recyclerView.setAdapter(adAdapter);
            updateEmptyView();
        } else adapter.notifyDataSetChanged();
    }
}
