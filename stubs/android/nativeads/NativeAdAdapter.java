// Stand-in for a native-ad adapter library (an ad service, not rebuilt here): it wraps a list
// adapter, passes on its change notices, and puts one empty ad row after every N of its rows.
package nativeads;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Maps the grid's rows onto the wrapped adapter's rows. With interval 3, rows 3, 7, 11 and so on
 * are ad rows, row 4 binds wrapped item 3, and six wrapped items give eight rows. Ad rows get a
 * bare View and are neither bound nor recycled through the wrapped adapter. Any change to the
 * wrapped list refreshes the whole grid.
 */
public class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int AD_ROW = Integer.MAX_VALUE;
    private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
    private final int interval;

    private NativeAdAdapter(Builder builder) {
        adapter = builder.adapter;
        interval = builder.interval;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    private boolean isAdRow(int position) {
        return (position + 1) % (interval + 1) == 0;
    }

    /** The wrapped adapter's position of a row that is not an ad. */
    private int wrappedPosition(int position) {
        return position - (position + 1) / (interval + 1);
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + adapter.getItemCount() / interval;
    }

    @Override
    public int getItemViewType(int position) {
        return isAdRow(position) ? AD_ROW : adapter.getItemViewType(wrappedPosition(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == AD_ROW) {
            return new RecyclerView.ViewHolder(new View(parent.getContext())) {
            };
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!isAdRow(position)) {
            adapter.onBindViewHolder(holder, wrappedPosition(position));
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        if (holder.getItemViewType() != AD_ROW) {
            adapter.onViewRecycled(holder);
        }
    }

    public static class Builder {
        private final RecyclerView.Adapter<RecyclerView.ViewHolder> adapter;
        private int interval;

        private Builder(RecyclerView.Adapter<RecyclerView.ViewHolder> adapter) {
            this.adapter = adapter;
        }

        public static Builder with(String adUnitId, RecyclerView.Adapter<RecyclerView.ViewHolder> adapter, String layout) {
            return new Builder(adapter);
        }

        public Builder adItemInterval(int interval) {
            this.interval = interval;
            return this;
        }

        public NativeAdAdapter build() {
            return new NativeAdAdapter(this);
        }
    }
}
