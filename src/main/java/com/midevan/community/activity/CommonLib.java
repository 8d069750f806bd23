/*
 * Builds and fills the community list rows (private messages, group cards, user info) plus shared
 * loading and load-more rows, and loads remote images into views. Row builders reuse a passed-in
 * view when one is given and keep a holder or model object in the view's tag so click handlers can
 * find the data. Every image goes through ImageViewUtils.setViewImage, which uses one lazily
 * created Universal Image Loader with a disc cache, or shows a default resource when the URL is
 * blank or a placeholder path. The nested Queue can hold image requests while paused and replays
 * them in order on resume. It also has an error dialog for failed API responses and a
 * like/helpful/supportive toggle for polls.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.Group;
import com.midevan.community.model.Poll;
import com.midevan.community.model.Post;
import com.midevan.community.model.PrivateMessage;
import com.midevan.community.model.User;
import com.midevan.community.os.Log;
import com.midevan.community.util.Resources;
import com.midevan.community.util.SlipDateUtils;
import com.midevan.community.util.TimeIntervalUtils;
import com.midevan.community.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CommonLib {

    /**
     * Public message codes in pairs, a plain one and a cached one, for thumbnail, author
     * thumbnail, photo and badge images, numbered 1000 to 1007.
     */
    public static final int HANDLER_WHAT_MSG_THUMBNAIL_IMAGE = 1000;
    public static final int HANDLER_WHAT_MSG_CACHED_THUMBNAIL_IMAGE = 1001;
    public static final int HANDLER_WHAT_MSG_AUTHOR_THUMBNAIL_IMAGE = 1002;
    public static final int HANDLER_WHAT_MSG_CACHED_AUTHOR_THUMBNAIL_IMAGE = 1003;
    public static final int HANDLER_WHAT_MSG_PHOTO_IMAGE = 1004;
    public static final int HANDLER_WHAT_MSG_CACHED_PHOTO_IMAGE = 1005;
    public static final int HANDLER_WHAT_MSG_BADGE_IMAGE = 1006;
    public static final int HANDLER_WHAT_MSG_CACHED_BADGE_IMAGE = 1007;

    public static View createLoadingView(LayoutInflater layoutInflater, View vLoadingView,
            ViewGroup parent) {
        // reuse loading view if we can
        if (vLoadingView == null) {
            vLoadingView = layoutInflater.inflate(
                    R.layout.community_loading_item, parent, false);
        }
        return vLoadingView;
    }
    
    /**
     * The click listener is wired to the button only when the row is inflated, so a reused row
     * keeps the listener it was given the first time.
     */
    public static View createLoadMoreView(LayoutInflater layoutInflater,
            OnClickListener clickListener, View vLoadMoreView, ViewGroup parent) {
        // reuse load more view if we can
        if (vLoadMoreView == null) {
            vLoadMoreView = layoutInflater.inflate(
                    R.layout.community_load_more_item, parent, false);
            Button bnLoadMore = (Button)vLoadMoreView.findViewById(R.id.bn_load_more);
            bnLoadMore.setOnClickListener(clickListener);
        }
        
        return vLoadMoreView;
    }

    /**
     * On a fresh inflate this builds a holder, wires the row and its thumbnail to the click
     * listener and registers the row for the activity's context menu. A reused row skips all of
     * that and takes its holder from the view tag, so the same listener and menu stay attached.
     */
    @SuppressWarnings("deprecation")
	public static View createMyMessageItemView(LayoutInflater layoutInflater,
            Activity activity,
            Handler asyncTaskEventHandler, OnClickListener clickListener, View vMyMessageView,
            ViewGroup parent, PrivateMessage privateMessage) {
        MyMessageViewHolder myMessageHolder = null;
        if (vMyMessageView == null) {
            vMyMessageView = layoutInflater.inflate(
                    R.layout.community_my_messages_item, parent, false);
            myMessageHolder = new MyMessageViewHolder();
            myMessageHolder.tvMessageTitle = (TextView)vMyMessageView.findViewById(R.id.tv_message_title);    
            myMessageHolder.tvFrom = (TextView)vMyMessageView.findViewById(R.id.tv_from);
            myMessageHolder.tvReceivedOn = (TextView)vMyMessageView.findViewById(R.id.tv_received_on);
            myMessageHolder.ivThumbnailImage = (ImageView)vMyMessageView.findViewById(R.id.iv_thumbnail);
        	vMyMessageView.setOnClickListener(clickListener);
        	myMessageHolder.ivThumbnailImage.setOnClickListener(clickListener);
        	activity.registerForContextMenu(vMyMessageView);
        }else{
    		myMessageHolder = (MyMessageViewHolder)vMyMessageView.getTag();
        }

        myMessageHolder.privateMessage = privateMessage;
        // Tagging the thumbnail with the message lets a click on the image find its message
        // without walking up to the row's holder.
        myMessageHolder.ivThumbnailImage.setTag(privateMessage);

    	// Update views from message data
		myMessageHolder.tvMessageTitle.setText(privateMessage.getSubject());
		// Unread messages get a bold title and read ones a normal title; both branches set it so a
		// reused row does not keep the previous message's style.
		if(privateMessage.hasBeenRead()){
			myMessageHolder.tvMessageTitle.setTypeface(null, Typeface.NORMAL);
		}else{
			myMessageHolder.tvMessageTitle.setTypeface(null, Typeface.BOLD);
		}
		myMessageHolder.tvFrom.setText(privateMessage.getSenderUsername());
		if (privateMessage.getCreatedAt() != null) {
			myMessageHolder.tvReceivedOn.setText(String.format(activity.getString(R.string.received_format),
					TimeIntervalUtils
					.shortDateDifferenceString(activity, privateMessage
							.getCreatedAt())));
		}

		vMyMessageView.setTag(myMessageHolder);

        // The sender photo loads with the default user photo shown while it loads, or shown in
        // place of it when the URL is blank.
        ImageViewUtils.setViewImage(activity, 
        		(ImageView)vMyMessageView.findViewById(R.id.iv_thumbnail), 
        		privateMessage.getSenderPhotoUrl(),
        		Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
    
        return vMyMessageView;
    }
    
    /**
     * Kept in the row's tag so a reused row finds its views and the message it currently shows.
     */
    public static class MyMessageViewHolder {
        
        public TextView tvMessageTitle;
        public TextView tvFrom;
        public TextView tvReceivedOn;
        public ImageView ivThumbnailImage;
        public PrivateMessage privateMessage;
    }

    /**
     * Layout selectors for group rows: FLAT_RECT picks the flat layout, and RECT or any other
     * value picks the rect layout.
     */
    public static final int FEEDITEM_CONTAINER_TYPE_RECT = 2;
    public static final int FEEDITEM_CONTAINER_TYPE_FLAT_RECT = 3;

    /**
     * Passes no view to reuse, so this always inflates a new row.
     */
    public static View createGroupFeedItemView(LayoutInflater layoutInflater,
            Group group,
            ViewGroup viewContainer, Context context, Handler asyncTaskEventHandler,
            OnClickListener clickListener, int feedItemContainerType) {
        return createGroupFeedItemView(layoutInflater, group, viewContainer, 
                context, clickListener, feedItemContainerType, null);
    }
    
    /**
     * Reuses convertView only if it is a ViewGroup, and then reads its holder from the tag. If
     * that tag holds no holder, a new one is built from the reused view. The click listener is set
     * only on a freshly inflated row.
     */
    @SuppressWarnings("deprecation")
	public static View createGroupFeedItemView(LayoutInflater layoutInflater,
            Group group,
            ViewGroup viewContainer, Context context, OnClickListener clickListener,
            int feedItemContainerType, View convertView) {

        GroupFeedViewHolder viewHolder = null;
        
        ViewGroup vgGroupInfoContainer = null;
        if (convertView != null && convertView instanceof ViewGroup) {
            vgGroupInfoContainer = (ViewGroup)convertView;
            viewHolder = (GroupFeedViewHolder)vgGroupInfoContainer.getTag();
        } else {
            if (feedItemContainerType == FEEDITEM_CONTAINER_TYPE_FLAT_RECT) {
                vgGroupInfoContainer = (ViewGroup)layoutInflater.inflate(
                        R.layout.community_group_feed_item_flat_rect,
                        viewContainer, false);
            } else {
                vgGroupInfoContainer = (ViewGroup)layoutInflater.inflate(
                        R.layout.community_group_feed_item_rect,
                        viewContainer, false);
            }
            vgGroupInfoContainer.setOnClickListener(clickListener);
        }
        
        if (viewHolder == null) {
            viewHolder = new GroupFeedViewHolder();
            viewHolder.tvGroupName = (TextView)vgGroupInfoContainer.findViewById(R.id.tv_group_name);
            viewHolder.tvPostCount = (TextView)vgGroupInfoContainer.findViewById(R.id.tv_group_post_count);
            viewHolder.tvMemberCount = (TextView)vgGroupInfoContainer.findViewById(R.id.tv_group_member_count);
            viewHolder.tvGroupType = (TextView)vgGroupInfoContainer.findViewById(R.id.tv_group_type);
        }
        // now populate the view
        viewHolder.group = group;
        viewHolder.tvGroupName.setText(group.getName());
        // Appending "" turns the count into a String, because setText with an int would treat the
        // number as a string resource id.
        viewHolder.tvPostCount.setText(group.getPostsCount() + "");
        viewHolder.tvMemberCount.setText(group.getMembershipsCount() + "");
        // membership type: 2 = secret, 1 = private, otherwise public
        if (group.getMembershipType() == 2) {
            viewHolder.tvGroupType.setText(R.string.secret);
        } else if (group.getMembershipType() == 1) {
            viewHolder.tvGroupType.setText(R.string.grouptype_private);
        } else {
            viewHolder.tvGroupType.setText(R.string.grouptype_public);
        }
        // Kept in the tag so the click listener can reach the group through getGroup and a later
        // call can reuse the holder.
        vgGroupInfoContainer.setTag(viewHolder);

        ImageViewUtils.setViewImage(context, 
                (ImageView)vgGroupInfoContainer.findViewById(R.id.iv_thumbnail), 
                group.getGroupPhotoThumbnailUrl(),
                R.drawable.iv_community_group_photo_default, 666);

        return vgGroupInfoContainer;
    }
    
    /**
     * The row is inflated against viewContainer without being attached, so it has to be added here
     * explicitly.
     */
    public static void addGroupFeedItemView(LayoutInflater layoutInflater,
            Group group, ViewGroup viewContainer, Context context,
            Handler asyncTaskEventHandler, OnClickListener clickListener,
            int feedItemContainerType) {
        
        View vgGroupInfoContainer = createGroupFeedItemView(layoutInflater, group, 
                viewContainer, context, asyncTaskEventHandler, clickListener, 
                feedItemContainerType);
        viewContainer.addView(vgGroupInfoContainer);
    }
    
    /**
     * Fields are package-private, so code outside this package reads the bound group only through
     * getGroup.
     */
    public static class GroupFeedViewHolder {
        TextView tvGroupName;
        TextView tvPostCount;
        TextView tvMemberCount;
        TextView tvGroupType;
        Group group;
        public Group getGroup() {
            return group;
        }
    }

    /**
     * Returns null for a null user. The user object goes in the tag so the click listener can tell
     * which user was tapped.
     */
    @SuppressWarnings("deprecation")
	public static View createUserInfoView(LayoutInflater layoutInflater,
            User user, ViewGroup viewContainer, Context context,
            OnClickListener clickListener) {

        ViewGroup vgUserInfoContainer = null;
        if (user != null) {
            vgUserInfoContainer = (ViewGroup)layoutInflater.inflate(
                    R.layout.community_user_info_item, viewContainer, false);
            vgUserInfoContainer.setTag(user);
            TextView tvUserName = (TextView)vgUserInfoContainer.findViewById(R.id.tv_name);
            tvUserName.setText(user.getUsername());
            if (user.getCreatedAt() != null) {
                TextView tvMemberSince = (TextView)vgUserInfoContainer.findViewById(R.id.tv_member_since);
                String createdAtStr = SlipDateUtils.mediumDateString(user.getCreatedAt());
                tvMemberSince.setText(context.getString(R.string.member_since) + " "+ createdAtStr);
            }
            // The thumbnail URL is preferred over the full photo URL. When both are null no image
            // call is made, so the view keeps whatever the layout gives it.
            if (user.getUserPhotoThumbnailUrl() != null || user.getUserPhotoUrl() != null) {
                ImageViewUtils.setViewImage(context, 
                        (ImageView)vgUserInfoContainer.findViewById(R.id.iv_thumbnail), 
                        user.getUserPhotoThumbnailUrl() != null ? user.getUserPhotoThumbnailUrl() : user.getUserPhotoUrl(),
                        Resources.getDefaultUserPhoto(), Resources.getDefaultUserPhotoWidth());
            }
            vgUserInfoContainer.setOnClickListener(clickListener);
        }
        return vgUserInfoContainer;
        
    }

    public static void addUserInfoView(LayoutInflater layoutInflater,
            User user, ViewGroup viewContainer, Context context,
            Handler asyncTaskEventHandler, OnClickListener clickListener) {

        if (user != null) {
            // Nothing is added for a null user, so no spacer appears either.
            View vgUserInfoContainer = 
                    createUserInfoView(layoutInflater, user, viewContainer, 
                            context, clickListener);
            viewContainer.addView(vgUserInfoContainer);
            
            // Add a small gap below the user info
            View view = new View(context);
            // The gap height of 20 is in pixels, because LayoutParams takes raw pixel sizes and
            // not density-independent units.
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    20));
            viewContainer.addView(view);
        }
    }

    
    public static class ImageViewUtils {

    	/**
    	 * While paused, image requests are stored in one static list shared by all callers, then
    	 * applied in arrival order on resume. Because sQueueEnabled is a constant true, only
    	 * sQueuePaused decides whether a call is queued or applied at once.
    	 */
    	public static class Queue {

    		private static final String TAG = Queue.class.getSimpleName();
    		private static final boolean sQueueEnabled = true;
    		private static final boolean useWeakRef = false;
    		
		    private interface QueueEntry {
		    	void resume() throws Exception ;
		    } 

		    /**
		     * Queued request to put a drawable on an image view. A null drawable clears the view
		     * when replayed.
		     */
		    static class EntryDrawable implements QueueEntry {

			    public static EntryDrawable  create(ImageView aImageView, Drawable aDrawable) {
	    			return new EntryDrawable(aImageView, aDrawable);
	    		}
			    public EntryDrawable(ImageView aImageView, Drawable aDrawable) {
	    			Log.w(TAG, "EntryDrawable: " + aImageView + " " + aDrawable);
		    		mDrawable = aDrawable;
		    		mImageView = aImageView;
		    	}

			    @Override
				public void resume() throws Exception {
					if (mDrawable == null) {
						mImageView.setImageDrawable(null);
					} else {
		    			Log.e(TAG, "resume: " + mImageView + " " + mDrawable);
		    			mImageView.setImageDrawable(mDrawable);
					}
				}

		    	public Drawable mDrawable;
		    	public ImageView mImageView;
		    	public WeakReference<Drawable> weakDrawable;
		    	public WeakReference<ImageView> weakImageView;
		    	public String debugDrawable;
		    	public String debugImageView;
		    } 

		    /**
		     * Queued request to load a URL into an image view when the queue is resumed.
		     */
		    static class EntryImageView implements QueueEntry {
		    	
			    public static EntryImageView  create(Context aContext, ImageView aImageView, String aUrlStr) {
	    			return new  EntryImageView(aContext, aImageView, aUrlStr);
	    		}
			    public EntryImageView(Context aContext, ImageView aImageView, String aUrlStr) {
	    			Log.e(TAG, "EntryImageView: " + aImageView + " " + aUrlStr);
			    	mUrlString = aUrlStr;
			    	mContext = aContext;
			    	mImageView = aImageView;
			    }

			    @Override
				public void resume() throws Exception {
	    			Log.e(TAG, "resume: " + mImageView + " " + mUrlString);
	    			// Calls the outer ImageViewUtils method directly. Going through
	    			// Queue.setViewImage here would put the entry back in the queue, because the
	    			// paused flag is still set while resume loops.
	    			ImageViewUtils.setViewImage(mContext, mImageView, mUrlString);
			    }

			    public String mUrlString;
		    	public Context mContext;
		    	public ImageView mImageView;
		    	public WeakReference<Context> weakContext;
		    	public WeakReference<ImageView> weakImageView;
		    	public String debugContext;
		    	public String debugImageView;
		    } 

		    private static ArrayList<QueueEntry> sQueue = new ArrayList<QueueEntry>();
		    private static boolean sQueuePaused = false;

	    	/**
	    	 * The class name is written out on the pass-through call so it reaches the loader
	    	 * method and not this same three-argument method again.
	    	 */
	    	public static void setViewImage(Context context, ImageView view,
		            String urlStr) {

    			if(sQueueEnabled && sQueuePaused){
    				Log.e(TAG, "paused. Url queued: " + urlStr);
    				sQueue.add(EntryImageView.create(context, view, urlStr));
    			}else{
    				Log.w(TAG, "pass thru: " + urlStr);
    	    		ImageViewUtils.setViewImage(context, view, urlStr);
    			}
	    	}
    		public static void setImageDrawable(Context context, ImageView view,
		            Drawable imageDrawable) {

    			if(sQueueEnabled && sQueuePaused){
    				Log.e(TAG, "paused. Drawable queued: " + imageDrawable);
    				sQueue.add(EntryDrawable.create(view, imageDrawable));
    			}else{
    				Log.e(TAG, "pass thru: " + imageDrawable);
    				view.setImageDrawable(imageDrawable);
    			}
	    	}

    		/**
    		 * Entries already in the queue are left in place and only reported in the log; they
    		 * are replayed with the next resume.
    		 */
    		public static void pause(){
    			Log.e(TAG, "paused:");
    			sQueuePaused = true;
    			if(sQueue.size() > 0){
    				Log.e(TAG, "ERROR: paused queue is not empty " + sQueue.size());
    			}
    		}
    		
    		/**
    		 * An exception from one entry is logged and the loop goes on, so one bad view does not
    		 * stop the rest. Each entry runs once, and clear() then drops them all and unpauses.
    		 */
    		public static void resume(){
    			
    			Log.e(TAG, "resume:");

    			for(int i = 0; i < sQueue.size(); i++){
    				try {
    					QueueEntry queueEntry = sQueue.get(i);
    					queueEntry.resume();
					} catch (Exception e) {
						Log.e(TAG, "resume error: " + e);
					}
    			}

    			clear();
    		}

    		/**
    		 * References to views, drawables and contexts are nulled before the list is emptied,
    		 * so an entry still held elsewhere does not keep them alive. It also resets the paused
    		 * flag, so clear() alone unpauses the queue.
    		 */
    		public static void clear(){
    			Log.e(TAG, "Clear");

    			for(int i = 0; i < sQueue.size(); i++){
    				QueueEntry queueEntry = sQueue.get(i);
    				if(queueEntry instanceof EntryDrawable ){
    					EntryDrawable entryDrawable = (EntryDrawable)queueEntry;
    					entryDrawable.mDrawable = null;
    					entryDrawable.mImageView = null;
    				}
    				if(queueEntry instanceof EntryImageView ){
    					EntryImageView entryImageView = (EntryImageView)queueEntry;
    					entryImageView.mContext = null;
    					entryImageView.mImageView = null;
    				}
    			}
    			sQueue.clear();
    			sQueuePaused = false;
    		}

    	}
    	
        private static ImageLoader sImageLoader;

        /**
         * Creates and configures the shared loader on the first call only, using that first
         * context. Later calls return the same instance with its settings unchanged.
         */
        public static ImageLoader getImageLoader(Context context) {
            if (sImageLoader == null) {
                sImageLoader = ImageLoader.getInstance();
                ImageLoaderConfiguration imageLoaderConfiguration = 
                        new ImageLoaderConfiguration.Builder(context)
                        .discCacheSize(50 * 1024 * 1024) // Cache Size = 50 MiB
                        .discCacheFileCount(5000)
                        .build();
                sImageLoader.init(imageLoaderConfiguration);
            }
            return sImageLoader;
        }

        public static void setViewImage(Context context, ImageView view, String urlStr) {
        	setViewImage(context, view, urlStr, 0, false, 0);
        }

        public static void setViewImage(Context context, ImageView view, String urlStr, int maxWidth) {
        	setViewImage(context, view, urlStr, 0, false, maxWidth);
        }
        
        public static void setViewImage(Context context, ImageView view, String urlStr, int defaultResource, int maxWidth) {
        	setViewImage(context, view, urlStr, defaultResource, false, maxWidth);
        }

        /**
         * A null, blank, "default" or "/photos/thumb/missing.png" URL shows defaultResource right
         * away, as the background when setBackgroundImage is true and as the image otherwise. Any
         * other URL loads through the shared loader. It caches on disc only, shows defaultResource
         * while loading, and resets the view first, so a reused view does not briefly show its
         * previous image.
         */
        public static void setViewImage(Context context, ImageView imageView, String urlStr, 
                int defaultResource, boolean setBackgroundImage, int maxWidth) {

            if (urlStr != null && urlStr.trim().length() > 0 && !urlStr.equals("default")
                    && !urlStr.equals("/photos/thumb/missing.png")) {

            	DisplayImageOptions options = 
                        new DisplayImageOptions.Builder()
                    	.cacheInMemory(false)
                        .cacheOnDisc(true)
                        .showImageOnLoading(defaultResource)
                        .resetViewBeforeLoading(true)
                        .build();

                getImageLoader(context).displayImage(urlStr, imageView, options);
                
            } else {
                if (setBackgroundImage) {
                    imageView.setBackgroundResource(defaultResource);
                } else {
                    imageView.setImageResource(defaultResource);
                }
            }
        }

        public enum ViewImageType {
            THUMBNAIL,
            AUTHOR_THUMBNAIL,
            BADGE,
            PHOTO
        }
    }

    /**
     * The OK button has no listener, so tapping it only dismisses the dialog.
     */
    public static void showRESTStatusErrorDialog(Context ctx, ApiResponse status) {
        Utils.getAlertDialogBuilder(ctx)
            .setTitle(R.string.error)
            .setMessage(status.getErrorMessage())
            .setPositiveButton(R.string.ok, null)
            .create()
            .show();
    }

	/**
	 * Flips the chosen flag and moves its count by one in the same direction. For example, isLike
	 * false with likeCount 4 becomes true with 5, and a second call brings it back to false with
	 * 4. The counts are changed only locally on the Poll object.
	 */
	public static void updatePollObject(Post.Toggle type, Poll data) {
		switch (type) {
			case LIKE:
				if(data.isLike()){
					data.setIsLike(false);
					data.setLikeCount(data.getLikeCount()-1);
				}else{
					data.setIsLike(true);
					data.setLikeCount(data.getLikeCount()+1);
				}
				break;
				
			case HELPFUL:
				if(data.isHelpful()){
					data.setIsHelpful(false);
					data.setHelpfulCount(data.getHelpfulCount()-1);
				}else{
					data.setIsHelpful(true);
					data.setHelpfulCount(data.getHelpfulCount()+1);
				}
				break;
				
			case SUPPORTIVE:
				if(data.isSupportive()){
					data.setIsSupportive(false);
					data.setSupportiveCount(data.getSupportiveCount()-1);
				}else{
					data.setIsSupportive(true);
					data.setSupportiveCount(data.getSupportiveCount()+1);
				}
				break;
		}
	}

}
