/*
 * Shows a swipeable pager of animated GIFs taken from the shared list AdConfig.wallList, opening
 * at the index passed as the "pos" argument. It keeps the info sheet (views, tags, downloads,
 * rating) and the favorite toggle in step with whichever page is on screen. onCreateView inflates
 * the layout and hands off to initViews, which sets every listener; later page changes reread the
 * same list entry by index. Download and share clicks go through AppHelper, whose click listener
 * starts a GifDownloadTask, while ratings and download counts come from "api.php" queries under
 * baseUrl run by background tasks that write their answers back into the list entry and the
 * favorites store.
 */
package evrevik.animegirlboy.animebackgrounds.wall_hdwallpaper;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;
import evrevik.animegirlboy.animebackgrounds.wall_utils.PackageKeyProvider;
import evrevik.animegirlboy.animebackgrounds.wall_utils.SettingsStore;
import evrevik.animegirlboy.wallpaper.tasks.FetchRatingTask;
import evrevik.animegirlboy.wallpaper.tasks.GifRatingTask;
import evrevik.animegirlboy.listeners.DownloadProgressCallback;
import evrevik.animegirlboy.listeners.ItemClickListener;
import evrevik.animegirlboy.listeners.ProgressCallback;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.like.LikeButton;
import com.like.OnLikeListener;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every entry shown is read by index from AdConfig.wallList, so that list has to stay filled and
 * in the same order while this fragment is alive, or the get calls throw.
 */
public class WallpaperDetailsFragment extends Fragment {

    View rootView;
    ViewPager viewPager;
    GifRatingTask ratingTask;
    /**
     * Index from the "pos" argument; only the starting page uses it, and everything after reads
     * viewPager.getCurrentItem() instead.
     */
    int currentPosition;
    BottomSheetBehavior bottomSheet;
    /**
     * Prefix from PackageKeyProvider; each server request appends "api.php?..." directly to it.
     */
    String baseUrl;
    TextView viewsText, tagsText,downloadsText;
    LikeButton favButton;
    LinearLayout downloadButton, shareButton, rateButton;
    AppHelper wallHelper;
    RatingBar ratingBar;
    /**
     * Created in showRatingDialog and dismissed from the submitRating callback, so a rating is
     * only ever sent while this dialog is open.
     */
    Dialog ratingDialog;
    FavoritesDatabase favoriteManager;
    CoordinatorLayout rootLayout;

    private void initViews(View rootView) {
        // Set first because loadDownloadCount, called further down, builds its URL from it.
        baseUrl= PackageKeyProvider.getKey(getActivity());
        favoriteManager =new FavoritesDatabase(getActivity());
        new SettingsStore(getActivity());

        // The listener receives the name passed to logWithAds; each case reads the current page at
        // click time, not when the listener was made.
        wallHelper = new AppHelper(getActivity(), new ItemClickListener() {
            @Override
            public void onItemClick(int pos, String btn_name) {
                switch (btn_name) {
                    case "wall_download": {

                            // "save" makes the task report the save to the user and post a
                            // download count afterwards.
                            new GifDownloadTask("save").execute(AdConfig.wallList.get(viewPager.getCurrentItem()).getImageUrl());


                        break;
                    }

                    case "share": {


                            // "share" downloads the same way, or reuses a file already on disk,
                            // and then opens the share chooser.
                            new GifDownloadTask("share").execute(AdConfig.wallList.get(viewPager.getCurrentItem()).getImageUrl());

                        break;
                    }

                }
            }
        });
        Bundle bundle = getArguments();

        if (bundle != null) {
            // Falls back to the first entry when "pos" is missing; with no arguments at all
            // currentPosition also stays 0.
            currentPosition = bundle.getInt("pos", 0);
        }

        View bottomSheetLayout = rootView.findViewById(R.id.ll_hideshow);
        bottomSheet = BottomSheetBehavior.from(bottomSheetLayout);
        // Hideable so the info menu item can cycle the sheet through expanded, hidden and
        // collapsed.
        bottomSheet.setHideable(true);
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
        Toolbar toolbar = rootView.findViewById(R.id.toolbar_details);
        toolbar.inflateMenu(R.menu.wall_menu_gif_details);
        // Routes this toolbar's items to onOptionsItemSelected, since the menu is inflated into
        // the toolbar here and not through the activity.
        toolbar.setOnMenuItemClickListener(this::onOptionsItemSelected);
        rootView.findViewById(R.id.ll_setwall).setVisibility(View.GONE);

        rootLayout=rootView.findViewById(R.id.bgLayout);
        favButton = rootView.findViewById(R.id.button_wall_fav);
        downloadButton = rootView.findViewById(R.id.ll_download);
        shareButton = rootView.findViewById(R.id.ll_share);
        rateButton = rootView.findViewById(R.id.ll_rate);
        viewsText = rootView.findViewById(R.id.tv_wall_details_views);
        tagsText = rootView.findViewById(R.id.tv_wall_details_tags);
        downloadsText = rootView.findViewById(R.id.tv_wall_details_downloads);
        ratingBar = rootView.findViewById(R.id.rating_wall_details);

        // The starting page is filled in here because the page-change listener is only attached
        // after setCurrentItem below, so it never runs for this page.
        loadDownloadCount(currentPosition);

        updateViews(AdConfig.wallList.get(currentPosition).getViews());
        tagsText.setText(AdConfig.wallList.get(currentPosition).getTags());
        // The rating arrives as text, e.g. "3.5" gives three and a half stars; a non-numeric value
        // makes parseFloat throw.
        ratingBar.setRating(Float.parseFloat(AdConfig.wallList.get(currentPosition).getRating()));

        GifPagerAdapter adapter = new GifPagerAdapter();
        viewPager = rootView.findViewById(R.id.vp_wall_details);
        viewPager.setAdapter(adapter);
        // Jumps straight to the tapped entry.
        viewPager.setCurrentItem(currentPosition);


        // checkStoragePermission returns false right after asking, so after granting the user has
        // to tap again.
        downloadButton.setOnClickListener(view -> {
            if (checkStoragePermission()) {
                wallHelper.logWithAds(0, "wall_download");
            }
        });

        shareButton.setOnClickListener(view -> {
            if (checkStoragePermission()) {
                wallHelper.logWithAds(0, "share");
            }
        });

        // Favorites are added or removed for the page on screen at the moment of the tap.
        favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                favoriteManager.addFavoriteGif(AdConfig.wallList.get(viewPager.getCurrentItem()));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                favoriteManager.removeFavoriteGif(AdConfig.wallList.get(viewPager.getCurrentItem()).getId());
            }
        });

        rateButton.setOnClickListener(view -> showRatingDialog());

        // Needs viewPager already set, since it reads getCurrentItem; that is why it runs after
        // setAdapter and setCurrentItem.
        updateLikeState();


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int position) {
                int pos = viewPager.getCurrentItem();
                updateLikeState();
                ratingBar.setRating(Float.parseFloat(AdConfig.wallList.get(pos).getRating()));
                updateViews(AdConfig.wallList.get(pos).getViews());
                tagsText.setText(AdConfig.wallList.get(pos).getTags());
                // Besides refreshing the count, the task started here with an empty action adds
                // one to the entry's view count when its answer arrives, so each visit to a page
                // counts as a view.
                loadDownloadCount(pos);
            }
        });
        // The back arrow pops the fragment back stack rather than finishing the activity.
        rootView.findViewById(R.id.iv_back).setOnClickListener(v -> getActivity().getSupportFragmentManager().popBackStack());
    }

    /**
     * Sends the chosen stars for the current page together with this device's ANDROID_ID; the
     * callback reports the server's message and, when allowed, moves the info sheet's rating bar.
     */
    private void submitRating(String rate) {

        ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading));
        ratingTask = new GifRatingTask(new DownloadProgressCallback() {
            @Override
            public void onDownloadProgress(String finalResponse, String msg, float newRating) {
                // "true" is the success flag; any other value is shown as a lost server
                // connection.
                if (finalResponse.equals("true")) {
                    wallHelper.showSnackbar(rootLayout, msg);
                    // When the message contains "already" the bar keeps its current stars;
                    // otherwise it shows newRating.
                    if (!msg.contains("already")) {
                        ratingBar.setRating(newRating);
                    }
                } else {
                    Toast.makeText(getActivity(), getResources().getString(R.string.server_no_conn), Toast.LENGTH_SHORT).show();
                }

                // The dialog closes on success and on failure alike, so a retry means opening it
                // again.
                ratingDialog.dismiss();
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        });
        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        // For example, four stars arrive as String.valueOf(4.0f), so the query ends with
        // "&rate=4.0".
        ratingTask.execute(baseUrl + "api.php?gif_rate&post_id="
                + AdConfig.wallList.get(viewPager.getCurrentItem()).getId() + "&device_id="
                + deviceId + "&rate=" + rate);
    }

    private void loadDownloadCount(int pos) {
        // Does nothing when offline, leaving the last count on screen; pos travels as text so the
        // answer is applied to the entry it was asked for.
        if (wallHelper.isNetworkConnected()) {
            new DownloadCountTask("").execute(baseUrl + "api.php?gif_id=" + AdConfig.wallList.get(pos).getId(), String.valueOf(pos));
        }
    }


    /**
     * Builds a fresh dialog on each call while FetchRatingTask asks for this device's earlier
     * rating of the current GIF; a nonzero rating with a "true" flag prefills the stars and shows
     * the thanks title, anything else shows the rate-this title.
     */
    private void showRatingDialog() {
        ratingDialog = new Dialog(getActivity());
        ratingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ratingDialog.setContentView(R.layout.wall_layout_rating);

        RatingBar dialogRatingBar = ratingDialog.findViewById(R.id.rating_add);
        Button submit = ratingDialog.findViewById(R.id.button_submit_rating);
        TextView rateTitle = ratingDialog.findViewById(R.id.tv_rate_dialog);
        @SuppressLint("HardwareIds") String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        new FetchRatingTask(new ProgressCallback() {
            @Override
            public void onProgress(String finalResponse, String msg, float newRating) {
                if (newRating != 0 && finalResponse.equals("true")) {
                    dialogRatingBar.setRating(newRating);
                    rateTitle.setText(getString(R.string.thanks_for_rating));
                } else
                    rateTitle.setText(getString(R.string.rate_this_gif));
            }

            @Override
            public void onStart() {
            }
        }).execute(baseUrl + "api.php?get_gif_rate&post_id="
                + AdConfig.wallList.get(viewPager.getCurrentItem()).getId() + "&device_id="
                + deviceId);

        submit.setOnClickListener(view -> {
            // Zero stars means nothing was picked, so it asks for a rating instead of sending one.
            if (dialogRatingBar.getRating() != 0) {
                if (wallHelper.isNetworkConnected()) {
                    submitRating(String.valueOf(dialogRatingBar.getRating()));
                } else
                    wallHelper.showSnackbar(rootLayout, getResources().getString(R.string.internet_not_connected));

            } else
                Toast.makeText(getActivity(), getString(R.string.enter_rating), Toast.LENGTH_SHORT).show();
        });
        ratingDialog.show();
        // Stretches the dialog to the screen width while its height follows its content.
        ratingDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }


    private void updateDownloads(String downloads) {
        // The count arrives as text and goes through parseDouble before compact formatting;
        // non-numeric text makes it throw.
        downloadsText.setText(wallHelper.formatCompactCount(Double.parseDouble(downloads)));
    }

    private void updateViews(String views) {
        viewsText.setText(wallHelper.formatCompactCount(Double.parseDouble(views)));
    }

    /**
     * Looks up the current page's id in the favorites store, so it needs viewPager set and an
     * entry at the current index.
     */
    public void updateLikeState() {
        favButton.setLiked(favoriteManager.isFavoriteGif(AdConfig.wallList.get(viewPager.getCurrentItem()).getId()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.wall_activity_wallpaper_details, container, false);
        initViews(rootView);
        return rootView;
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Handled ids return true; any other item goes to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                getActivity().onBackPressed();
                break;

            case R.id.menu_info:
                // menu_info cycles collapsed to expanded, expanded to hidden and hidden to
                // collapsed; while the sheet is dragging or settling a tap leaves it as it is.
                if (bottomSheet.getState() == BottomSheetBehavior.STATE_EXPANDED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_HIDDEN);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED);
                } else if (bottomSheet.getState() == BottomSheetBehavior.STATE_HIDDEN) {
                    bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED);
                }
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Returns true at once when write access is granted; otherwise starts the system request with
     * code 102 and returns false, so the caller's action waits for another tap.
     */
    public Boolean checkStoragePermission() {
        int REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE = 102;
        boolean hasStoragePermission = true;

        // Only asks at runtime on Android 6.0 and later; earlier versions count as granted
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_EXTERNAL_STORAGE_PERMISSION_CODE);
            hasStoragePermission = false;
        }
        return hasStoragePermission;
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102) {
            if (grantResults.length > 0) {
            }
        }
    }


    /**
     * Fetches an entry's total downloads; params[0] is the URL and params[1] the list index as
     * text, which doInBackground hands through to onPostExecute. The action "wall_download" marks
     * a count posted after a save, and any other action also adds one view.
     */
    @SuppressLint("StaticFieldLeak")
    private class DownloadCountTask extends AsyncTask<String, Void, String> {

        /**
         * Stays empty when the request or parsing fails, which onPostExecute treats as no answer.
         */
        String totalDownloads = "";
        String action = "";

        DownloadCountTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            String jsonResponse = AppHelper.downloadText(params[0]);
            try {
                JSONObject response = new JSONObject(jsonResponse);
                JSONArray jsonArray = response.getJSONArray("HD_WALLPAPER");
                // If the array holds several objects, the last one's total_download wins.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject object = jsonArray.getJSONObject(i);
                    totalDownloads = object.getString("total_download");
                }

            } catch (Exception ee) {
                // A malformed or unexpected response ends up here and leaves totalDownloads empty.
                ee.printStackTrace();
            }

            return params[1];
        }

        @Override
        protected void onPostExecute(String position) {
            super.onPostExecute(position);
            int pos = Integer.parseInt(position);
            // Nothing arrived (the request failed or found no entry): the page stays as it is.
            if (totalDownloads.isEmpty())
                return;
            AdConfig.wallList.get(pos).setTotalDownloads(totalDownloads);
            // Shown only while its page is still the one on screen.
            if (pos == viewPager.getCurrentItem())
                updateDownloads(totalDownloads);
            if (!action.equals("wall_download")) {
                // For example, views "41" become "42".
                int v = Integer.parseInt(AdConfig.wallList.get(pos).getViews()) + 1;
                AdConfig.wallList.get(pos).setViews("" + v);
            }

            // Copies the entry's current views and downloads into the favorites store under its
            // id.
            favoriteManager.updateStats(AdConfig.wallList.get(pos).getId(),
                    AdConfig.wallList.get(pos).getViews(),
                    AdConfig.wallList.get(pos).getTotalDownloads());
        }
    }

    /**
     * One page per list entry: Picasso puts a still image into the view at once, then a background
     * task measures the image's shape and swaps in an animated Fresco controller sized to it.
     */
    private class GifPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater=getLayoutInflater();

        GifPagerAdapter() {
        }

        @Override
        public int getCount() {
            return AdConfig.wallList.size();
        }

        @Override
        public boolean isViewFromObject(View view, @NonNull Object object) {
            // Each page is keyed by its own view, which instantiateItem returns.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {

            View view = inflater.inflate(R.layout.wall_layout_vp_gif, container, false);
            SimpleDraweeView imageView = view.findViewById(R.id.imagegif);
            Picasso.get().load(AdConfig.wallList.get(position).getImageUrl()).into(imageView);

            new AsyncTask<String, String, String>() {
                float aspectRatio = 0;

                @Override
                protected String doInBackground(String... params) {

                    try {
                        // The blocking get is fine here because doInBackground runs off the main
                        // thread; spaces in the URL become %20.
                        Bitmap bitmap = Picasso.get().load(AdConfig.wallList.get(Integer.parseInt(params[0])).getImageUrl().replace(" ", "%20")).get();
                        // For example, an 800 by 600 image gives 1.333.
                        aspectRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Hands the index on so onPostExecute reads the same entry.
                    return params[0];
                }

                @Override
                protected void onPostExecute(String position) {
                    RelativeLayout.LayoutParams layoutParams;

                    // Wider than tall fills the width, otherwise the height; if loading failed
                    // aspectRatio stays 0 and the second branch is taken.
                    if (aspectRatio > 1) {
                        layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    } else {
                        layoutParams = new RelativeLayout.LayoutParams((ViewGroup.LayoutParams.WRAP_CONTENT), ViewGroup.LayoutParams.MATCH_PARENT);
                    }
                    layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                    imageView.setLayoutParams(layoutParams);
                    imageView.setAspectRatio(aspectRatio);


                    Uri uri = Uri.parse(AdConfig.wallList.get(Integer.parseInt(position)).getImageUrl().replace(" ", "%20"));

                    PipelineDraweeControllerBuilder requestBuilder = Fresco.newDraweeControllerBuilder()
                            .setUri(uri);
                    // Without autoplay the GIF would stay on its first frame.
                    requestBuilder.setAutoPlayAnimations(true);
                    DraweeController controller = requestBuilder.build();

                    imageView.setController(controller);


                    super.onPostExecute(position);
                }
            }.execute(String.valueOf(position));


            // Index 0 places the page at the bottom of the container's children.
            container.addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position,@NonNull Object object) {
            container.removeView((View) object);
        }
    }


    /**
     * Downloads the GIF at the given URL into an "app_name/GIFs" folder under external storage,
     * named by the URL's last path segment, and skips the network when that file already exists.
     * doInBackground answers "1" for a fresh download, "2" for a file already there and "0" for
     * failure; onPostExecute turns these into messages, a download count or a share intent.
     */
    public class GifDownloadTask extends AsyncTask<String, String, String> {

        private ProgressDialog progressDialog;
        URL fileUrl;
        File gifFile;
        String action;
        // The page whose GIF this task fetches, taken when the task is made.
        int itemPosition = viewPager.getCurrentItem();

        GifDownloadTask(String action) {
            this.action = action;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = new ProgressDialog(getActivity(), ProgressDialog.THEME_HOLO_LIGHT);
            // "save" shows the downloading text; any other action shows please wait.
            progressDialog.setMessage(action.equals("save") ? getResources().getString(R.string.downloading_gif) : getResources().getString(R.string.please_wait));
            progressDialog.setIndeterminate(false);
            progressDialog.show();
        }

        @Override
        protected String doInBackground(String... f_url) {
            try {
                fileUrl = new URL(f_url[0]);
                String urlString = fileUrl.getPath();
                // For example, the path "/uploads/cat.gif" gives "cat.gif", so two URLs ending in
                // the same name share one file.
                String fileName = urlString.substring(urlString.lastIndexOf('/') + 1);
                File folder = new File(Environment.getExternalStorageDirectory() + "/" + getString(R.string.app_name) + "/" + "GIFs");
                // Creates any missing folders on the way; an existing folder is left as it is.
                folder.mkdirs();
                gifFile = new File(folder, fileName);

                if (!gifFile.exists()) {
                    try {
                        HttpURLConnection connection = (HttpURLConnection) fileUrl.openConnection();
                        connection.setDoInput(true);
                        connection.connect();

                        InputStream input = connection.getInputStream();
                        FileOutputStream output = new FileOutputStream(gifFile);
                        // Copies in 4 KB blocks, checking for cancellation between blocks.
                        byte[] buffer = new byte[4096];
                        int bufferLength;

                        while ((bufferLength = input.read(buffer)) != -1) {
                            if (isCancelled()) {
                                input.close();
                                // On cancel, AsyncTask runs onCancelled instead of onPostExecute,
                                // so this null never reaches msg.equals.
                                return null;
                            }
                            output.write(buffer, 0, bufferLength);
                        }
                        //Close the output stream
                        output.flush();
                        output.close();
                        if(action.equals("save")) {
                            // Only saved GIFs are scanned into the media library; copies fetched
                            // for sharing are not.
                            MediaScannerConnection.scanFile(getActivity(), new String[]{gifFile.getAbsolutePath()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                                @Override
                                public void onScanCompleted(String path, Uri uri) {
                                }
                            });
                        }
                        return "1";
                    } catch (final Exception e) {
                        e.printStackTrace();
                        // A download that broke off leaves no part file, which would read as already saved.
                        gifFile.delete();
                        return "0";

                    }
                } else {
                    if (action.equals("set")) {
                        BitmapFactory.decodeFile(gifFile.getAbsolutePath());
                    }
                    return "2";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return "0";

        }


        protected void onPostExecute(String msg) {
            // A fresh download and a file already on disk are both usable.
            if (msg.equals("1") || msg.equals("2")) {
                switch (action) {
                    case "save":
                        // A file already present posts no download count.
                        if (msg.equals("2"))
                            wallHelper.showSnackbar(rootLayout, getResources().getString(R.string.gif_already_saved));
                        else {
                            // Credits the page recorded when the task was made, so swiping away
                            // during the download still counts the right GIF.
                            if (wallHelper.isNetworkConnected())
                                new DownloadCountTask("wall_download").execute(baseUrl + "api.php?gif_download_id=" + AdConfig.wallList.get(itemPosition).getId(), String.valueOf(itemPosition));

                            wallHelper.showSnackbar(rootLayout, getResources().getString(R.string.gif_saved));
                        }
                        break;

                    default:
                        Intent share = new Intent(Intent.ACTION_SEND);
                        share.setType("image/gif");
                        share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + gifFile.getAbsolutePath()));
                        share.putExtra(Intent.EXTRA_TEXT, getString(R.string.get_more_gif) + "\n" + getString(R.string.app_name) + " - https://play.google.com/store/apps/details?id=" + getActivity().getPackageName());
                        startActivity(Intent.createChooser(share, getResources().getString(R.string.share_wallpaper)));
                        progressDialog.dismiss();
                        break;
                }
            } else {
                wallHelper.showSnackbar(rootLayout,getResources().getString(R.string.please_try_again));
            }

            // Runs on every outcome, so the dialog never outlives the task.
            progressDialog.dismiss();

        }

    }
}
