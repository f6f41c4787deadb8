/*
 * Shows three WallpaperFragment pages in a ViewPager tied to a TabLayout, opening at the tab given
 * by the "cid" int argument. Pages are created by position through the child fragment manager, and
 * CardZoomTransformer animates swipes. A back button pops the activity's back stack.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.CardZoomTransformer;

import com.google.android.material.tabs.TabLayout;

public class WallTabsFragment extends Fragment {
    View rootView;
    int selectedPosition;
    AppHelper helper;

    private void setupViews(View v) {
        helper = new AppHelper(getActivity());
        helper.applyRtlLayout(getActivity().getWindow());
        Bundle args = getArguments();
        if (args != null) {
            // "cid" holds a tab index here; when absent it defaults to 0, and with no arguments at
            // all selectedPosition keeps its field default of 0.
            selectedPosition = args.getInt("cid", 0);
        }
        TabsPagerAdapter adapter = new TabsPagerAdapter(getChildFragmentManager());
        // The pager and tabs are looked up in this fragment's own layout, v.
        ViewPager mViewPager = v.findViewById(R.id.container);
        // A limit of 3 with only three pages keeps every page alive once it has been created.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setPageTransformer(true, new CardZoomTransformer());
        // The adapter is set before setCurrentItem, since the pager has no pages to select until
        // then; ViewPager clamps an index outside 0 to 2.
        mViewPager.setAdapter(adapter);
        mViewPager.setCurrentItem(selectedPosition);
        TabLayout tabLayout = v.findViewById(R.id.tabs);
        // The two listeners sync in both directions: swiping updates the selected tab, and tapping
        // a tab moves the pager.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        v.findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wall_activity_wallpaper, container, false);
        setupViews(rootView);
        return rootView;
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {
        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Positions 0, 1 and 2 are passed straight to WallpaperFragment.newInstance, which
            // decides what each tab shows.
            return WallpaperFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            return 3;
        }
    }
}
