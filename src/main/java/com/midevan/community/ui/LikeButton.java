/*
 * Shows a heart icon and a like count on a button for a post, a poll or a reply. Each update
 * method loads the heart drawable, tints it red when the item is liked or clears any tint
 * otherwise, sets it as the left compound drawable and formats the count into the liked or like
 * string. The three methods differ only in the model type they read isLike and getLikeCount from.
 */
package com.midevan.community.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Button;

import com.midevan.community.R;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.util.BitmapUtils;

public class LikeButton extends Button {

    public LikeButton(Context context) {
        super(context);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void updateUIForPost(Context context, Post post) {
        Drawable heartDrawable = BitmapUtils.getMutableBitmapDrawable(context, R.drawable.flat_feed_heart_icon);
        if (post.isLike()) {
            // SRC_ATOP paints red only over the heart's opaque pixels, so the icon keeps its
            // shape.
            heartDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        } else {
            // A null filter removes any tint, so the icon draws in its own colours.
            heartDrawable.setColorFilter(null);
        }
        // Puts the icon on the left. Intrinsic bounds make the icon keep its own size.
        this.setCompoundDrawablesWithIntrinsicBounds(heartDrawable, null, null, null);
        // The chosen format string receives the count as its only argument. For example, a liked
        // post with 3 likes fills liked_format with 3.
        this.setText(String.format(context.getString(post.isLike() ? R.string.liked_format : R.string.like_format), post.getLikeCount()));
    }

    public void updateUIForPoll(Context context, Poll poll) {
        Drawable heartDrawable = BitmapUtils.getMutableBitmapDrawable(context, R.drawable.flat_feed_heart_icon);
        // Same tint rule as for posts, reading the poll's like state.
        if (poll.isLike()) {
            heartDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        } else {
            heartDrawable.setColorFilter(null);
        }
        this.setCompoundDrawablesWithIntrinsicBounds(heartDrawable, null, null, null);
        this.setText(String.format(context.getString(poll.isLike() ? R.string.liked_format : R.string.like_format), poll.getLikeCount()));
    }

    public void updateUIForReply(Context context, Reply reply) {
        Drawable heartDrawable = BitmapUtils.getMutableBitmapDrawable(context, R.drawable.flat_feed_heart_icon);
        // Same tint rule as for posts, reading the reply's like state.
        if (reply.isLike()) {
            heartDrawable.setColorFilter(Color.RED, PorterDuff.Mode.SRC_ATOP);
        } else {
            heartDrawable.setColorFilter(null);
        }
        this.setCompoundDrawablesWithIntrinsicBounds(heartDrawable, null, null, null);
        this.setText(String.format(context.getString(reply.isLike() ? R.string.liked_format : R.string.like_format), reply.getLikeCount()));
    }
}
