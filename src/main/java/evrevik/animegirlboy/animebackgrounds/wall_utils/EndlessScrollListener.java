package evrevik.animegirlboy.animebackgrounds.wall_utils;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore once each time the grid is scrolled near its end; it waits for the list to
 * grow before it calls again.
 */
public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /** Rows left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 4;
    private GridLayoutManager layoutManager;
    private int currentPage = 1;
    private int previousTotal = 0;
    private boolean waitingForMore = false;

    public EndlessScrollListener(GridLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        if (waitingForMore && totalItemCount > previousTotal) {
            waitingForMore = false;
        }
        previousTotal = totalItemCount;
        if (!waitingForMore && totalItemCount > 0
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            waitingForMore = true;
            currentPage++;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount);
}
