/*
 * Shows the logged-in user's friendships as a list of user cards. For each row, getUser picks
 * which side of the friendship to display, and onBindViewHolder fills in the name, icons,
 * member-since date and photo, plus a pending marker while the friendship state is "requested".
 * The displayed User is stored as the card's tag, and the shared click handler reads it back to
 * open that user's info screen. Row ids are the friendship ids.
 */
package com.midevan.community.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.UserInfoActivity;
import com.midevan.community.model.Friendship;
import com.midevan.community.model.User;
import com.midevan.community.util.Resources;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.widget.TTFTextView;
import com.midevan.community.widget.UsernameView;

import java.util.List;

public class MyFriendsRecyclerAdapter extends RecyclerView.Adapter<MyFriendsRecyclerAdapter.ViewHolder> {

    private Context context;
    private List<Friendship> friendships;
    /**
     * Compared with each friendship's friend id to decide whether the row shows the friendship's
     * user or its friend.
     */
    private int loggedInUserId;

    public MyFriendsRecyclerAdapter(Context context, int loggedInUserId, List<Friendship> friendships) {
        this.context = context;
        this.loggedInUserId = loggedInUserId;
        this.friendships = friendships;

        // Stable ids come from getItemId, which returns the friendship id, so each friendship in
        // the list needs a distinct id.
        setHasStableIds(true);
    }

    /**
     * Only swaps the list reference; the caller must trigger a notify call for the rows to redraw.
     */
    public void setFriendships(List<Friendship> mFriendships) {
        friendships = mFriendships;
    }

    public void setLoggedInUserId(int loggedInUserId) {
        this.loggedInUserId = loggedInUserId;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.user_card_view, parent, false);
        ViewHolder vh = new ViewHolder(cardView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        Friendship friendship = friendships.get(i);
        User user = getUser(i);
        // onClickUser reads this tag back, so the click opens whichever user this row currently
        // shows.
        viewHolder.cardView.setTag(user);
        viewHolder.username.setUsername(user.getUsername());
        viewHolder.username.setIcons(user.getIcons());
        // A missing creation date clears the text, so a recycled card does not keep the previous
        // user's date.
        if(user.getCreatedAt() != null) {
            String createdAtStr = SlipDateUtils.mediumDateString(user.getCreatedAt());
            viewHolder.memberSince.setText(context.getString(R.string.member_since) + " " + createdAtStr);
        } else {
            viewHolder.memberSince.setText("");
        }

        // Prefers the thumbnail URL and falls back to the full photo URL; with neither, the
        // default photo resource is shown directly.
        if (user.getUserPhotoThumbnailUrl() != null || user.getUserPhotoUrl() != null) {
            String s = user.getUserPhotoThumbnailUrl() != null ?
                    user.getUserPhotoThumbnailUrl() : user.getUserPhotoUrl();
            CommonLib.ImageViewUtils.setViewImage(context, viewHolder.thumbnail, s,
                    Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
        } else {
            viewHolder.thumbnail.setImageResource(Resources.getDefaultUserPhoto());
        }

        // The state must be non-null here. Any state other than "requested" sets the marker to
        // GONE, which also resets recycled cards.
        if(friendship.getState().equals("requested")) {
            viewHolder.pending.setVisibility(View.VISIBLE);
        } else {
            viewHolder.pending.setVisibility(View.GONE);
        }


        viewHolder.cardView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickUser(v);
            }
        });
    }

    /**
     * The view's tag must be the User set during binding; its id and username are passed on to
     * open the info screen.
     */
    public void onClickUser(View view) {
        User user = (User)view.getTag();
        UserInfoActivity.callUserInfoActivity(context, user.getId(), user.getUsername(), 1);
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows instead of failing.
        return friendships != null ? friendships.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        Friendship friendship = friendships.get(position);
        return friendship.getId();
    }

    /**
     * The user side is shown only when the logged-in user is the friend and the user object is
     * present; otherwise the friend side is shown. For example, with logged-in id 7 and friendId
     * 7, the user is shown if present and the friend if the user is null. With friendId 3, the
     * friend is shown.
     */
    private User getUser(int i){
        Friendship friendship = friendships.get(i);
        return loggedInUserId == friendship.getFriendId() && friendship.getUser() != null
                ? friendship.getUser() : friendship.getFriend();
    }

    /**
     * Looks up the card's child views once per holder, so binding does not repeat findViewById.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public CardView cardView;
        public ImageView thumbnail;
        public TTFTextView pending;
        public UsernameView username;
        public TTFTextView memberSince;

        public ViewHolder(CardView v) {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view);
            thumbnail = (ImageView) v.findViewById(R.id.thumbnail);
            pending = (TTFTextView) v.findViewById(R.id.pending);
            username = (UsernameView) v.findViewById(R.id.username_view);
            memberSince = (TTFTextView) v.findViewById(R.id.member_since);
        }
    }
}
