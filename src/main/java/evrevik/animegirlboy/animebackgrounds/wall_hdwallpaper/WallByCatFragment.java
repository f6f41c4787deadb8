/*
 * Shows the wallpapers of one category as a paged grid with native ads inserted; the category's id
 * and name arrive in the "cid" and "cname" arguments. Online, each load requests the next page
 * from the API and appends the result. It also copies every item into the "catlist" cache, and an
 * empty page marks the end. Offline, the cached rows for the category replace the list once and
 * paging stops. refreshAdapter builds the adapter chain on a first or offline load, but only
 * notifies it after a scroll load has set loadingMore.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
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
import evrevik.animegirlboy.listeners.WallListCallback;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;
import nativeads.NativeAdAdapter;

import java.util.ArrayList;

public class WallByCatFragment extends Fragment {
    FavoritesDatabase dataManager;

    RecyclerView recyclerView;
    FavoriteWallAdapter adapter;
    ArrayList<WallItem> wallpapers;
    ProgressBar progressBar;
    AppHelper helper;
    ItemClickListener clickListener;
    /**
     * Both flags start false: reachedEnd stops further page requests, and loadingMore tells
     * refreshAdapter to notify instead of rebuilding.
     */
    Boolean reachedEnd, loadingMore = reachedEnd = false;
    TextView emptyView;
    CategoryWallpapersTask loadTask;
    View rootView;
    /**
     * Next page to request; it starts at 1 and grows only when a page returns items, so an empty
     * page does not advance it.
     */
    int page = 1;
    GridLayoutManager layoutManager;
    String categoryId, categoryName, baseUrl;
    TextView toolbarTitle;
    ImageView backButton;

    public WallByCatFragment() {
    }

    /**
     * One step of paging: online it requests page number page of categoryId, offline it loads the
     * cached rows for categoryId.
     */
    private void loadWallpapers() {
        if (helper.isNetworkConnected()) {
            loadTask = new CategoryWallpapersTask(new WallListCallback() {
                @Override
                public void onStart() {
                    // Only the first load, while the list is still empty, clears the category's
                    // cached rows and shows the spinner, so the cache is rebuilt from page 1 and
                    // later pages add to it.
                    if (wallpapers.size() == 0) {
                        dataManager.deleteCategoryWallpapers("catlist", categoryId);
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onWallListLoaded(String data, ArrayList<WallItem> list) {
                    // An empty page ends paging. Before refreshAdapter has ever run, adapter is
                    // still null, so hideProgress throws and the catch hides the spinner and shows
                    // the empty text instead.
                    if (list.size() == 0) {
                        reachedEnd = true;
                        try {
                            adapter.hideProgress();
                        } catch (Exception e) {
                            progressBar.setVisibility(View.INVISIBLE);
                            updateEmptyState();
                            e.printStackTrace();
                        }
                    } else {
                        // Each item is written to the "catlist" cache before it is shown; the
                        // offline branch reads these rows back.
                        for (int i = 0; i < list.size(); i++) {
                            dataManager.addWallpaper(list.get(i), "catlist");
                        }
                        // For example, page 1 returns items, page becomes 2, and the next scroll
                        // load asks for "&page=2".
                        page++;
                        wallpapers.addAll(list);
                        progressBar.setVisibility(View.INVISIBLE);
                        refreshAdapter();
                    }
                }
            });
            loadTask.execute(baseUrl+"api.php?cat_id=" + categoryId + "&page=" + page);
            // Returning here skips the offline branch; results arrive later through the callback.
            return;
        }
        wallpapers = dataManager.getCategoryWallpapers("catlist", categoryId);
        // A new list needs an adapter of its own, also after online pages were shown.
        loadingMore = false;
        refreshAdapter();
        // With the cache shown, reachedEnd makes onLoadMore only hide the adapter's progress from
        // then on.
        reachedEnd = true;
        progressBar.setVisibility(View.INVISIBLE);
    }

    private void setupViews(View v) {
        baseUrl = PackageKeyProvider.getKey(getActivity());
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String id) {
                AdConfig.wallpaperList.clear();
                AdConfig.wallpaperList.addAll(wallpapers);
                Bundle b = new Bundle();
                b.putInt("pos", pos);
                ((wall_MainActivity) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment2(), "WallPaperDetailsFragment", b);
                ((wall_MainActivity) getActivity()).showInterstitialIfDue();
            }
        };
        dataManager = new FavoritesDatabase(getActivity());
        helper = new AppHelper(getActivity(), clickListener);
        helper.applyRtlLayout(getActivity().getWindow());
        // The database is opened before the first loadWallpapers, which reads or writes it.
        dataManager.openDatabase();
        // Without arguments, categoryId and categoryName stay null and are used as such in the
        // title and the request.
        Bundle b = getArguments();
        if (b != null) {
            categoryId = b.getString("cid");
            categoryName = b.getString("cname");
        }
        toolbarTitle = v.findViewById(R.id.tv_toolbar_title);
        toolbarTitle.setText(categoryName);
        // Must exist before loadWallpapers runs, because its onStart checks the list size.
        wallpapers = new ArrayList<>();
        progressBar = v.findViewById(R.id.pb_wallcat);
        emptyView = v.findViewById(R.id.tv_empty_wallcat);
        recyclerView = v.findViewById(R.id.rv_wall_by_cat);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addOnScrollListener(new EndlessScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int current_page, int totalItemCount) {
                if (!reachedEnd) {
                    // postDelayed with 0 runs the load on a later pass of the main looper, outside
                    // the scroll callback; loadingMore is set first so the result only notifies
                    // the existing adapter.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadingMore = true;
                            loadWallpapers();
                        }
                    }, 0);
                } else {
                    // Once the end is reached, the adapter's loading row is hidden instead of
                    // requesting more.
                    adapter.hideProgress();
                }
            }
        });
        loadWallpapers();
        backButton = v.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Pops this screen off the activity's back stack.
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    public void refreshAdapter() {
        // The adapter chain is built only while loadingMore is false. Once a scroll load has set
        // it, later results only call notifyDataSetChanged() on the existing adapter.
        if (!loadingMore) {
            adapter = new FavoriteWallAdapter(getActivity(), wallpapers, pos -> {
                // map the adapter position back to the list, leaving out the inserted native ads
                pos = pos > 15 ? pos - ((pos + 1) / 16) : pos;
                // For example, pos 20 becomes 20 - 21/16 = 19 and pos 31 becomes 31 - 32/16 = 29,
                // while positions up to 15 pass through unchanged.
                helper.logWithAds(pos, "");
            });
            AnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(adapter);
            animatedAdapter.setFirstOnly(true);
            animatedAdapter.setDuration(500);
            animatedAdapter.setInterpolator(new OvershootInterpolator(.5f));
            // NativeAdAdapter wraps the animated adapter with an ad item interval of 15, the
            // spacing the click handler's position arithmetic accounts for.
            NativeAdAdapter.Builder mBuilder = NativeAdAdapter.Builder.with(AdConfig.adUnitId, animatedAdapter, "medium");
            mBuilder.adItemInterval(15);
            NativeAdAdapter mAdapter = mBuilder.build();
            // The RecyclerView gets mAdapter, while adapter stays in the field so later
            // notifyDataSetChanged() and hideProgress() calls reach it.
            recyclerView.setAdapter(mAdapter);
            // Checked only when the chain is rebuilt; in the notify branch the list only grows, so
            // it is already non-empty.
            updateEmptyState();
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wall_activity_wall_by_cat, container, false);
        setupViews(rootView);
        return rootView;
    }
}
