/*
 * Shows a swipeable full-screen pager over the shared AdConfig.wallpaperList, starting at the
 * index given in the "pos" argument, with a bottom sheet of views, downloads, tags and rating for
 * the current page. The download, share and set buttons first pass a storage permission check and
 * then call AppHelper.logWithAds with a key. The click listener given to AppHelper maps that key
 * to a WallpaperActionTask, which writes the image into the app's folder on external storage and
 * then saves, shares or sets it. Counts and ratings come from the server at baseUrl through
 * background tasks, and their results are written back into the shared list entries, the widgets
 * and the favorites store. UI handlers read viewPager.getCurrentItem() when they run, while the
 * tasks carry the page index they were started with.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.animebackgrounds.wall_utils.PackageKeyProvider;
import evrevik.animegirlboy.animebackgrounds.wall_utils.SettingsStore;
import evrevik.animegirlboy.animebackgrounds.wall_utils.wall_TouchImageView;
import evrevik.animegirlboy.wallpaper.tasks.FetchRatingTask;
import evrevik.animegirlboy.wallpaper.tasks.GifRatingTask;
import evrevik.animegirlboy.listeners.DownloadProgressCallback;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.ProgressCallback;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class WallpaperDetailsFragment2 extends Fragment {
    View rootView;
    AppHelper actions;
    ViewPager viewPager;
    CoordinatorLayout rootLayout;
    LinearLayout shareButton;
    LinearLayout downloadButton;
    LinearLayout setWallButton;
    TextView viewsText;
    TextView downloadsText;
    TextView tagsText;
    ImageView backButton;
    /**
     * Server prefix read from PackageKeyProvider. Every request URL is this string followed
     * directly by "api.php?...", with no separator added.
     */
    String baseUrl;
    /**
     * Start index only. After setup, code uses the pager's current item or an index carried by a
     * task.
     */
    int position;

    LikeButton favoriteButton;
    FavoritesDatabase favoriteStore;
    /**
     * Controls the details sheet, which the info menu item moves between collapsed, expanded and
     * hidden.
     */
    BottomSheetBehavior bottomSheet;

    /**
     * Created anew on each showRatingDialog call and dismissed by submitRating's callback, so a
     * rating can only be submitted from an open dialog.
     */
    Dialog ratingDialog;
    RatingBar ratingBar;
    GifRatingTask rateTask;
    LinearLayout rateButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the returned view is handed back to the fragment
        // framework, which adds it to the container.
        rootView = inflater.inflate(R.layout.wall_activity_wallpaper_details, container, false);

        setupViews(rootView);

        return rootView;
    }

    private void setupViews(View rootView) {
        // Must be set before any request below is built, since each URL starts with this prefix.
        baseUrl = PackageKeyProvider.getKey(getActivity());

        favoriteStore = new FavoritesDatabase(getActivity());
        new SettingsStore(getActivity());

        // The keys matched here are the same strings that the download, share and set buttons and
        // the set menu item pass to logWithAds.
        actions = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String value) {
                switch (value) {
                    case "wall_download":

                        // "wall_download" becomes task action "save". The image URL belongs to the
                        // page on screen at the moment the click is handled.
                        new WallpaperActionTask("save").execute(AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getImageUrl());
                        break;
                    case "share":
                            new WallpaperActionTask("share").execute(AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getImageUrl());

                        break;
                    case "set":
                        new WallpaperActionTask("set").execute(AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getImageUrl());
                        break;
                }
            }
        });

        actions.applyRtlLayout(getActivity().getWindow());

        // The "pos" argument indexes AdConfig.wallpaperList directly and defaults to 0, so it must be
        // within the list's range.
        position = getArguments().getInt("pos", 0);

        // The sheet starts collapsed and is made hideable, so the info menu can reach all three
        // states it cycles through.
        bottomSheet = BottomSheetBehavior.from(rootView.findViewById(R.id.ll_hideshow));
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_details);
        toolbar.inflateMenu(R.menu.wall_menu_wall_details);
        // Routes the toolbar's own menu clicks to onOptionsItemSelected, where the info and
        // set-wallpaper items are handled.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);

        rootLayout = rootView.findViewById(R.id.bgLayout);

        favoriteButton = rootView.findViewById(R.id.button_wall_fav);

        downloadButton = rootView.findViewById(R.id.ll_download);
        shareButton = rootView.findViewById(R.id.ll_share);
        rateButton = rootView.findViewById(R.id.ll_rate);
        setWallButton = rootView.findViewById(R.id.ll_setwall);
        viewsText = rootView.findViewById(R.id.tv_wall_details_views);
        tagsText = rootView.findViewById(R.id.tv_wall_details_tags);
        downloadsText = rootView.findViewById(R.id.tv_wall_details_downloads);
        ratingBar = rootView.findViewById(R.id.rating_wall_details);

        // Makes no request while offline, so the downloads text keeps whatever the layout shows.
        fetchDownloadCount(position );

        setViewsText(AdConfig.wallpaperList.get(position).getViews());
        tagsText.setText(AdConfig.wallpaperList.get(position).getTags());
        // The rating string must parse as a float, for example "4.5" gives four and a half stars.
        // A non-numeric value throws here.
        ratingBar.setRating(Float.parseFloat(AdConfig.wallpaperList.get(position).getRating()));

        WallpaperPagerAdapter adapter = new WallpaperPagerAdapter();


        viewPager = rootView.findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(adapter);
        // The start page is selected before the page change listener is added, so that listener
        // never sees it. This is why the initial texts and rating are filled in by hand above.
        viewPager.setCurrentItem(position);

        downloadButton.setOnClickListener(v -> {
            // When permission is missing, checkStoragePermission requests it and returns false, so
            // this tap does nothing and the user must tap again after granting.
            if(checkStoragePermission())
                actions.logWithAds(0, "wall_download");
        });

        shareButton.setOnClickListener(v -> {
            if(checkStoragePermission())
                actions.logWithAds(0, "share");
        });

        rateButton.setOnClickListener(v -> {
                 // Rating needs no storage access, so it skips the permission check.
                 showRatingDialog();

        });

        setWallButton.setOnClickListener(v -> {
            if(checkStoragePermission())
                actions.logWithAds(0, "set");
        });

        // Like and unlike act on the page currently shown. Adding stores the whole list entry,
        // while removal goes by id only.
        favoriteButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favoriteStore.addFavoriteItem(AdConfig.wallpaperList.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoriteStore.removeFavoriteItem(AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getId());
            }
        });
        // Runs after setCurrentItem, so the heart reflects the starting page and not page 0.
        updateFavoriteState();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {

                // Reads the pager instead of the index argument i; both name the newly selected
                // page.
                int pos = viewPager.getCurrentItem();
                 updateFavoriteState();
                ratingBar.setRating(Float.parseFloat(AdConfig.wallpaperList.get(pos).getRating()));

                setViewsText(AdConfig.wallpaperList.get(pos).getViews());
                tagsText.setText(AdConfig.wallpaperList.get(pos).getTags());
                // Each selection sends a new request, so swiping back and forth fetches the same
                // entry again.
                fetchDownloadCount(pos);

            }
        });

        backButton = rootView.findViewById(R.id.iv_back);
        // The back arrow behaves exactly like the system back key.
        backButton.setOnClickListener(view -> getActivity().onBackPressed());


    }


    /**
     * The rate string is the dialog's float as text, for example "4.0". The progress dialog
     * appears in onStart and is closed in the result callback.
     */
    private void submitRating(final String rate) {
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        rateTask = new GifRatingTask(new DownloadProgressCallback() {


            @Override
            public void onDownloadProgress(String downloaded, String message, float ratingValue) {
                // "true" means the server answered. A message containing "already" means the
                // rating was not counted, so the local rating and count stay unchanged.
                if (downloaded.equals("true")) {
                    actions.showSnackbar(rootLayout, message);
                    if (!message.contains("already")) {

                        // The stored rating is replaced by the ratingValue the server returned,
                        // and the local count goes up by one.
                        AdConfig.wallpaperList.get(viewPager.getCurrentItem()).setRating(String.valueOf(ratingValue));
                        String ratingCount = AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getRatingCount();
                        // An empty count is treated as zero, so "" becomes "1" and "7" becomes
                        // "8".
                        int count = ratingCount.isEmpty() ? 0 : Integer.parseInt(ratingCount);
                        AdConfig.wallpaperList.get(viewPager.getCurrentItem()).setRatingCount(String.valueOf(count + 1));
                        ratingBar.setRating(ratingValue);

                    }
                } else {
                    actions.showSnackbar(rootLayout, getResources().getString(R.string.server_no_conn));
                }
                // Runs on success and on failure, closing the dialog that started the submission.
                ratingDialog.dismiss();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }


        });

        // The device's ANDROID_ID goes in both the submit request and the fetch in
        // showRatingDialog, so both calls name the same device.
        String androidId = Settings.Secure.getString(
                getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        rateTask.execute(baseUrl + "api.php?wallpaper_rate&post_id=" + AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getId() + "&device_id=" + androidId + "&rate=" + rate);

    }



    /**
     * params[0] is the request URL and params[1] is the page index as text, which doInBackground
     * passes through to onPostExecute. Action "" marks a view fetch that also bumps the local view
     * count, and "wall_download" marks the fetch made after a save.
     */
    private class DownloadCountTask extends AsyncTask<String, Void, String> {
        String action = "";
        /**
         * Stays empty when the download, the JSON parse or the lookup fails, and onPostExecute
         * uses that emptiness as its failure signal.
         */
        String totalDownloads = "";

        DownloadCountTask(String action) {
            this.action = action;


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            String json = AppHelper.downloadText(params[0]);
            try {

                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("HD_WALLPAPER");
                // Each element overwrites the value, so the last entry's total_download is the one
                // kept.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    totalDownloads = object.getString("total_download");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returns the index whatever the outcome; success is carried only by totalDownloads.
            return params[1];
        }

        @Override
        protected void onPostExecute(String pos) {
            super.onPostExecute(pos);
            int position = Integer.parseInt(pos);
            // Nothing arrived (the request failed or found no entry): the page stays as it is.
            if (totalDownloads.isEmpty())
                return;
            AdConfig.wallpaperList.get(position).setTotalDownloads(totalDownloads);
            // Shown only while its page is still the one on screen.
            if (position == viewPager.getCurrentItem())
                setDownloadsText(totalDownloads);

            if (!action.equals("wall_download")) {
                // Reached only after a successful fetch, because of the early return above. Views
                // must be an integer string, for example "120" becomes "121".
                int views = Integer.parseInt(AdConfig.wallpaperList.get(position).getViews());
                AdConfig.wallpaperList.get(position).setViews(views + 1 + "");
            }

            // Stores this entry's current view and download counts in the favorites store, whether
            // or not the view count was incremented above.
            favoriteStore.updateStats(AdConfig.wallpaperList.get(position).getId(), AdConfig.wallpaperList.get(position).getViews(), AdConfig.wallpaperList.get(position).getTotalDownloads());

        }


    }

    /**
     * Returns true for the items handled here and leaves the others to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {


            case android.R.id.home:
                getActivity().onBackPressed();

                break;

            case R.id.menu_info:
                // Cycles the details sheet: expanded -> hidden -> collapsed -> expanded
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            // Same path as the set-wallpaper button: permission check first, then the "set" key.
            case R.id.menu_setwall:
                if(checkStoragePermission())
                    actions.logWithAds(0, "set");

                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return true;
    }

    /**
     * Builds a fresh dialog each time, preset to five stars until the server reports this device's
     * earlier rating.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(getActivity());
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.wall_layout_rating);
        final RatingBar dialogRatingBar = ratingDialog.findViewById(R.id.rating_add);
        dialogRatingBar.setRating(5.0f);
        Button submitRating = ratingDialog.findViewById(R.id.button_submit_rating);
        final TextView rateText = ratingDialog.findViewById(R.id.tv_rate_dialog);
        String androidId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);

        new FetchRatingTask(new ProgressCallback() {
            @Override
            public void onProgress(String downloaded, String msg, float ratingValue) {


                // A nonzero value with "true" means this device has rated before. That value is
                // shown with the thanks text; otherwise the prompt text is shown.
                if (ratingValue != 0 && downloaded.equals("true")) {
                    dialogRatingBar.setRating(ratingValue);
                    rateText.setText(getString(R.string.thanks_for_rating));
                } else {
                    rateText.setText(getString(R.string.rate_this_wall));
                }


            }

            @Override
            public void onStart() {

            }


        }).execute(baseUrl + "api.php?get_wallpaper_rate&post_id=" + AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getId() + "&device_id=" + androidId);


        submitRating.setOnClickListener(v -> {
            // Zero stars means nothing was chosen, so a toast asks for a rating and nothing is
            // sent.
            if (dialogRatingBar.getRating() != 0) {

                // Checked before submitting, so an offline tap only shows a snackbar and leaves
                // the dialog open.
                if (actions.isNetworkConnected()) {

                    submitRating(String.valueOf(dialogRatingBar.getRating()));
                } else {
                    actions.showSnackbar(rootLayout, getResources().getString(R.string.internet_not_connected));
                }
            } else {
                Toast.makeText(getActivity(), getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
            }
        });

        ratingDialog.show();
        // Applied after show, stretching the dialog to full width while its height wraps the
        // content.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Uses action "", so a successful answer also counts as one local view for that page.
     */
    private void fetchDownloadCount(int position) {
        if (actions.isNetworkConnected()) {
            new DownloadCountTask("").execute(baseUrl + "api.php?wallpaper_id=" + AdConfig.wallpaperList.get(position).getId(), String.valueOf(position));
        }
    }

    private void setDownloadsText(String downloads) {
        // The text must parse as a double, or this throws before the view is updated.
        downloadsText.setText(actions.formatCompactCount(Double.parseDouble(downloads)));
    }

    private void setViewsText(String views) {
        viewsText.setText(actions.formatCompactCount(Double.parseDouble(views)));
    }

    /**
     * Reads viewPager, so it must not run before the pager is assigned in setupViews.
     */
    public void updateFavoriteState() {

        favoriteButton.setLiked(favoriteStore.isFavoriteItem(AdConfig.wallpaperList.get(viewPager.getCurrentItem()).getId()));

    }

    /**
     * Returns true when the permission is already granted or the platform is below M. It returns
     * false only after issuing a request with code 102, the code matched in
     * onRequestPermissionsResult.
     */
    public Boolean checkStoragePermission() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        102);

                result = false;
            }
        }
        return result;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102:
                if (grantResults.length > 0) {

                }


                break;

        }
    }

    /**
     * One page per entry of the shared list. Pages are built on demand and removed by the pager as
     * it scrolls away.
     */
    private class WallpaperPagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        WallpaperPagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return AdConfig.wallpaperList.size();

        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an equality check
            // against the view is enough.
            return view.equals(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }


        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            View view = inflater.inflate(R.layout.wall_layout_vp_wall, container, false);
            final wall_TouchImageView imageView = view.findViewById(R.id.iv_wall_details);
            final ProgressBar progressBar = view.findViewById(R.id.pb_wall_details);

            // The placeholder shows until Picasso finishes. The spinner is hidden on both success
            // and error, so it never stays up after a failed load.
            RequestCreator requestCreator = Picasso.get().load(AdConfig.wallpaperList.get(position).getImageUrl());
            requestCreator.placeholder(R.drawable.wall_placeholder_wall);
            requestCreator.into(imageView, new Callback() {
                @Override
                public void onError(Exception e) {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }
            });


            // Index 0 is only the child order inside the container; the pager places pages by
            // position.
            container.addView(view, 0);
            return view;
        }


    }

    /**
     * Action is "save", "share" or "set". doInBackground returns "1" when the file was just
     * downloaded, "2" when it already existed, and "0" on any exception. It returns null when
     * cancelled, in which case AsyncTask skips onPostExecute.
     */
    public class WallpaperActionTask extends AsyncTask<String, String, String> {
        URL url;
        File file;
        Bitmap bitmap = null;
        ProgressDialog progressDialog;
        String action = "";
        // The page whose image this task fetches, taken when the task is made.
        int itemPosition = viewPager.getCurrentItem();


        WallpaperActionTask(String action) {
            this.action = action;
        }

        @Override
        protected String doInBackground(String... path) {
            File directory;
            try {
                url = new URL(path[0]);

                // The file name is the last segment of the URL path, for example
                // ".../images/abc.jpg" gives "abc.jpg". Different URLs ending in the same name
                // share one file.
                String fileName = (url.getPath().substring(url.getPath().lastIndexOf('/') + 1));
                directory = new File(
                        Environment.getExternalStorageDirectory()
                                + "/" + getString(R.string.app_name) + "/Wallpapers");

                // Creates the folder chain when it is missing and does nothing when it already
                // exists.
                directory.mkdirs();



                file = new File(directory, fileName);
                // An existing file is reused for all three actions, with no network access.
                if (!file.exists()) {

                    HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                    connection.setDoInput(true);
                    connection.connect();
                    InputStream input = connection.getInputStream();
                    FileOutputStream fileOutput = new FileOutputStream(file);
                    // Copies in 4096-byte chunks and checks for cancellation before writing each
                    // one.
                    byte[] buffer = new byte[1024 * 4];
                    int bufferLength = 0; // used to store a
                    // temporary size of the
                    // buffer

                    while ((bufferLength = input.read(buffer)) != -1) {
                        if (isCancelled()) {
                            input.close();
                            return null;
                        }
                        fileOutput.write(buffer, 0, bufferLength);
                    }

                    fileOutput.flush();
                    fileOutput.close();


                    // Only saves are passed to the media scanner, so the media store indexes the
                    // file; share and set use the file directly.
                    if (action.equals("save")) {
                        MediaScannerConnection.scanFile(getActivity(),
                                new String[]{file.getAbsolutePath()}, null,
                                (path1, uri) -> {
                                });
                    }
                 return "1";

                } else
                    return "2";

            } catch (Exception e) {
                e.printStackTrace();
                // A download that broke off leaves no part file, which would read as already saved.
                if (file != null)
                    file.delete();
                return "0";
            }


        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Created on the UI thread before the background work starts. The save action gets its
            // own message, and share and set share the generic one.
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            String msg = "";
            if (action.equals("save")) {
                msg = getResources().getString(R.string.downloading_wallpaper);
            } else {
                msg = getResources().getString(R.string.please_wait);
            }
            progressDialog.setMessage(msg);
            progressDialog.setIndeterminate(false);
            progressDialog.show();


        }

        @Override
        protected void onPostExecute(String result) {
            // Both "1" and "2" mean the file is on disk, so each action can go ahead.
            if (result.equals("1") || result.equals("2")) {
                switch (action) {
                    case "save":
                        String msg = "";
                        if(result.equals("2")){
                            msg = getResources().getString(R.string.wallpaper_already_saved);

                        }
                        else {
                            if (actions.isNetworkConnected()) {

                                // Only a fresh save reports a download. It uses itemPosition, so
                                // the count lands on the saved page even if the user has swiped
                                // since.
                                new DownloadCountTask("wall_download").execute(baseUrl + "api.php?wallpaper_download_id=" + AdConfig.wallpaperList.get(itemPosition).getId(), String.valueOf(itemPosition));
                            }

                            msg = getResources().getString(R.string.wallpaper_saved);
                        }

                        actions.showSnackbar(rootLayout, msg);
                        break;


                    case "set":
                        // The decoded bitmap is scaled to the screen's pixel size without keeping
                        // its aspect ratio, for example to exactly 1080 by 2400 on such a screen.
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());

                        WallpaperManager manager = WallpaperManager.getInstance(getActivity());
                        try {
                            manager.setWallpaperOffsetSteps(1, 1);
                            DisplayMetrics metrics = new DisplayMetrics();
                            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);

                            int height = metrics.heightPixels;
                            int width = metrics.widthPixels;
                            Bitmap resized = Bitmap.createScaledBitmap(bitmap, width, height, true);
                            manager.setBitmap(resized);
                            actions.showSnackbar(rootLayout, getResources().getString(R.string.wallpaper_set));


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        break;
                    default:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/jpeg");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://"
                                + file.getAbsolutePath()));
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_wall) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;


                }

            } else {
                actions.showSnackbar(rootLayout, getResources().getString(R.string.please_try_again));
            }
            // Closes the progress dialog on every path; the share branch has already closed it
            // once.
            progressDialog.dismiss();
        }
    }
}
