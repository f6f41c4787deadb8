/*
 * Shows the favorite wallpapers stored in FavoritesDatabase as a two-column animated grid, as the
 * first page of FavoritesFragment's pager. The list is read synchronously once, when the view is
 * created. So the spinner is hidden at once, and the empty state is decided right after the
 * adapter is set. Tapping an item copies the whole list into AdConfig.wallpaperList and opens
 * WallpaperDetailsFragment2 at that position.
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
import evrevik.animegirlboy.wallpaper.adapter.SimpleFavoriteWallAdapter;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.PageSelectListener;
import evrevik.animegirlboy.wallpaper.model.WallItem;

import jp.wasabeef.recyclerview.adapters.AnimationAdapter;
import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import java.util.ArrayList;

public class FavoriteWallpapersFragment extends Fragment {
    FavoritesDatabase dataManager;
    AppHelper helper;
    RecyclerView recyclerView;
    SimpleFavoriteWallAdapter adapter;
    ArrayList<WallItem> wallpapers;
    ProgressBar progressBar;
    TextView emptyView;
    GridLayoutManager layoutManager;
    ItemClickListener clickListener;

    public FavoriteWallpapersFragment() {
    }

    /**
     * Stores page under "pos" in the arguments; FavoritesFragment passes its pager position here.
     */
    public static FavoriteWallpapersFragment newInstance(int page) {
        FavoriteWallpapersFragment fragment = new FavoriteWallpapersFragment();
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
        // Bound to the wallpapers field, so the details screen receives exactly the list this grid
        // shows, in the same order as pos.
        clickListener = new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String cid) {
                // AdConfig.wallpaperList is also filled by WallByCatFragment. Whichever screen
                // opened the details last decides its content, and pos refers to that content.
                AdConfig.wallpaperList.clear();
                AdConfig.wallpaperList.addAll(wallpapers);
                Bundle b = new Bundle();
                b.putInt("pos", pos);
                ((wall_MainActivity) getActivity()).showFragmentWithArgs(new WallpaperDetailsFragment2(), "WallPaperDetailsFragment", b);
            }
        };
        dataManager = new FavoritesDatabase(getActivity());
        helper = new AppHelper(getActivity(), clickListener);
        wallpapers = new ArrayList<>();
        // Favorites saved under the "fav" tag are read before the adapter is built, so the adapter
        // starts with its full content and no loading step follows.
        wallpapers.addAll(dataManager.getWallpapers("fav", ""));
        progressBar = view.findViewById(R.id.pb_wall);
        progressBar.setVisibility(View.GONE);
        emptyView = view.findViewById(R.id.tv_empty_wall);
        recyclerView = view.findViewById(R.id.rv_wall);
        recyclerView.setHasFixedSize(true);
        layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        // Taps inside SimpleFavoriteWallAdapter arrive as onPageSelected with the position and are
        // forwarded to helper.logWithAds; clickListener was handed to AppHelper above.
        adapter = new SimpleFavoriteWallAdapter(getActivity(), wallpapers, new PageSelectListener() {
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
        // Runs after the adapter is set, since the list is already complete here; with no
        // favorites only the empty text shows.
        updateEmptyState();
        return view;
    }
}
