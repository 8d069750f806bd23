/*
 * Shows one post and its replies in a RecyclerView, with the post in the first row and replies in
 * later rows. getItemViewType picks a post layout for row 0 from the post's runtime class (plain,
 * photo or video) and the reply layout for every later row. onCreateViewHolder inflates the
 * matching card, and onBindViewHolder casts the holder and dispatches to its bindTo. Each holder
 * hooks its header and button views to one shared click listener and tags them with an action
 * constant plus the post, reply or user data, so the listener reads what was tapped from the view
 * tags. The post and the reply list are adapter state replaced through the setters.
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
import android.widget.LinearLayout;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.PostWithRepliesActivity;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.model.VideoPost;
import com.midevan.community.ui.LikeButton;
import com.midevan.community.util.Resources;
import com.midevan.community.util.TimeIntervalUtils;
import com.midevan.community.widget.TTFTextView;
import com.midevan.community.widget.UsernameView;

import java.util.ArrayList;

public class PostWithRepliesRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Log tag, used only when a holder of an unhandled class reaches onBindViewHolder.
     */
    private static final String TAG = "PostWithRepliesRA";

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * getItemId; the audio code shares the video card layout and holder.
     */
    private static final int VIEW_TYPE_POST        = 0;
    private static final int VIEW_TYPE_PHOTO_POST  = 1;
    private static final int VIEW_TYPE_AUDIO_POST  = 2;
    private static final int VIEW_TYPE_VIDEO_POST  = 3;
    private static final int VIEW_TYPE_REPLY       = 4;

    /**
     * Post drawn at position 0; while it is null the adapter reports zero rows.
     */
    private Post post;
    /**
     * Indexed directly by adapter position, so a reply row at position p shows replies.get(p).
     */
    private ArrayList<Reply> replies;
    private Context context;

    /**
     * One listener shared by every holder; it gets clicks from thumbnail, author, like, comment,
     * action and video container views and must read their tags to learn the target.
     */
    private View.OnClickListener onClickListener;


    public PostWithRepliesRecyclerAdapter(Context context, Post post, ArrayList<Reply> replies, View.OnClickListener onClickListener) {
        this.context = context;
        this.post = post;
        this.replies = replies;
        this.onClickListener = onClickListener;
        // With stable ids, RecyclerView matches rows across data changes by getItemId, which here
        // is the post's or reply's hashCode.
        this.setHasStableIds(true);
    }

    /**
     * Only swaps the reference; nothing is notified, so the caller must trigger a RecyclerView
     * notify before the new post is drawn.
     */
    public void setPost(Post post) {
        this.post = post;
    }

    /**
     * Replacing the list also changes getItemCount, and no notify is issued here, so the caller
     * has to signal the change.
     */
    public void setReplies(ArrayList<Reply> replies) {
        this.replies = replies;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Stays null if viewType matches none of the five codes.
        RecyclerView.ViewHolder vh = null;

        switch (viewType) {
            case VIEW_TYPE_POST :
                // create a new view
                CardView cardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.post_detail_card_view, parent, false);

                // create a viewholder for the new view
                vh = new PostDetailViewHolder(cardView, onClickListener);
                break;
            case VIEW_TYPE_PHOTO_POST :
                CardView photoPostCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.photo_post_detail_card_view, parent, false);
                vh = new PhotoPostViewHolder(photoPostCardView, onClickListener);
                break;
            case VIEW_TYPE_VIDEO_POST :
            // Audio falls through to the video branch, so both get the video card and
            // VideoPostViewHolder.
            case VIEW_TYPE_AUDIO_POST :
                CardView videoPostCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.video_post_detail_card_view, parent, false);
                vh = new VideoPostViewHolder(videoPostCardView, onClickListener);
                break;
            case VIEW_TYPE_REPLY :
                CardView replyCardView = (CardView) LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.reply_card_view, parent, false);

                vh = new ReplyViewHolder(replyCardView, onClickListener);
                break;
        }

        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder made by onCreateViewHolder extends the nested ViewHolder, so this cast
        // holds for those rows.
        ViewHolder viewHolder = (ViewHolder) holder;

        if (holder instanceof PostDetailViewHolder) {
            Post post = this.post;

            ((PostDetailViewHolder) viewHolder).bindTo(post, replies, context);
        } else if (holder instanceof PhotoPostViewHolder) {
            // This cast depends on getItemViewType choosing the photo layout only when post is a
            // PhotoPost; the VideoPost cast below depends on the same rule for videos.
            PhotoPost post = (PhotoPost) this.post;

            ((PhotoPostViewHolder) viewHolder).bindTo(post, replies, context);
        } else if (holder instanceof VideoPostViewHolder) {
            VideoPost post = (VideoPost) this.post;

            ((VideoPostViewHolder) viewHolder).bindTo(post, replies, context);
        } else if (holder instanceof ReplyViewHolder) {
            // Reply rows read the list at the raw position with no offset for the post row; with 3
            // replies the count is 3, position 0 is the post, and positions 1 and 2 show
            // replies.get(1) and replies.get(2).
            Reply reply = replies.get(position);
            viewHolder.bindTo(reply, context);
        } else {
            Log.w(TAG, "onBindViewHolder isn't implemented yet for this view type");
        }

    }

    @Override
    public int getItemCount() {
        // Null post gives 0 rows; a post with null or empty replies gives 1 row, the post alone;
        // otherwise the count equals replies.size().
        if (post != null) {
            if (replies != null && replies.size() > 0)
                return replies.size();
            else
                return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Every position other than 0 is a reply row.
        int viewType = VIEW_TYPE_REPLY;

        if (position == 0) {
            // PhotoPost is tested before VideoPost; any other Post class falls to the plain post
            // layout.
            if (post instanceof PhotoPost)
                viewType = VIEW_TYPE_PHOTO_POST;
            else if (post instanceof VideoPost)
                viewType = VIEW_TYPE_VIDEO_POST;
            else
                viewType = VIEW_TYPE_POST;
        }

        return viewType;
    }

    @Override
    public long getItemId(int position) {

        long hashCode = 0;

        // Reuses getItemViewType, so position 0 takes the post's hash and every other position the
        // hash of the reply at that same index; ids are only as distinct as those hashCode values.
        switch (getItemViewType(position)) {
            case VIEW_TYPE_PHOTO_POST : case VIEW_TYPE_VIDEO_POST : case VIEW_TYPE_POST : case VIEW_TYPE_AUDIO_POST :
                hashCode = post.hashCode();
                break;
            case VIEW_TYPE_REPLY :
                Reply reply = replies.get(position);
                hashCode = reply.hashCode();
                break;
            default :
                hashCode = 0;
        }

        return hashCode;
    }

    /**
     * Base holder for all four cards: it finds the header views every layout has and gives the
     * thumbnail and author the shared listener, so each card layout needs user_thumbnail, author
     * and created_at ids for the constructor to run.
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

            userThumbnail = (ImageView) this.cardView.findViewById(R.id.user_thumbnail);
            author = (UsernameView) this.cardView.findViewById(R.id.author);
            createdAt = (TTFTextView) this.cardView.findViewById(R.id.created_at);

            userThumbnail.setOnClickListener(this.onClickListener);
            author.setOnClickListener(this.onClickListener);
        }

        public void bindTo(Object instance, Context context) {
            // Puts the holder on its card under tag_view_holder so code holding only the view can
            // reach the holder; every subclass bindTo calls this first.
            this.cardView.setTag(R.id.tag_view_holder, this);
        }

        /*
         * Configura los campos que son comunes al header, incluyendo respuesta o post
         */
        protected void bindHeader(Context context, Post post) {
            this.author.setUsername(post.getAuthorUsername());
            this.author.setIcons(post.getAuthorIcons());
            // The date is shown as a short difference string built from the creation time and
            // context.
            this.createdAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, post.getCreatedAt()));

            // Loads the author's photo URL into the thumbnail, with the default user photo and
            // width from Resources as the fallback.
            CommonLib.ImageViewUtils.setViewImage(context, userThumbnail, post.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

            // Both clickable header views get the author's id and username, so a tap on either
            // hands the shared listener the user to act on.
            this.author.setTag(R.id.tag_user_id, post.getUserId());
            this.author.setTag(R.id.tag_user_username, post.getAuthorUsername());
            this.userThumbnail.setTag(R.id.tag_user_id, post.getUserId());
            this.userThumbnail.setTag(R.id.tag_user_username, post.getAuthorUsername());
        }

        /**
         * Same header filling as the Post overload, reading the fields from a Reply.
         */
        protected void bindHeader(Context context, Reply reply) {
            this.author.setUsername(reply.getAuthorUsername());
            this.author.setIcons(reply.getAuthorIcons());
            this.createdAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, reply.getCreatedAt()));

            CommonLib.ImageViewUtils.setViewImage(context, userThumbnail, reply.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

            this.author.setTag(R.id.tag_user_id, reply.getUserId());
            this.author.setTag(R.id.tag_user_username, reply.getAuthorUsername());
            this.userThumbnail.setTag(R.id.tag_user_id, reply.getUserId());
            this.userThumbnail.setTag(R.id.tag_user_username, reply.getAuthorUsername());
        }
    }

    /**
     * Holder for a plain post card: header, title, body, separator and the like, comment and more
     * buttons.
     */
    public static class PostDetailViewHolder extends ViewHolder {
        public TTFTextView title;
        public TTFTextView body;
        public LinearLayout postDetailActionsContainer;
        public LikeButton likeButton;
        public Button commentButton;
        public Button actionButton;
        public ImageView postRepliesSeparator;

        public PostDetailViewHolder(CardView cardView, View.OnClickListener onClickListener) {
            super(cardView, onClickListener);

            title = (TTFTextView) this.cardView.findViewById(R.id.title);
            body = (TTFTextView) this.cardView.findViewById(R.id.body);
            postDetailActionsContainer = (LinearLayout) this.cardView.findViewById(R.id.post_detail_actions_container);
            likeButton = (LikeButton) this.cardView.findViewById(R.id.like_button);
            commentButton = (Button) this.cardView.findViewById(R.id.comment_button);
            actionButton = (Button) this.cardView.findViewById(R.id.action_button);
            postRepliesSeparator = (ImageView) this.cardView.findViewById(R.id.post_replies_separator);
        }

        /**
         * Order: holder tag, header, post tag on the card, then content and buttons, each button
         * getting the shared listener and its tags.
         */
        public void bindTo(Post post, ArrayList<Reply> replies, Context context) {
            super.bindTo(post, context);

            super.bindHeader(context, post);

            this.cardView.setTag(R.id.tag_post, post);

            // replies.size() is called directly, so replies must be non-null here; the separator
            // shows only when at least one reply exists.
            postRepliesSeparator.setVisibility(replies.size() > 0 ? View.VISIBLE : View.GONE);

            title.setText(post.getTitle());
            body.setText(post.getBody());

            // LikeButton
            this.likeButton.setOnClickListener(this.onClickListener);
            // Like is tagged with the LIKE action and the post; updateUIForPost then sets its look
            // from that post.
            this.likeButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.LIKE);
            this.likeButton.setTag(R.id.tag_post, post);

            this.likeButton.updateUIForPost(context, post);

            // CommentButton
            this.commentButton.setOnClickListener(this.onClickListener);
            // The comment button carries only the COMMENT action, with no post tag.
            this.commentButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.COMMENT);

            // ActionButton
            this.actionButton.setOnClickListener(this.onClickListener);
            // The more button carries the MORE action and the post it applies to.
            this.actionButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.MORE);
            this.actionButton.setTag(R.id.tag_post, post);
        }
    }

    /**
     * Holder for a photo post card: a post image takes the place of the title, with the same
     * header, body and buttons.
     */
    public static class PhotoPostViewHolder extends ViewHolder {
        public ImageView postPhoto;
        public TTFTextView body;
        public LinearLayout postDetailActionsContainer;
        public LikeButton likeButton;
        public Button commentButton;
        public Button actionButton;
        public ImageView postRepliesSeparator;

        public PhotoPostViewHolder(CardView cardView, View.OnClickListener onClickListener) {
            super(cardView, onClickListener);

            postPhoto = (ImageView) this.cardView.findViewById(R.id.post_photo);
            body = (TTFTextView) this.cardView.findViewById(R.id.body);
            postDetailActionsContainer = (LinearLayout) this.cardView.findViewById(R.id.post_detail_actions_container);
            likeButton = (LikeButton) this.cardView.findViewById(R.id.like_button);
            commentButton = (Button) this.cardView.findViewById(R.id.comment_button);
            actionButton = (Button) this.cardView.findViewById(R.id.action_button);
            postRepliesSeparator = (ImageView) this.cardView.findViewById(R.id.post_replies_separator);
        }

        public void bindTo(PhotoPost photoPost, ArrayList<Reply> replies, Context context) {
            super.bindTo(photoPost, context);

            super.bindHeader(context, photoPost);

            this.cardView.setTag(R.id.tag_post, photoPost);

            postRepliesSeparator.setVisibility(replies.size() > 0 ? View.VISIBLE : View.GONE);

            // Loads the post's photo URL into the large image, using the overload with no default
            // image.
            CommonLib.ImageViewUtils.setViewImage(context, postPhoto, photoPost.getPhotoUrl());
            body.setText(photoPost.getBody());
            // Unlimited lines and no ellipsis are set on each bind so the full body shows whatever
            // line limit the layout sets.
            body.setMaxLines(Integer.MAX_VALUE);
            body.setEllipsize(null);

            // Set visible on each bind so a reused card always shows the action row.
            postDetailActionsContainer.setVisibility(View.VISIBLE);

            // LikeButton
            this.likeButton.setOnClickListener(this.onClickListener);
            this.likeButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.LIKE);
            this.likeButton.setTag(R.id.tag_post, photoPost);

            this.likeButton.updateUIForPost(context, photoPost);

            // CommentButton
            this.commentButton.setOnClickListener(this.onClickListener);
            this.commentButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.COMMENT);

            // ActionButton
            this.actionButton.setOnClickListener(this.onClickListener);
            this.actionButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.MORE);
            this.actionButton.setTag(R.id.tag_post, photoPost);
        }
    }

    /**
     * Holder for a video or audio post card: a thumbnail inside a clickable container, plus the
     * same header, body and buttons.
     */
    public static class VideoPostViewHolder extends ViewHolder {
        public ImageView postPhoto;
        public TTFTextView body;
        public LinearLayout postDetailActionsContainer;
        public LikeButton likeButton;
        public Button commentButton;
        public Button actionButton;
        public ImageView postRepliesSeparator;
        public View postPhotoContainer;

        public VideoPostViewHolder(CardView cardView, View.OnClickListener onClickListener) {
            super(cardView, onClickListener);

            postPhoto = (ImageView) this.cardView.findViewById(R.id.post_photo);
            body = (TTFTextView) this.cardView.findViewById(R.id.body);
            postDetailActionsContainer = (LinearLayout) this.cardView.findViewById(R.id.post_detail_actions_container);
            likeButton = (LikeButton) this.cardView.findViewById(R.id.like_button);
            commentButton = (Button) this.cardView.findViewById(R.id.comment_button);
            actionButton = (Button) this.cardView.findViewById(R.id.action_button);
            postRepliesSeparator = (ImageView) this.cardView.findViewById(R.id.post_replies_separator);
            postPhotoContainer = this.cardView.findViewById(R.id.post_photo_container);
        }

        public void bindTo(VideoPost videoPost, ArrayList<Reply> replies, Context context) {
            super.bindTo(videoPost, context);

            super.bindHeader(context, videoPost);

            this.cardView.setTag(R.id.tag_post, videoPost);

            postRepliesSeparator.setVisibility(replies.size() > 0 ? View.VISIBLE : View.GONE);

            // The thumbnail is loaded from getPhotoUrl, the same way as a photo post.
            CommonLib.ImageViewUtils.setViewImage(context, postPhoto, videoPost.getPhotoUrl());
            body.setText(videoPost.getBody());
            body.setMaxLines(Integer.MAX_VALUE);
            body.setEllipsize(null);

            // Tapping the thumbnail container sends the shared listener the PLAY_VIDEO action with
            // this post.
            postPhotoContainer.setOnClickListener(onClickListener);
            postPhotoContainer.setTag(R.id.tag_post, videoPost);
            postPhotoContainer.setTag(R.id.tag_action, PostWithRepliesActivity.Action.PLAY_VIDEO);

            // Set visible on each bind, as for photo posts.
            postDetailActionsContainer.setVisibility(View.VISIBLE);

            // LikeButton
            this.likeButton.setOnClickListener(this.onClickListener);
            this.likeButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.LIKE);
            this.likeButton.setTag(R.id.tag_post, videoPost);

            // Like state comes from the video post, which is passed as a Post.
            this.likeButton.updateUIForPost(context, videoPost);

            // CommentButton
            this.commentButton.setOnClickListener(this.onClickListener);
            this.commentButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.COMMENT);

            // ActionButton
            this.actionButton.setOnClickListener(this.onClickListener);
            this.actionButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.MORE);
            this.actionButton.setTag(R.id.tag_post, videoPost);
        }
    }

    /**
     * Holder for a reply card: header, body, like and more buttons, with no comment button.
     */
    public static class ReplyViewHolder extends ViewHolder {
        public TTFTextView body;
        public LikeButton likeButton;
        public Button actionButton;

        public ReplyViewHolder(CardView cardView, View.OnClickListener onClickListener) {
            super(cardView, onClickListener);

            body = (TTFTextView) this.cardView.findViewById(R.id.body);
            likeButton = (LikeButton) this.cardView.findViewById(R.id.like_button);
            actionButton = (Button) this.cardView.findViewById(R.id.action_button);
        }

        @Override
        public void bindTo(Object instance, Context context) {
            super.bindTo(instance, context);

            // The cast throws ClassCastException for anything but a Reply.
            Reply reply = (Reply) instance;

            super.bindHeader(context, reply);

            // The reply goes under tag_reply, not tag_post, on the card and both buttons.
            this.cardView.setTag(R.id.tag_reply, reply);

            body.setText(reply.getBody());

            // LikeButton
            this.likeButton.setOnClickListener(this.onClickListener);
            // Post likes and reply likes share the LIKE action but put their object under
            // different tag keys, tag_post or tag_reply.
            this.likeButton.setTag(R.id.tag_reply, reply);
            this.likeButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.LIKE);

            // updateUIForReply sets the button's look from this reply.
            this.likeButton.updateUIForReply(context, reply);

            // ActionButton
            this.actionButton.setOnClickListener(this.onClickListener);
            // The more button carries the MORE action with the reply under tag_reply, matching the
            // like button.
            this.actionButton.setTag(R.id.tag_action, PostWithRepliesActivity.Action.MORE);
            this.actionButton.setTag(R.id.tag_reply, reply);
        }
    }
}
