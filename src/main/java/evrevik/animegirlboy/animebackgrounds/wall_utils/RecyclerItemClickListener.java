/*
 * Turns single taps over a RecyclerView's rows into callbacks: each touch event is checked against
 * the row under it, and a gesture detector decides whether the event ends a single tap.
 */
package evrevik.animegirlboy.animebackgrounds.wall_utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports a tapped row's view and adapter position; the touch still goes on to the row.
 */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    private OnItemClickCallback callback;
    private GestureDetector gestureDetector;

    public interface OnItemClickCallback {
        void onItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, OnItemClickCallback callback) {
        this.callback = callback;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true makes onTouchEvent report only the lift of a single tap, so
                // scrolls and long presses give no callback.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent e) {
        View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
        if (child != null && gestureDetector.onTouchEvent(e)) {
            // The position can be RecyclerView.NO_POSITION, -1, when the row has no current
            // adapter position.
            callback.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }
        // Returning false leaves the touch with the RecyclerView and its rows, so scrolling and
        // the row's own click handling still run.
        return false;
    }
}
