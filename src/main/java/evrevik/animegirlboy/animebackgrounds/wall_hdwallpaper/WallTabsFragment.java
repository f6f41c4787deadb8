package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.m;
import androidx.fragment.app.q;
import androidx.viewpager.widget.ViewPager;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.CardZoomTransformer;

import com.google.android.material.tabs.TabLayout;

/**
 * Three-tab pager of WallpaperFragment pages that opens on the tab passed in the arguments.
 */
public class WallTabsFragment extends Fragment {
    View rootView;
    int selectedPosition;
    AppHelper helper;

    private void setupViews(View v) {
        helper = new AppHelper(getLifecycleActivity());
        helper.applyRtlLayout(getLifecycleActivity().getWindow());
        Bundle args = getArguments();
        if (args != null) {
            // Here "cid" holds an int tab index defaulting to 0, not the category id string that
            // WallByCatFragment reads under the same key.
            selectedPosition = args.getInt("cid", 0);
        }
        TabsPagerAdapter adapter = new TabsPagerAdapter(getLifecycleActivity().getSupportFragmentManager());
        // The pager and tabs are looked up on the activity, not on v, so R.id.container and
        // R.id.tabs must be in the activity's layout.
        ViewPager mViewPager = getLifecycleActivity().findViewById(R.id.container);
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.Q(true, new CardZoomTransformer());
        mViewPager.setAdapter(adapter);
        // Must follow setAdapter, because ViewPager ignores setCurrentItem while it has no
        // adapter.
        mViewPager.setCurrentItem(selectedPosition);
        TabLayout tabLayout = getLifecycleActivity().findViewById(R.id.tabs);
        mViewPager.c(new TabLayout.h_2(tabLayout));
        tabLayout.c(new TabLayout.j(mViewPager));
        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getLifecycleActivity().getSupportFragmentManager().D0();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wall_activity_wallpaper, container, false);
        setupViews(rootView);
        return rootView;
    }

    public class TabsPagerAdapter extends q {
        TabsPagerAdapter(m fm) {
            super(fm);
        }

        @Override
        public Fragment s(int position) {
            // Each position gets a new WallpaperFragment built with that position.
            return WallpaperFragment.newInstance(position);
        }

        @Override
        public int d() {
            return 3;
        }
    }
}
