/*
 * Turns a mixed list of feed objects (posts, photo and video posts, polls, replies, users, plus
 * audio posts and groups) into RecyclerView cards. The adapter finds each item's kind with
 * instanceof checks and maps it to a view type. That type picks which card layout and holder class
 * to inflate, and onBindViewHolder hands the raw object to the holder's bindTo. The shared
 * ViewHolder base finds the common header and last-reply views, and its subclasses fill them.
 * Every card, and the author and thumbnail views that exist, share one click listener; bindTo
 * leaves the bound model and user id and name in view tags so that listener can tell what was
 * clicked.
 */
package com.midevan.community.adapters;

import android.content.Context;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib.ImageViewUtils;
import com.midevan.community.model.AudioPost;
import com.midevan.community.model.Group;
import com.midevan.community.model.PhotoPost;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.Reply;
import com.midevan.community.model.User;
import com.midevan.community.model.VideoPost;
import com.midevan.community.util.Resources;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.TimeIntervalUtils;
import com.midevan.community.widget.TTFTextView;
import com.midevan.community.widget.UsernameView;

import java.util.List;

public class GeneralFeedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{

	/**
	 * Log tag, used only for the warning given when a view type has no binding.
	 */
	private static final String TAG = "GeneralFeedRA";

	/**
	 * View type codes that getItemViewType returns and onCreateViewHolder and getItemId switch on;
	 * each one stands for one model class and one card layout.
	 */
	private static final int VIEW_TYPE_POST = 0;
	private static final int VIEW_TYPE_POLL = 1;
	private static final int VIEW_TYPE_REPLY = 2;
	private static final int VIEW_TYPE_PHOTO_POST = 3;
	private static final int VIEW_TYPE_AUDIO_POST = 4;
	private static final int VIEW_TYPE_VIDEO_POST = 5;
	private static final int VIEW_TYPE_GROUP = 6;
	private static final int VIEW_TYPE_USER = 7;

	/**
	 * The adapter reads this list in place. getItemCount treats null as empty, so the
	 * position-based methods are never asked about a null list.
	 */
	private List<Object> feedItems = null;
	private Context context;
	private OnClickListener onClickListener;

	/**
	 * Turning on stable ids here makes RecyclerView rely on getItemId for the whole life of the
	 * adapter.
	 */
	public GeneralFeedRecyclerAdapter(Context context, List<Object> feedItems, OnClickListener onClickListener)
	{
		this.context = context;
		this.feedItems = feedItems;
		this.onClickListener = onClickListener;
		this.setHasStableIds(true);
	}

	/**
	 * Only swaps the list reference and does not notify the RecyclerView, so the caller must call
	 * a notify method afterwards before the new items are drawn.
	 */
	public void setFeedItems(List<Object> feedItems)
	{
		this.feedItems = feedItems;
	}

	/**
	 * The stable id is the item's hashCode widened to long, so it stays the same only while the
	 * model's hashCode stays the same. Two items with equal hash codes get the same id. An unknown
	 * type gives 0.
	 */
	@Override
	public long getItemId(int position)
	{
		// getItemViewType does the class test and the matching branch does the cast, so the two
		// must stay in step or the cast throws ClassCastException.
		switch (getItemViewType(position))
		{
			case VIEW_TYPE_POST:
				Post post = (Post) feedItems.get(position);
				return post.hashCode();
			case VIEW_TYPE_POLL:
				Poll poll = (Poll) feedItems.get(position);
				return poll.hashCode();
			case VIEW_TYPE_REPLY:
				Reply reply = (Reply) feedItems.get(position);
				return reply.hashCode();
			case VIEW_TYPE_PHOTO_POST:
				PhotoPost photoPost = (PhotoPost) feedItems.get(position);
				return photoPost.hashCode();
			case VIEW_TYPE_AUDIO_POST:
				AudioPost audioPost = (AudioPost) feedItems.get(position);
				return audioPost.hashCode();
			case VIEW_TYPE_VIDEO_POST:
				VideoPost videoPost = (VideoPost) feedItems.get(position);
				return videoPost.hashCode();
			case VIEW_TYPE_GROUP:
				Group group = (Group) feedItems.get(position);
				return group.hashCode();
			case VIEW_TYPE_USER:
				User user = (User) feedItems.get(position);
				return user.hashCode();
			default:
				return 0;
		}
	}

	/**
	 * Each view type inflates its own card layout into parent without attaching it, because
	 * RecyclerView attaches it later. Every holder gets the same click listener. A type outside
	 * the cases, such as the -1 from getItemViewType, matches nothing and leaves the holder null.
	 */
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
	{

		ViewHolder viewHolder = null;

		switch (viewType)
		{
			case VIEW_TYPE_POST:
				{
					// The cast assumes each card layout's root view is a CardView.
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.post_card_view, parent, false);
					viewHolder = new PostViewHolder(card, onClickListener);
					break;
				}
			case VIEW_TYPE_POLL:
				{
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.poll_card_view, parent, false);
					viewHolder = new PollViewHolder(card, onClickListener);
					break;
				}
			case VIEW_TYPE_REPLY:
				{
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.my_reply_card_view, parent, false);
					viewHolder = new ReplyViewHolder(card, onClickListener);
					break;
				}
			case VIEW_TYPE_PHOTO_POST:
				{
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.photo_post_card_view, parent, false);
					viewHolder = new PhotoPostViewHolder(card, onClickListener);
					break;
				}
			case VIEW_TYPE_AUDIO_POST:
				{
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.audio_post_card_view, parent, false);
					viewHolder = new AudioPostViewHolder(card, onClickListener);
					break;
				}
			case VIEW_TYPE_VIDEO_POST:
				{
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.video_post_card_view, parent, false);
					viewHolder = new VideoPostViewHolder(card, onClickListener);
					break;
				}
			case VIEW_TYPE_GROUP:
				{
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.group_card_view, parent, false);
					viewHolder = new GroupViewHolder(card, onClickListener);
					break;
				}
			case VIEW_TYPE_USER:
				{
					CardView card = (CardView) LayoutInflater.from(parent.getContext()).inflate(R.layout.user_card_view, parent, false);
					viewHolder = new UserViewHolder(card, onClickListener);
					break;
				}
		}

		return viewHolder;
	}

	/**
	 * Only the holder kinds listed here are bound. Audio-post and group holders fall through to
	 * the warning, so their base bindTo never runs and their cards get no view-holder tag.
	 */
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
	{

		// This is the inner ViewHolder class, not RecyclerView.ViewHolder. Every holder this
		// adapter creates extends it, so the cast holds.
		ViewHolder holder = (ViewHolder) viewHolder;

		if (holder instanceof PostViewHolder || holder instanceof PhotoPostViewHolder || holder instanceof PollViewHolder
				|| holder instanceof ReplyViewHolder || holder instanceof VideoPostViewHolder || holder instanceof UserViewHolder)
		{
			Object obj = feedItems.get(position);

			holder.bindTo(obj, context);
		} else
		{
			Log.w(TAG, "onBindViewHolder isn't implemented yet for this view type");
		}
	}

	@Override
	public int getItemCount()
	{
		return feedItems != null ? feedItems.size() : 0;
	}

	/**
	 * The more specific post kinds are tested before Post. PhotoPost and VideoPost are bound as
	 * posts through bindHeader and bindLastReply, so a Post test placed first would catch them and
	 * show them on the plain post card. Any object that matches no branch gets -1.
	 */
	@Override
	public int getItemViewType(int position)
	{

		int itemViewType = -1;

		Object feedItem = feedItems.get(position);

		if (feedItem instanceof PhotoPost)
		{
			itemViewType = VIEW_TYPE_PHOTO_POST;
		} else if (feedItem instanceof AudioPost)
		{
			itemViewType = VIEW_TYPE_AUDIO_POST;
		} else if (feedItem instanceof VideoPost)
		{
			itemViewType = VIEW_TYPE_VIDEO_POST;
		} else if (feedItem instanceof Post)
		{
			itemViewType = VIEW_TYPE_POST;
		} else if (feedItem instanceof Poll)
		{
			itemViewType = VIEW_TYPE_POLL;
		} else if (feedItem instanceof Reply)
		{
			itemViewType = VIEW_TYPE_REPLY;
		} else if (feedItem instanceof Group)
		{
			itemViewType = VIEW_TYPE_GROUP;
		} else if (feedItem instanceof User)
		{
			itemViewType = VIEW_TYPE_USER;
		}

		return itemViewType;
	}

	/**
	 * Base holder for every card type. It finds the header views (author thumbnail, name, time)
	 * and the last-reply footer views, and it carries the shared click listener. Subclasses call
	 * bindHeader and bindLastReply from their own bindTo.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		protected CardView cardView;
		protected OnClickListener onClickListener;
		public ImageView userThumbnail;
		public UsernameView author;
		public TTFTextView createdAt;
		public ImageView lastReplyUserThumbnail;
		public TTFTextView lastReplyAuthor;
		public TTFTextView lastReplyBody;
		public TTFTextView lastReplyCreatedAt;
		public TTFTextView lastReplyCommentsCount;
		public TTFTextView lastReplyLikesCount;

		/**
		 * The common path: it asks the base to look up the header and last-reply views.
		 */
		public ViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			this(cardView, onClickListener, true);
		}

		/**
		 * Gives the sub class control over whether to initialize the member variables in base class.
		 * Intended for subclasses that don't need some of the members, such as those related to header and last reply.
		 * 
		 * @param cardView
		 * @param onClickListener
		 * @param initMembers
		 */
		public ViewHolder(CardView cardView, OnClickListener onClickListener, boolean initMembers)
		{
			// The card gets the listener whatever initMembers is, so every card stays clickable.
			super(cardView);

			this.cardView = cardView;
			this.onClickListener = onClickListener;

			// click listener for the card
			this.cardView.setOnClickListener(onClickListener);

			// Any of these lookups can return null when a card layout lacks that id. Only the
			// thumbnail and author are null-checked here. The bind methods use the others
			// directly, so a subclass that calls them needs a layout that has those ids.
			if (initMembers)
			{
				// header
				this.userThumbnail = (ImageView) this.cardView.findViewById(R.id.user_thumbnail);
				this.author = (UsernameView) this.cardView.findViewById(R.id.author);
				this.createdAt = (TTFTextView) this.cardView.findViewById(R.id.created_at);

				// last reply stuff
				this.lastReplyUserThumbnail = (ImageView) this.cardView.findViewById(R.id.last_reply_user_thumbnail);
				this.lastReplyAuthor = (TTFTextView) this.cardView.findViewById(R.id.last_reply_author);
				this.lastReplyBody = (TTFTextView) this.cardView.findViewById(R.id.last_reply_body);
				this.lastReplyCreatedAt = (TTFTextView) this.cardView.findViewById(R.id.last_reply_created_at);
				this.lastReplyCommentsCount = (TTFTextView) this.cardView.findViewById(R.id.last_reply_comments_count);
				this.lastReplyLikesCount = (TTFTextView) this.cardView.findViewById(R.id.last_reply_likes_count);

				// click listeners for the card subviews
				if (this.userThumbnail != null)
				{
					this.userThumbnail.setOnClickListener(onClickListener);
				}

				if (this.author != null)
				{
					this.author.setOnClickListener(onClickListener);
				}
			}

		}

		/**
		 * The base binding only stores the holder itself on the card under tag_view_holder, so
		 * code that has only the card view can get its holder back. Subclasses call super first
		 * and then fill their own views.
		 */
		public void bindTo(Object obj, Context context)
		{
			this.cardView.setTag(R.id.tag_view_holder, ViewHolder.this);
		}

		/**
		 * Fills the header from a post and puts the author's user id and username on both the
		 * author view and the thumbnail. Those two views carry the shared click listener, so a
		 * click on either one can be traced to that user.
		 */
		protected void bindHeader(Context context, Post post)
		{
			this.author.setUsername(post.getAuthorUsername());
			this.author.setIcons(post.getAuthorIcons());
			this.createdAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, post.getCreatedAt()));

			// Overload with a default photo and width, used when the post has no user photo URL.
			ImageViewUtils.setViewImage(context, this.userThumbnail, post.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

			this.author.setTag(R.id.tag_user_id, post.getUserId());
			this.author.setTag(R.id.tag_user_username, post.getAuthorUsername());
			this.userThumbnail.setTag(R.id.tag_user_id, post.getUserId());
			this.userThumbnail.setTag(R.id.tag_user_username, post.getAuthorUsername());
		}

		/**
		 * Same as the post header, except the user id tag comes from getCreatedById, because polls
		 * expose their author's id under that name.
		 */
		protected void bindHeader(Context context, Poll poll)
		{
			this.author.setUsername(poll.getAuthorUsername());
			this.author.setIcons(poll.getAuthorIcons());
			this.createdAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, poll.getCreatedAt()));

			ImageViewUtils.setViewImage(context, this.userThumbnail, poll.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

			this.author.setTag(R.id.tag_user_id, poll.getCreatedById());
			this.author.setTag(R.id.tag_user_username, poll.getAuthorUsername());
			this.userThumbnail.setTag(R.id.tag_user_id, poll.getCreatedById());
			this.userThumbnail.setTag(R.id.tag_user_username, poll.getAuthorUsername());
		}

		/**
		 * Reply form of the header. ReplyViewHolder does not call it; it fills its views itself.
		 */
		protected void bindHeader(Context context, Reply reply)
		{
			this.author.setUsername(reply.getAuthorUsername());
			this.author.setIcons(reply.getAuthorIcons());
			this.createdAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, reply.getCreatedAt()));

			ImageViewUtils.setViewImage(context, this.userThumbnail, reply.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

			this.author.setTag(R.id.tag_user_id, reply.getUserId());
			this.author.setTag(R.id.tag_user_username, reply.getAuthorUsername());
			this.userThumbnail.setTag(R.id.tag_user_id, reply.getUserId());
			this.userThumbnail.setTag(R.id.tag_user_username, reply.getAuthorUsername());
		}

		/**
		 * Chooses the footer text in this order: a closed post shows the closed notice even if it
		 * has replies, then the latest reply if there is one, otherwise the "be the first" prompt.
		 * In the first and last cases the reply author and time are hidden, and the thumbnail gets
		 * a null URL with the default photo.
		 */
		protected void bindLastReply(Context context, Post post)
		{
			if (post.isClosed())
			{
				this.lastReplyAuthor.setVisibility(View.GONE);
				this.lastReplyCreatedAt.setVisibility(View.GONE);
				this.lastReplyBody.setText(R.string.post_is_closed_to_replies);

				ImageViewUtils.setViewImage(context, this.lastReplyUserThumbnail, null, Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
			} else if (post.getLastReply() != null)
			{
				// the card may be recycled from one where these were hidden
				this.lastReplyAuthor.setVisibility(View.VISIBLE);
				this.lastReplyCreatedAt.setVisibility(View.VISIBLE);
				this.lastReplyAuthor.setText(post.getLastReply().getAuthorUsername());
				this.lastReplyBody.setText(post.getLastReply().getBody());
				this.lastReplyCreatedAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, post.getLastReply().getCreatedAt()));

				ImageViewUtils.setViewImage(context, this.lastReplyUserThumbnail, post.getLastReply().getUserPhotoUrl(), Resources.getDefaultUserPhoto(),
						Resources.getDefaultUserPhotoWidth());
			} else
			{
				this.lastReplyAuthor.setVisibility(View.GONE);
				this.lastReplyCreatedAt.setVisibility(View.GONE);
				this.lastReplyBody.setText(R.string.no_replies_be_the_first);

				ImageViewUtils.setViewImage(context, this.lastReplyUserThumbnail, null, Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
			}
			// Shows one fewer than the post's reply count, never going below zero. For example, 5
			// replies show "4" and 0 replies show "0". The poll version below shows the full
			// count.
			this.lastReplyCommentsCount.setText((post.getRepliesCount() > 0 ? (post.getRepliesCount() - 1) : 0) + "");
			this.lastReplyLikesCount.setText(post.getLikeCount() + "");
		}

		/**
		 * Same three-way choice as the post version, using the poll's closed notice.
		 */
		protected void bindLastReply(Context context, Poll poll)
		{
			if (poll.isClosed())
			{
				this.lastReplyAuthor.setVisibility(View.GONE);
				this.lastReplyCreatedAt.setVisibility(View.GONE);
				this.lastReplyBody.setText(R.string.poll_is_closed_to_replies);

				ImageViewUtils.setViewImage(context, this.lastReplyUserThumbnail, null, Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
			} else if (poll.getLastReply() != null)
			{
				// the card may be recycled from one where these were hidden
				this.lastReplyAuthor.setVisibility(View.VISIBLE);
				this.lastReplyCreatedAt.setVisibility(View.VISIBLE);
				this.lastReplyAuthor.setText(poll.getLastReply().getAuthorUsername());
				this.lastReplyBody.setText(poll.getLastReply().getBody());
				this.lastReplyCreatedAt.setText(TimeIntervalUtils.shortDateDifferenceString(context, poll.getLastReply().getCreatedAt()));

				ImageViewUtils.setViewImage(context, this.lastReplyUserThumbnail, poll.getLastReply().getUserPhotoUrl(), Resources.getDefaultUserPhoto(),
						Resources.getDefaultUserPhotoWidth());
			} else
			{
				this.lastReplyAuthor.setVisibility(View.GONE);
				this.lastReplyCreatedAt.setVisibility(View.GONE);
				this.lastReplyBody.setText(R.string.no_replies_be_the_first);

				ImageViewUtils.setViewImage(context, this.lastReplyUserThumbnail, null, Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
			}
			this.lastReplyCommentsCount.setText(poll.getRepliesCount() + "");
			this.lastReplyLikesCount.setText(poll.getLikeCount() + "");
		}
	}

	/**
	 * Plain post card: title and body, then the shared header and last-reply footer.
	 */
	public static class PostViewHolder extends ViewHolder
	{
		public TTFTextView title;
		public TTFTextView body;

		public PostViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			super(cardView, onClickListener);

			this.title = (TTFTextView) this.cardView.findViewById(R.id.title);
			this.body = (TTFTextView) this.cardView.findViewById(R.id.body);
		}

		/**
		 * The post is stored on the card under tag_post, so a click on the card can find which
		 * post it is.
		 */
		@Override
		public void bindTo(Object obj, Context context)
		{

			super.bindTo(obj, context);

			Post post = (Post) obj;

			// add the post to the card in a tag

			this.cardView.setTag(R.id.tag_post, post);

			// set the data

			this.title.setText(post.getTitle());
			this.body.setText(post.getBody());

			// header is bound in baseclass

			bindHeader(context, post);

			// last reply stuff in base class 

			bindLastReply(context, post);

		}
	}

	/**
	 * Poll card: poll name as the title, a vote count, then the shared header and footer.
	 */
	public static class PollViewHolder extends ViewHolder
	{
		public TTFTextView title;
		public TTFTextView pollVotesCount;

		public PollViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			super(cardView, onClickListener);

			this.title = (TTFTextView) this.cardView.findViewById(R.id.title);
			this.pollVotesCount = (TTFTextView) this.cardView.findViewById(R.id.poll_votes_count);

		}

		@Override
		public void bindTo(Object obj, Context context)
		{
			super.bindTo(obj, context);

			Poll poll = (Poll) obj;

			// add the poll to the card in a tag

			this.cardView.setTag(R.id.tag_poll, poll);

			// set the data

			this.title.setText(poll.getName());
			// Concatenating with "" turns the count into a string, so setText shows the number
			// itself rather than treating an int as a string resource id.
			this.pollVotesCount.setText(poll.getVotesCount() + "");

			// header and last stuff is in base class

			bindHeader(context, poll);
			bindLastReply(context, poll);

		}
	}

	/**
	 * Reply card: the reply's author, photo and body, with the post or poll it answers shown above
	 * it. It never binds a last-reply footer.
	 */
	public static class ReplyViewHolder extends ViewHolder
	{
		public TTFTextView title;
		public ImageView replyUserThumbnail;
		public UsernameView replyAuthor;
		public TTFTextView replyBody;

		public ReplyViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			// Passing false skips the base lookups, so the last-reply fields stay null.
			// bindLastReply must never be called on this holder.
			super(cardView, onClickListener, false);

			// the base class skips its view lookups here, so userThumbnail and author
			// are filled from this layout's own ids

			this.title = (TTFTextView) this.cardView.findViewById(R.id.post_title);
			this.userThumbnail = (ImageView) this.cardView.findViewById(R.id.post_user_thumbnail);
			this.author = (UsernameView) this.cardView.findViewById(R.id.post_author);
			this.replyBody = (TTFTextView) this.cardView.findViewById(R.id.reply_body);
			this.replyUserThumbnail = (ImageView) this.cardView.findViewById(R.id.reply_user_thumbnail);
			this.replyAuthor = (UsernameView) this.cardView.findViewById(R.id.reply_author);

			// These listeners are set without null checks, so the reply layout must contain all
			// four of these ids.
			this.userThumbnail.setOnClickListener(onClickListener);
			this.author.setOnClickListener(onClickListener);
			this.replyUserThumbnail.setOnClickListener(onClickListener);
			this.replyAuthor.setOnClickListener(onClickListener);
		}

		@Override
		public void bindTo(Object obj, Context context)
		{

			super.bindTo(obj, context);

			Reply reply = (Reply) obj;

			// add the reply to the card in a tag

			this.cardView.setTag(R.id.tag_reply, reply);

			// set the data

			this.replyAuthor.setUsername(reply.getAuthorUsername());
			this.replyAuthor.setIcons(reply.getAuthorIcons());

			ImageViewUtils.setViewImage(context, this.replyUserThumbnail, reply.getUserPhotoUrl(), Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());

			this.replyAuthor.setTag(R.id.tag_user_id, reply.getUserId());
			this.replyAuthor.setTag(R.id.tag_user_username, reply.getAuthorUsername());
			this.replyUserThumbnail.setTag(R.id.tag_user_id, reply.getUserId());
			this.replyUserThumbnail.setTag(R.id.tag_user_username, reply.getAuthorUsername());

			// reply body

			this.replyBody.setText(reply.getBody());

			// the post/poll that was replied to 

			if (reply.getReplyToPost() != null)
			{

				// A replied-to post is checked before a poll, and only one of the two is shown.
				// The target also goes on the card under tag_post or tag_poll, so a click can open
				// it.
				this.cardView.setTag(R.id.tag_post, reply.getReplyToPost());

				this.author.setUsername(reply.getReplyToPost().getAuthorUsername());
				this.author.setIcons(reply.getReplyToPost().getAuthorIcons());

				ImageViewUtils.setViewImage(context, this.userThumbnail, reply.getReplyToPost().getUserPhotoUrl(), Resources.getDefaultUserPhoto(),
						Resources.getDefaultUserPhotoWidth());

				this.author.setTag(R.id.tag_user_id, reply.getReplyToPost().getUserId());
				this.author.setTag(R.id.tag_user_username, reply.getReplyToPost().getAuthorUsername());
				this.userThumbnail.setTag(R.id.tag_user_id, reply.getReplyToPost().getUserId());
				this.userThumbnail.setTag(R.id.tag_user_username, reply.getReplyToPost().getAuthorUsername());

				if (reply.getReplyToPost() instanceof PhotoPost)
				{
					// todo add the photo thumbnail

					this.title.setText(reply.getReplyToPost().getBody());

				} else
				{
					this.title.setText(reply.getReplyToPost().getTitle());
				}

			} else if (reply.getReplyToPoll() != null)
			{

				this.cardView.setTag(R.id.tag_poll, reply.getReplyToPoll());

				this.author.setUsername(reply.getReplyToPoll().getAuthorUsername());
				this.author.setIcons(reply.getReplyToPoll().getAuthorIcons());

				ImageViewUtils.setViewImage(context, this.userThumbnail, reply.getReplyToPoll().getUserPhotoUrl(), Resources.getDefaultUserPhoto(),
						Resources.getDefaultUserPhotoWidth());

				// As in the poll header, the poll author's id comes from getCreatedById.
				this.author.setTag(R.id.tag_user_id, reply.getReplyToPoll().getCreatedById());
				this.author.setTag(R.id.tag_user_username, reply.getReplyToPoll().getAuthorUsername());
				this.userThumbnail.setTag(R.id.tag_user_id, reply.getReplyToPoll().getCreatedById());
				this.userThumbnail.setTag(R.id.tag_user_username, reply.getReplyToPoll().getAuthorUsername());

				this.title.setText(reply.getReplyToPoll().getName());
			}
		}
	}

	/**
	 * Photo card: the photo, body text as the title, and a header styled to sit over the image,
	 * with the usual header and footer binding.
	 */
	public static class PhotoPostViewHolder extends ViewHolder
	{
		public LinearLayout header;
		public ImageView postPhoto;
		public TTFTextView title;

		public PhotoPostViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			super(cardView, onClickListener);

			this.header = (LinearLayout) this.cardView.findViewById(R.id.feed_item_header);
			this.postPhoto = (ImageView) this.cardView.findViewById(R.id.post_photo);
			this.title = (TTFTextView) this.cardView.findViewById(R.id.title);

		}

		@Override
		public void bindTo(Object obj, Context context)
		{
			super.bindTo(obj, context);

			PhotoPost photoPost = (PhotoPost) obj;

			// add the post to the card in a tag

			this.cardView.setTag(R.id.tag_post, photoPost);

			// set the data

			this.title.setText(photoPost.getBody());

			// This setViewImage overload takes no default photo or width.
			ImageViewUtils.setViewImage(context, this.postPhoto, photoPost.getPhotoUrl());

			// The shadow background and label colour make the header readable over the photo. They
			// are set on every bind, so a recycled card always ends up with them.
			this.header.setBackgroundResource(R.drawable.feed_photo_post_top_shadow);

			this.author.setTextColor(context.getResources().getColor(R.color.slip_feed_item_username_for_photo_post_label));
			this.createdAt.setTextColor(context.getResources().getColor(R.color.slip_feed_item_username_for_photo_post_label));

			// header and last stuff is in base class

			bindHeader(context, photoPost);
			bindLastReply(context, photoPost);

		}
	}

	/**
	 * Only looks up the base views. onBindViewHolder never binds this type, so its cards stay
	 * unfilled.
	 */
	public static class AudioPostViewHolder extends ViewHolder
	{
		public AudioPostViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			super(cardView, onClickListener);
		}
	}

	/**
	 * Video card: laid out like the photo card, but shows the video's thumbnail URL in the photo
	 * view.
	 */
	public static class VideoPostViewHolder extends ViewHolder
	{
		public LinearLayout header;
		public ImageView postPhoto;
		public TTFTextView title;

		public VideoPostViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			super(cardView, onClickListener);

			this.header = (LinearLayout) this.cardView.findViewById(R.id.feed_item_header);
			this.postPhoto = (ImageView) this.cardView.findViewById(R.id.post_photo);
			this.title = (TTFTextView) this.cardView.findViewById(R.id.title);
		}

		@Override
		public void bindTo(Object obj, Context context)
		{
			super.bindTo(obj, context);

			VideoPost videoPost = (VideoPost) obj;

			// add the post to the card in a tag

			this.cardView.setTag(R.id.tag_post, videoPost);

			// set the data

			this.title.setText(videoPost.getBody());

			ImageViewUtils.setViewImage(context, this.postPhoto, videoPost.getThumbUrl());

			// Uses the same top-shadow drawable and label colour as the photo card.
			this.header.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.feed_photo_post_top_shadow));

			this.author.setTextColor(context.getResources().getColor(R.color.slip_feed_item_username_for_photo_post_label));
			this.createdAt.setTextColor(context.getResources().getColor(R.color.slip_feed_item_username_for_photo_post_label));

			// header and last stuff is in base class

			bindHeader(context, videoPost);
			bindLastReply(context, videoPost);
		}
	}

	/**
	 * Like the audio holder, only the base lookups run. This type is never bound.
	 */
	public static class GroupViewHolder extends ViewHolder
	{
		public GroupViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			super(cardView, onClickListener);
		}

	}

	/**
	 * User card: photo, username with icons, and a "member since" date. It reuses only the card
	 * and click setup from the base.
	 */
	public static class UserViewHolder extends ViewHolder
	{
		public ImageView thumbnail;
		public TTFTextView pending;
		public UsernameView username;
		//TODO: should this be centered? 
		public TTFTextView memberSince;

		public UserViewHolder(CardView cardView, OnClickListener onClickListener)
		{
			super(cardView, onClickListener);

			// cardView is replaced by the view with id card_view inside the inflated layout. The
			// click listener from the base constructor stays on the root, while the tag set in
			// bindTo goes on this inner view.
			this.cardView = (CardView) cardView.findViewById(R.id.card_view);
			this.thumbnail = (ImageView) cardView.findViewById(R.id.thumbnail);
			this.pending = (TTFTextView) cardView.findViewById(R.id.pending);
			this.username = (UsernameView) cardView.findViewById(R.id.username_view);
			this.memberSince = (TTFTextView) cardView.findViewById(R.id.member_since);

			// TODO add the cardlistview logic for onclicks

		}

		/**
		 * super.bindTo is not called, so this card has no view-holder tag. The user is stored
		 * under the plain view tag, not a keyed one.
		 */
		@Override
		public void bindTo(Object obj, Context context)
		{

			User user = (User) obj;

			// add the user to the card in a tag

			this.cardView.setTag(user);

			// set the data

			ImageViewUtils.setViewImage(context, this.thumbnail, user.getUserPhotoThumbnailUrl(), Resources.getDefaultUserPhoto(),
					Resources.getDefaultUserPhotoWidth());

			this.username.setUsername(user.getUsername());
			this.username.setIcons(user.getIcons());

			// Pending is always hidden on this card.
			this.pending.setVisibility(View.GONE);

			// TODO move the logic for generating hte date string to the user view class itself

			if (user.getCreatedAt() != null)
			{
				String createdAtStr = SlipDateUtils.mediumDateString(user.getCreatedAt());
				this.memberSince.setText(context.getString(R.string.member_since) + " " + createdAtStr);
			} else
			{
				this.memberSince.setText("");
			}

			// Loads the photo again, this time preferring the thumbnail URL and otherwise using
			// the full photo URL. For example, with no thumbnail and a full URL present, the full
			// photo replaces what the first call showed. With neither URL, the first call's result
			// stays.
			if (user.getUserPhotoThumbnailUrl() != null || user.getUserPhotoUrl() != null)
			{
				String photoUrl = user.getUserPhotoThumbnailUrl() != null ? user.getUserPhotoThumbnailUrl() : user.getUserPhotoUrl();
				ImageViewUtils.setViewImage(context, this.thumbnail, photoUrl, Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
			}
		}
	}
}
