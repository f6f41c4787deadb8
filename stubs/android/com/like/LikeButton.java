// Stand-in for the like-button library (not served): a star that a tap toggles, telling its
// OnLikeListener; lit when liked, grey when not.
package com.like;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class LikeButton extends ImageView implements View.OnClickListener {
    private boolean liked;
    private OnLikeListener onLikeListener;

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
        setLiked(false);
    }

    public void setLiked(Boolean liked) {
        this.liked = liked;
        setImageResource(liked ? android.R.drawable.btn_star_big_on : android.R.drawable.btn_star_big_off);
    }

    public void setOnLikeListener(OnLikeListener onLikeListener) {
        this.onLikeListener = onLikeListener;
    }

    @Override
    public void onClick(View view) {
        setLiked(!liked);
        if (onLikeListener == null) {
            return;
        }
        if (liked) {
            onLikeListener.liked(this);
        } else {
            onLikeListener.unLiked(this);
        }
    }
}
