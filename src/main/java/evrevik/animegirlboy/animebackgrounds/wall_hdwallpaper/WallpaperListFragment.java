/*
 * Shows the items returned by FavoritesDatabase.loadFavoriteGifs as a two-column animated grid;
 * FavoritesFragment uses it as its second page. It mirrors FavoriteWallpapersFragment but uses
 * ImageWallAdapter. On tap it fills AdConfig.wallList rather than wallpaperList, and it opens
 * WallpaperDetailsFragment rather than WallpaperDetailsFragment2. Data is read once,
 * synchronously, when the view is created.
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
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.wallpaper.adapter.ImageWallAdapter;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.PageSelectListener;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

public class WallpaperListFragment extends Fragment {
    FavoritesDatabase dataManager;
    AppHelper helper;
    RecyclerView recyclerView;
    ImageWallAdapter adapter;
    ArrayList<WallItem> wallpapers;
    ProgressBar progressBar;
    TextView emptyView;
    GridLayoutManager layoutManager;
    ItemClickListener clickListener;

    public WallpaperListFragment() {
    }

    /**
     * Stores page under "pos" in the arguments; FavoritesFragment passes 1 for this page.
     */
    public static WallpaperListFragment newInstance(int page) {
        WallpaperListFragment fragment = new WallpaperListFragment();
        Bundle args = new Bundle();
        args.putInt("pos", page);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Toggles between empty text and grid based on wallpapers; it is called once, after the list
     * and adapter are in place.
     */
    private void updateEmptyState() {
        if (wallpapers.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            return;
        }
        recyclerView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.wall_fragment_wallpaper, container, false);
        getArguments().getInt("pos");
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String cid) {
                // The shared AdConfig.wallList is replaced with this list before
                // WallpaperDetailsFragment opens with pos, so pos refers to an entry of that list.
                AdConfig.wallList.clear();
                AdConfig.wallList.addAll(wallpapers);
                Bundle b = new Bundle();
                b.putInt("pos", pos);
                ((wall_MainActivity) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment(), "WallPaperDetailsFragment", b);
            }
        };
        dataManager = new FavoritesDatabase(getActivity());
        helper = new AppHelper(getActivity(), clickListener);
        wallpapers = new ArrayList<>();
        // Loaded before the adapter exists, so the grid starts complete and the spinner can be
        // hidden straight away.
        wallpapers.addAll(dataManager.loadFavoriteGifs());
        progressBar = view.findViewById(R.id.pb_wall);
        progressBar.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.tv_empty_wall);
        recyclerView = view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Taps inside ImageWallAdapter reach onPageSelected and are passed to helper.logWithAds
        // with an empty second argument; clickListener was given to AppHelper above.
        adapter = new ImageWallAdapter(getActivity(), wallpapers, new PageSelectListener() {
            @Override
            public void onPageSelected(int pos) {
                helper.logWithAds(pos, "");
            }
        });
        AnimationAdapter animatedAdapter = new ScaleInAnimationAdapter(adapter);
        animatedAdapter.setFirstOnly(true);
        animatedAdapter.setDuration(500);
        animatedAdapter.setInterpolator(new OvershootInterpolator(.9f));
        recyclerView.setAdapter(animatedAdapter);
        // An empty result from loadFavoriteGifs leaves only the empty text visible.
        updateEmptyState();
        return view;
    }
}
