/*
 * Hosts a three-page swipeable pager of GIF wallpaper lists, a tab strip kept in step with it, and
 * a back button. onCreateView inflates the layout and passes it to setupViews, which wires the
 * pager adapter, the links between tabs and pager, and the back click. Each page is a
 * GifWallpaperFragment built from its page index, which that fragment reads back as its category.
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

public class GifTabsFragment extends Fragment {

    View rootView;
    ImageView backButton;
    AppHelper statusBarHelper;

    private void setupViews(View view) {
        statusBarHelper = new AppHelper(getActivity());
        statusBarHelper.applyRtlLayout(getActivity().getWindow());

        // Create an adapter that knows which fragment should be shown on each page
        GifPagerAdapter adapter = new GifPagerAdapter(getChildFragmentManager());

        // Find the view pager that will allow the user to swipe between fragments
        ViewPager viewPager = view.findViewById(R.id.container_gifs);

        viewPager.setAdapter(adapter);
        // ViewPager keeps this many pages on each side of the current one; with only three pages,
        // every page stays in place once created and is not rebuilt while the user swipes.
        viewPager.setOffscreenPageLimit(3);

        // Give the TabLayout the ViewPager
        TabLayout tabLayout = view.findViewById(R.id.tabs_gifs);
        // The two listeners sync both ways: a swipe selects the matching tab, and a tab tap moves
        // the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
        backButton = view.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wall_activity_gif, container, false);
        setupViews(rootView);
        return rootView;
    }

    public class GifPagerAdapter extends FragmentPagerAdapter {

        /**
         * The manager passed in is the child fragment manager, so the pages belong to this
         * fragment rather than to the activity.
         */
        GifPagerAdapter(FragmentManager f) {
            super(f);
        }

        @Override
        public Fragment getItem(int position) {
            return GifWallpaperFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // Matches the three categories, 0 to 2, that GifWallpaperFragment turns into API
            // queries; any other index would get no request.
            return 3;
        }
    }
}
