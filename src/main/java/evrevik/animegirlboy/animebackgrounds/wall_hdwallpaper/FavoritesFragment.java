/*
 * Hosts the favorites screen: a two-page ViewPager kept in step with a TabLayout. The first page
 * lists saved favorite wallpapers. The second shows WallpaperListFragment, which lists items from
 * loadFavoriteGifs. Pages are created through the child fragment manager, and a back button hands
 * control to the activity's back handling.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;

import com.google.android.material.tabs.TabLayout;

public class FavoritesFragment extends Fragment {
    View rootView;
    ImageView backButton;
    AppHelper helper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wall_activity_favourite, container, false);
        setupViews(rootView);
        return rootView;
    }

    private void setupViews(View v) {
        helper = new AppHelper(getActivity());
        helper.applyRtlLayout(getActivity().getWindow());
        // getChildFragmentManager makes the pages children of this fragment, so their lifecycle
        // follows this screen.
        FavPagerAdapter adapter = new FavPagerAdapter(getChildFragmentManager());
        // As in WallTabsFragment, the pager and tabs are found in this fragment's own layout.
        ViewPager mViewPager = v.findViewById(R.id.container_fav);
        mViewPager.setAdapter(adapter);
        // With only two pages, a limit of 3 keeps both pages alive once they have been created.
        mViewPager.setOffscreenPageLimit(3);
        TabLayout tabLayout = v.findViewById(R.id.tabs_fav);
        // The two listeners sync in both directions: swiping moves the tab indicator, and tapping
        // a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        backButton = v.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed leaves the decision to the activity, unlike WallByCatFragment and
                // WallTabsFragment, which pop the back stack directly.
                getActivity().onBackPressed();
            }
        });
    }

    public class FavPagerAdapter extends FragmentPagerAdapter {
        FavPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 gives FavoriteWallpapersFragment and 1 gives WallpaperListFragment; any
            // other value also falls back to FavoriteWallpapersFragment, though getCount keeps the
            // pager to 0 and 1.
            switch (position) {
                case 0:
                    return FavoriteWallpapersFragment.newInstance(position);
                case 1:
                    return WallpaperListFragment.newInstance(position);
                default:
                    return FavoriteWallpapersFragment.newInstance(position);
            }
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
