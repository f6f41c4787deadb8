/*
 * Binds a list of categories into rows showing the name, the count in parentheses and a Picasso
 * thumbnail over a placeholder. When the thumbnail request fails, the error callback starts a
 * second request for the category's fallback URL into the same view and logs the error. getTitle
 * gives callers the id at a position.
 */
package evrevik.animegirlboy.wallpaper.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import evrevik.animegirlboy.wallpaper.model.CategoryInfo;
import evrevik.animegirlboy.animebackgrounds.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {
    /**
     * Held by reference, so the owner's later changes show only after the adapter is notified.
     */
    private ArrayList<CategoryInfo> categories;

    public CategoryAdapter(ArrayList<CategoryInfo> categoryList) {
        this.categories = categoryList;
    }

    private class CategoryHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnail;
        private TextView countView;
        private TextView titleView;

        private CategoryHolder(View itemView) {
            super(itemView);
            this.thumbnail = itemView.findViewById(R.id.iv_cat);
            this.titleView = itemView.findViewById(R.id.tv_cat_title);
            this.countView = itemView.findViewById(R.id.tv_cat_number);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new CategoryHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.wall_layout_categories, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        final CategoryInfo category = categories.get(position);
        CategoryHolder holder = (CategoryHolder) viewHolder;
        holder.titleView.setText(category.getName());
        // Example: a count of 12 is shown as "(12)".
        holder.countView.setText("(" + category.getCount() + ")");
        // Only spaces are escaped: "a b.jpg" becomes "a%20b.jpg", and other characters pass
        // unchanged.
        RequestCreator creator = Picasso.get().load(category.getThumbUrl().replace(" ", "%20"));
        creator.placeholder(R.drawable.wall_placeholder_cat);
        // The fallback image is loaded only when the thumbnail fails.
        creator.into(holder.thumbnail, new Callback() {
            @Override
            public void onSuccess() {
                // The thumbnail that just loaded stays.
            }

            @Override
            public void onError(Exception e) {
                // The fallback gets the same escaping and placeholder but no callback, so a second
                // failure is neither retried nor logged.
                RequestCreator creator = Picasso.get().load(category.getFallbackUrl().replace(" ", "%20"));
                creator.placeholder(R.drawable.wall_placeholder_cat);
                creator.into(holder.thumbnail);
                Log.e("tag", e.toString());
            }
        });
    }

    /**
     * Returns the category's id, which CategoriesFragment looks the tapped category up by.
     */
    public String getTitle(int position) {
        return this.categories.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return this.categories.size();
    }

    @Override
    public long getItemId(int i) {
        // The id is the position itself, so it follows the row, not the category.
        return i;
    }
}
