/*
 * Lists wallpapers as full-width rows with no footer, so every position is an item and every view
 * type is 1. Each bind reads the like state through the database's GIF favourite methods, hides
 * the category label, sizes the bottom container from the screen size and loads the thumbnail with
 * Picasso. Like and unlike look the item up at the holder's current adapter position, write
 * through the same GIF methods and show a snackbar. A tap on the image sends that position to the
 * PageSelectListener.
 */
package evrevik.animegirlboy.wallpaper.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ImageWallAdapter extends RecyclerView.Adapter {
    /**
     * The caller's list, read by reference; positions map straight to it.
     */
    private ArrayList<WallItem> items;
    private Context context;
    private FavoritesDatabase wallDb;
    private AppHelper messenger;
    private PageSelectListener listener;

    private class ImageWallHolder extends RecyclerView.ViewHolder {
        private RoundedImageView wallImage;
        private TextView categoryLabel;
        private View wallContainer;
        private RelativeLayout rootLayout;
        private LikeButton favButton;

        private ImageWallHolder(View view) {
            super(view);
            this.wallImage = view.findViewById(R.id.iv_wall);
            this.categoryLabel = view.findViewById(R.id.tv_wall_cat);
            this.wallContainer = view.findViewById(R.id.view_wall);
            this.rootLayout = view.findViewById(R.id.rootlayout);
            this.favButton = view.findViewById(R.id.button_wall_fav);
        }
    }

    public ImageWallAdapter(Context context, ArrayList<WallItem> items, PageSelectListener listener) {
        this.items = items;
        this.context = context;
        this.wallDb = new FavoritesDatabase(context);
        this.messenger = new AppHelper(context);
        this.listener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // One type for every row, so onCreateViewHolder ignores viewType.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ImageWallHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_layout_image_wall, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, int position) {
        final ImageWallHolder wallHolder = (ImageWallHolder) viewHolder;
        // Reads the same GIF favourite methods the like listener writes, so the button shows what
        // an earlier like saved.
        wallHolder.favButton.setLiked(this.wallDb.isFavoriteGif(this.items.get(position).getId()));
        // The category text is set but hidden, and the label keeps its space.
        wallHolder.categoryLabel.setVisibility(View.INVISIBLE);
        wallHolder.categoryLabel.setText(this.items.get(position).getCategoryName());
        // Example: screenHeight 2000 gives a container 600 high and screenWidth wide, aligned to
        // the row's bottom.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(AdConfig.screenWidth, (int) (AdConfig.screenHeight * 0.3));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        wallHolder.wallContainer.setLayoutParams(layoutParams);
        RequestCreator creator = Picasso.get().load(this.items.get(position).getThumbUrl());
        creator.placeholder(R.drawable.wall_placeholder_wall);
        creator.into(wallHolder.wallImage);
        wallHolder.favButton.setOnLikeListener(new OnLikeListener() {
            @Override
            public void liked(LikeButton likeButton) {
                // The item is looked up at tap time, not bind time, so it stays right if rows
                // moved since the bind.
                ImageWallAdapter.this.wallDb.addFavoriteGif(ImageWallAdapter.this.items.get(viewHolder.getAdapterPosition()));
                ImageWallAdapter.this.messenger.showSnackbar(wallHolder.rootLayout, ImageWallAdapter.this.context.getString(R.string.added_to_fav));
            }

            @Override
            public void unLiked(LikeButton likeButton) {
                ImageWallAdapter.this.wallDb.removeFavoriteGif(ImageWallAdapter.this.items.get(viewHolder.getAdapterPosition()).getId());
                ImageWallAdapter.this.messenger.showSnackbar(wallHolder.rootLayout, ImageWallAdapter.this.context.getString(R.string.removed_from_fav));
            }
        });
        wallHolder.wallImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ImageWallAdapter.this.listener.onPageSelected(viewHolder.getAdapterPosition());
            }
        });
    }

    @Override
    public int getItemCount() {
        // There is no footer row, unlike the footer adapters, so an empty list shows no rows at
        // all.
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself.
        return i;
    }
}
