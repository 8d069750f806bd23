/*
 * Shows a poll detail screen as one list. Position 0 is the poll card, and positions 1 to n are
 * the replies, read at index position-1. Every clickable view reports to one shared listener from
 * the constructor. Each view is tagged with an ACTION_* string and with the poll or reply it
 * belongs to, so the listener can tell what was clicked. The isShowingResults flag switches the
 * poll card between voting and results. Switching redraws only position 0, and that rebind builds
 * a fresh nested PollOptionsRecyclerAdapter in the new mode.
 */
package com.midevan.community.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.PollDetailsActivity;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Reply;
import com.midevan.community.ui.LikeButton;
import com.midevan.community.ui.PollOptionsLinearLayoutManager;
import com.midevan.community.util.Resources;
import com.midevan.community.util.TimeIntervalUtils;
import com.midevan.community.widget.TTFTextView;
import com.midevan.community.widget.UsernameView;

import java.util.ArrayList;

public class PollDetailsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final String TAG = "PollDetailsRA";

    private static final int VIEW_TYPE_POLL = 0;
    private static final int VIEW_TYPE_REPLY = 1;

    /**
     * Stored under R.id.tag_action on buttons so the shared listener can tell which control fired.
     */
    public static String ACTION_VOTE = "vote";
    public static String ACTION_LIKE = "like";
    public static String ACTION_ACTION = "action";
    public static String ACTION_RESULTS = "results";

    private PollDetailsActivity activity;
    private Poll poll;
    private ArrayList<Reply> replies;
    private View.OnClickListener onClickListener;
    /**
     * Starts false, so the poll first opens in voting mode.
     */
    private boolean isShowingResults;

    public PollDetailsRecyclerAdapter(PollDetailsActivity activity, Poll poll, ArrayList<Reply> replies,
                                      View.OnClickListener onClickListener) {

        this.activity = activity;
        this.poll = poll;
        this.replies = replies;
        this.onClickListener = onClickListener;
        this.isShowingResults = false;

        // Ids are hashCodes of the poll and reply objects, so they stay stable only while those
        // hash values do.
        setHasStableIds(true);
    }

    /**
     * Neither setPoll nor setReplies notifies the list; callers must refresh it themselves.
     */
    public void setPoll(Poll poll) {
        this.poll = poll;
    }

    /**
     * Only position 0 changes because the mode affects just the poll card, which is always first.
     */
    public void switchToResults() {
        isShowingResults = true;
        // Redraw only the poll to show results
        notifyItemChanged(0);
    }

    public void switchToVoting() {
        isShowingResults = false;
        notifyItemChanged(0);
    }

    public boolean isShowingResults() {
        return isShowingResults;
    }

    public void setReplies(ArrayList<Reply> replies) { this.replies = replies; }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewHolder holder;

        // The view type comes from getItemViewType: 0 for the first row and 1 for every row after
        // it.
        switch (viewType) {
            case VIEW_TYPE_POLL:
                // Create a new view
                CardView pollCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.poll_detail_card_view, parent, false);
                holder = new PollViewHolder(pollCardView, onClickListener);
                break;
            case VIEW_TYPE_REPLY:
                // Create a new view
                CardView replyCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.reply_card_view, parent, false);
                holder = new ReplyViewHolder(replyCardView, onClickListener);
                break;
            // getItemViewType returns only the two types above, so this adapter never takes this
            // branch.
            default:
                holder = null;
                break;
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        // Both holder kinds extend the nested ViewHolder, so the cast holds for every holder this
        // adapter creates.
        ViewHolder holder = (ViewHolder) h;

        if (holder instanceof PollViewHolder) {
            ((PollViewHolder) holder).bindTo(poll, replies, activity, isShowingResults);
        } else if (holder instanceof ReplyViewHolder) {
            // Reply rows are offset by the poll card; position 1 binds replies.get(0).
            holder.bindTo(replies.get(position-1), activity);
        } else {
            Log.w(TAG, "onBindViewHolder isn't implemented yet for this view type");
        }
    }

    @Override
    public int getItemCount() {
        // With no poll the list is empty even if replies exist. With a poll and 3 replies there
        // are 4 rows. Replies must be non-null once a poll is set.
        return poll != null ? replies.size()+1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Every position after 0 is treated as a reply.
        return position > 0 ? VIEW_TYPE_REPLY : VIEW_TYPE_POLL;
    }

    @Override
    public long getItemId(int position) {
        long hash;
        switch (getItemViewType(position)) {
            case VIEW_TYPE_POLL:
                // Reply ids are looked up at position-1, matching the offset used when binding.
                hash = poll.hashCode();
                break;
            case VIEW_TYPE_REPLY:
                hash = replies.get(position-1).hashCode();
                break;
            default:
                hash = 0;
                break;
        }

        return hash;
    }

    /**
     * Binds the poll card: question, header, vote, results, like and action buttons, and the
     * nested list of options.
     */
    public static class PollViewHolder extends ViewHolder {
        public TTFTextView question;
        public RecyclerView optionsRecyclerView;
        public LikeButton likeButton;
        public Button actionButton;
        public Button resultsButton;

        private Button voteButton;
        private View pollRepliesSeparator;
        private PollOptionsRecyclerAdapter adapter;
        /**
         * The options adapter and layout manager are rebuilt on every bind rather than kept from
         * construction.
         */
        private PollOptionsLinearLayoutManager layoutManager;

        public PollViewHolder(CardView cardView, View.OnClickListener onClickListener) {
            super(cardView, onClickListener);
            // Poll question
            question = (TTFTextView) this.cardView.findViewById(R.id.question);

            // Poll options
            optionsRecyclerView  = (RecyclerView) this.cardView.findViewById(R.id.replies_recycler_view);
            // Not fixed size, because the nested options list changes height between vote rows and
            // result rows.
            optionsRecyclerView.setHasFixedSize(false);

            // Vote button
            voteButton = (Button) this.cardView.findViewById(R.id.vote_button);

            // Like button
            likeButton = (LikeButton) this.cardView.findViewById(R.id.like_button);

            // Action Button
            actionButton = (Button) this.cardView.findViewById(R.id.action_button);

            // Results button
            resultsButton = (Button) this.cardView.findViewById(R.id.results_button);

            // Separator
            pollRepliesSeparator = this.cardView.findViewById(R.id.poll_replies_separator);

        }

        /**
         * The base bindTo runs first so the card is tagged with this holder before anything else
         * is set.
         */
        public void bindTo(Object obj, ArrayList<Reply> replies, PollDetailsActivity activity, boolean isShowingResults) {
            Poll poll = (Poll) obj;
            super.bindTo(poll, activity);

            // Poll header info
            super.bindHeader(activity, poll);

            // Set poll as a tag so it can be looked up later
            cardView.setTag(R.id.tag_poll, poll);

            // Display poll question
            question.setText(poll.getName());

            // Toggles the display of the poll and replies separator
            pollRepliesSeparator.setVisibility((replies.size() > 0) ? View.VISIBLE : View.GONE);

            // Vote button
            voteButton.setTag(R.id.tag_action, ACTION_VOTE);
            // With no selected option the button reads "vote"; once an option is chosen it reads
            // "change vote".
            voteButton.setText(poll.getSelectedOption() == null ?
                    activity.getString(R.string.vote) : activity.getString(R.string.change_vote));
            voteButton.setOnClickListener(onClickListener);
            // Voting mode shows the vote and results buttons; results mode hides both. The action
            // and like buttons stay visible in either mode.
            voteButton.setVisibility(isShowingResults ? View.GONE : View.VISIBLE);

            // Action button
            actionButton.setTag(R.id.tag_action, ACTION_ACTION);
            actionButton.setTag(R.id.tag_poll, poll);
            actionButton.setOnClickListener(onClickListener);

            // Results button
            resultsButton.setTag(R.id.tag_action, ACTION_RESULTS);
            resultsButton.setOnClickListener(onClickListener);
            resultsButton.setVisibility(isShowingResults ? View.GONE : View.VISIBLE);

            // Like button
            likeButton.setTag(R.id.tag_action, ACTION_LIKE);
            likeButton.setTag(R.id.tag_poll, poll);
            likeButton.setOnClickListener(onClickListener);
            // The application context is used here, while the other poll views use the activity.
            likeButton.updateUIForPoll(activity.getApplicationContext(), poll);

            // Poll options
            layoutManager = new PollOptionsLinearLayoutManager(activity);
            // A new options adapter is created with the current isShowingResults, because that
            // adapter reads the mode only in its constructor.
            optionsRecyclerView.setLayoutManager(layoutManager);
            adapter = new PollOptionsRecyclerAdapter(poll, activity, onClickListener, isShowingResults);
            optionsRecyclerView.setAdapter(adapter);
            optionsRecyclerView.setVisibility(View.VISIBLE);

        }

    }

    /**
     * Binds a reply card: header, body, and like and action buttons tagged with the reply.
     */
    public static class ReplyViewHolder extends ViewHolder {
        public TTFTextView body;
        public LikeButton likeButton;
        public Button actionButton;

        public ReplyViewHolder(CardView cardView, View.OnClickListener onClickListener) {
            super(cardView, onClickListener);

            // Reply body
            body = (TTFTextView) cardView.findViewById(R.id.body);

            // Like button
            likeButton = (LikeButton) cardView.findViewById(R.id.like_button);

            // Action button
            actionButton = (Button) cardView.findViewById(R.id.action_button);
        }

        @Override
        public void bindTo(Object obj, Context context) {
            // Calls the base bindTo first so the card carries this holder as a tag.
            super.bindTo(obj, context);
            Reply reply = (Reply) obj;

            // Set the reply to a tag for the item view to be able to look it up later
            cardView.setTag(R.id.tag_reply, reply);

            // Set the header info
            super.bindHeader(context, reply);

            // Display reply body
            body.setText(reply.getBody());

            // Like button
            likeButton.setOnClickListener(onClickListener);
            // Reply buttons carry tag_reply instead of tag_poll, which lets the shared listener
            // tell reply actions from poll actions.
            likeButton.setTag(R.id.tag_reply, reply);
            likeButton.setTag(R.id.tag_action, ACTION_LIKE);
            likeButton.updateUIForReply(context, reply);

            // Action button
            actionButton.setOnClickListener(onClickListener);
            actionButton.setTag(R.id.tag_action, ACTION_ACTION);
            actionButton.setTag(R.id.tag_reply, reply);
        }
    }


    /**
     * Holds the header views both card layouts share. Both the poll and reply layouts must contain
     * user_thumbnail, author and created_at.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected CardView cardView;
        protected View.OnClickListener onClickListener;

        public ImageView userThumbnail;
        public UsernameView author;
        public TTFTextView createdAt;

        public ViewHolder(CardView cardView, View.OnClickListener onClickListener) {
            super(cardView);
            this.cardView = cardView;
            this.onClickListener = onClickListener;

            // User thumbnail
            userThumbnail = (ImageView) this.cardView.findViewById(R.id.user_thumbnail);

            // User name of author
            author = (UsernameView) this.cardView.findViewById(R.id.author);

            // Date of creation
            createdAt = (TTFTextView) this.cardView.findViewById(R.id.created_at);

            // Listener for thumbnail clicks
            userThumbnail.setOnClickListener(this.onClickListener);

            // Listener for username clicks
            author.setOnClickListener(this.onClickListener);
        }

        /**
         * Tags the card with its holder so the listener can reach the holder from a clicked card.
         */
        public void bindTo(Object obj, Context context) {
            cardView.setTag(R.id.tag_view_holder, this);
        }

        /**
         * The poll overload tags the author views with the creator id (getCreatedById); the reply
         * overload uses getUserId.
         */
        protected void bindHeader(Context context, Poll poll) {
            // Poll header info
            author.setUsername(poll.getAuthorUsername());
            author.setIcons(poll.getAuthorIcons());
            createdAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, poll.getCreatedAt()));
            // Passes the default photo resource and width along with the poll author's photo URL.
            CommonLib.ImageViewUtils.setViewImage(context, userThumbnail,
                    poll.getUserPhotoUrl(),
                    Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

            // Set user id information for handling username clicks
            author.setTag(R.id.tag_user_id, poll.getCreatedById());
            author.setTag(R.id.tag_user_username, poll.getAuthorUsername());

            // Set user id information for handling thumbnail clicks
            userThumbnail.setTag(R.id.tag_user_id, poll.getCreatedById());
            userThumbnail.setTag(R.id.tag_user_username, poll.getAuthorUsername());
        }

        protected void bindHeader(Context context, Reply reply){
            // Reply header info
            author.setUsername(reply.getAuthorUsername());
            author.setIcons(reply.getAuthorIcons());
            // The date is shown as a short difference string built from the reply's creation time.
            createdAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, reply.getCreatedAt()));
            CommonLib.ImageViewUtils.setViewImage(context, userThumbnail,
                    reply.getUserPhotoUrl(),
                    Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

            // Set user id information for handling username clicks
            author.setTag(R.id.tag_user_id, reply.getUserId());
            author.setTag(R.id.tag_user_username, reply.getAuthorUsername());

            // Set user id information for handling thumbnail clicks
            userThumbnail.setTag(R.id.tag_user_id, reply.getUserId());
            userThumbnail.setTag(R.id.tag_user_username, reply.getAuthorUsername());
        }
    }
}
