/*
 * Lists wallpapers as full-width rows followed by one footer row that holds a progress bar. The
 * footer sits at position items.size() with type 0 against type 1 for rows, and getItemCount
 * counts it. Rows read and write favourites through the database's GIF methods, keep the category
 * label hidden and report image taps by adapter position to the PageSelectListener. The footer
 * bind and hideProgress share footerBar and progressHidden, so the bar is hidden whether the list
 * ends before or after the footer is bound.
 */
package evrevik.animegirlboy.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.listeners.PageSelectListener;
import evrevik.animegirlboy.wallpaper.model.WallItem;
import evrevik.animegirlboy.animebackgrounds.R;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AdConfig;
import evrevik.animegirlboy.animebackgrounds.wall_utils.AppHelper;
import evrevik.animegirlboy.animebackgrounds.wall_utils.FavoritesDatabase;

import com.like.LikeButton;
import com.like.OnLikeListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class MixedWallAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list by reference; rows 0 to size-1 map to it and row size is the footer.
     */
    private ArrayList<WallItem> items;
    private Context context;
    private FavoritesDatabase wallDb;
    private AppHelper messenger;
    private PageSelectListener listener;
    /** The bar of this list's footer as last bound, and whether the list has ended. */
    private ProgressBar footerBar;
    private boolean progressHidden;

    private class WallHolder extends RecyclerView.ViewHolder {
        private RoundedImageView wallImage;
        private TextView categoryLabel;
        private View wallContainer;
        private RelativeLayout rootLayout;
        private LikeButton favButton;

        private WallHolder(View itemView) {
            super(itemView);
            this.wallImage = itemView.findViewById(R.id.iv_wall);
            this.categoryLabel = itemView.findViewById(R.id.tv_wall_cat);
            this.wallContainer = itemView.findViewById(R.id.view_wall);
            this.rootLayout = itemView.findViewById(R.id.rootlayout);
            this.favButton = itemView.findViewById(R.id.button_wall_fav);
        }
    }

    private static class ProgressHolder extends RecyclerView.ViewHolder {
        /**
         * This footer's own bar.
         */
        private ProgressBar progressBar;

        private ProgressHolder(View v) {
            super(v);
            progressBar = v.findViewById(R.id.progressBar);
        }
    }

    public MixedWallAdapter(Context context, ArrayList<WallItem> items, PageSelectListener listener) {
        this.items = items;
        this.context = context;
        this.wallDb = new FavoritesDatabase(context);
        this.messenger = new AppHelper(context);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // Example: with 5 items, positions 0 to 4 are rows of type 1 and position 5 is the footer
        // of type 0.
        return isFooter(position) ? 0 : 1;
    }

    // The extra last row holds the loading progress bar.
    public boolean isFooter(int position) {
        return position == this.items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Any type other than 1, which here means only 0, gets the progress bar layout.
        if (viewType == 1) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_layout_image_wall, parent, false);
            return new WallHolder(view);
        }
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_layout_progressbar, parent, false);
        return new ProgressHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        if (viewHolder instanceof WallHolder) {
            final WallHolder wallHolder = (WallHolder) viewHolder;
            // The like state is re-read on every bind, so a recycled holder shows the current
            // item's state.
            wallHolder.favButton.setLiked(this.wallDb.isFavoriteGif(this.items.get(position).getId()));
            // The label is hidden but keeps its space.
            wallHolder.categoryLabel.setVisibility(View.INVISIBLE);
            // Example: screenWidth 720 and screenHeight 1280 make the container 720 by 384, pinned
            // to the row bottom. The cast drops any fraction.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AdConfig.screenWidth, (int) (AdConfig.screenHeight * 0.3));
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            wallHolder.wallContainer.setLayoutParams(layoutParams);
            RequestCreator creator = Picasso.get().load(this.items.get(position).getThumbUrl());
            creator.placeholder(R.drawable.wall_placeholder_wall);
            creator.into(wallHolder.wallImage);
            // Listeners are replaced on each bind, so a recycled holder acts on its current item.
            // The item is the one at the bound position: the holder's position counts the ad rows.
            wallHolder.favButton.setOnLikeListener(new OnLikeListener() {
                @Override
                public void liked(LikeButton likeButton) {
                    MixedWallAdapter.this.wallDb.addFavoriteGif(MixedWallAdapter.this.items.get(position));
                    MixedWallAdapter.this.messenger.showSnackbar(wallHolder.rootLayout, MixedWallAdapter.this.context.getString(R.string.added_to_fav));
                }

                @Override
                public void unLiked(LikeButton likeButton) {
                    MixedWallAdapter.this.wallDb.removeFavoriteGif(MixedWallAdapter.this.items.get(position).getId());
                    MixedWallAdapter.this.messenger.showSnackbar(wallHolder.rootLayout, MixedWallAdapter.this.context.getString(R.string.removed_from_fav));
                }
            });
            wallHolder.wallImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is taken when tapped, so it follows changes made since the
                    // bind.
                    MixedWallAdapter.this.listener.onPageSelected(viewHolder.getAdapterPosition());
                }
            });
            // Returning here keeps wallpaper rows out of the footer code.
            return;
        }
        // A count of 1 means the list is empty and only the footer exists.
        footerBar = ((ProgressHolder) viewHolder).progressBar;
        // Visibility is only ever set to GONE in this adapter, so a hidden footer bar stays
        // hidden.
        if (getItemCount() == 1 || progressHidden) {
            footerBar.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // One more than the list size for the footer, so an empty list still has 1 row.
        return this.items.size() + 1;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Hides this list's footer bar, also when the footer is bound only later.
     */
    public void hideProgress() {
        // Setting the flag first makes a footer bound later hide during its bind.
        progressHidden = true;
        if (footerBar != null)
            footerBar.setVisibility(View.GONE);
    }
}
