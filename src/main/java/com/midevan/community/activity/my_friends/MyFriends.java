/*
 * Drives the friends list, either as the whole content of a MyFriendsActivity or inside a
 * MyFriendsFragment, with the friendship list shared through static fields. onCreate sends a
 * signed-out user to sign-in. For a signed-in user it reuses the static list if the same user is
 * still signed in and the list exists; otherwise it fetches that user's friendships in the
 * background. handleReceivedFriendship stores the result and calls initUI, which shows an
 * empty-state view or attaches the inner adapter. The adapter shows each friendship as the other
 * person's user view and marks pending requests, and a click opens that user's profile.
 */
package com.midevan.community.activity.my_friends;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.activity.MyFriendsActivity;
import com.midevan.community.activity.UserInfoActivity;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.model.Friendship;
import com.midevan.community.model.User;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.widget.SliderRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class MyFriends {
    
    private Activity activity;
    /**
     * Null when built with the activity-only constructor; onCreate and initUI use that to tell
     * activity mode from fragment mode.
     */
    private MyFriendsFragment fragment;
    
    // Purposfully static so it's shared across instances of the classes with this variable
    private static List<Friendship> mFriendships;
    /**
     * ID of the user whose friendships are in mFriendships; it starts at 0, so the first onCreate
     * with any other ID always fetches.
     */
    private static int mLoggedInUserId;
    
    /**
     * The list is handed over through the static field rather than the Intent; the new screen uses
     * it only if the signed-in user ID matches mLoggedInUserId, and fetches otherwise.
     */
    public static void callMyFriendsActivity( Activity parentActivity, List<Friendship> aFriendships ) {
        mFriendships = aFriendships;
        Intent activityIntent = new Intent( parentActivity, MyFriendsActivity.class );
        parentActivity.startActivity(activityIntent);
    }
    
    public static void setFriendship( List<Friendship> aFriendships ) {
        mFriendships = aFriendships;
    }

    public MyFriends( MyFriendsActivity activity ) {
        this.activity = activity;
    }
    
    public MyFriends( Activity activity, MyFriendsFragment fragment ) {
        this.activity = activity;
        this.fragment = fragment;
    }

    
    public void onCreate( Bundle savedInstanceState) {

        if( fragment == null ) {
            // In fragment mode the fragment supplies its own layout, so only activity mode sets
            // the content view here.
            ViewUtils.setContentView(activity, R.layout.community_my_friends_activity);
        }
        
        // Requires user to be logged in.
        if( !CommunitySharedPreferences.isLoggedIn(activity) ) {
            SigninActivity.callLoginActivityForResult( activity, activity.getString(R.string.must_be_logged_in_to_view_your_friends), -1); 
            return;
        }
        
        // Integer.parseInt throws NumberFormatException if the stored ID is null or not a decimal
        // integer.
        final int userId = Integer.parseInt( CommunitySharedPreferences.getUserId(activity) );
        
        // For example, if user 7 signs in after user 3, this refetches even though a list for user
        // 3 is still cached.
        if( userId != mLoggedInUserId ) {
            // New user logged in so fetch their friendships.
            mLoggedInUserId = userId;
            requestUserFriendships(activity);
        } else {
            // Same user, so use the cached friendships if there are any.
            if( mFriendships == null) {
                requestUserFriendships(activity);
            } else {
                initUI();
            }
        }
    }
    
    public void setPressedLeftNav() {
        if( SlipConfig.isNavLeft(R.layout.community_my_friends_activity, activity.getIntent()) ) {
            SlipConfig.getNavLeft(activity).setPressedMyFriends(activity);
        }
    }
    
    private void initUI() {
        // Runs only after mFriendships has been assigned, either by onCreate's cache path or by
        // handleReceivedFriendship.
        if( mFriendships.size() == 0 ) {
            // The empty-state view is looked up on the activity, in fragment mode too.
            View noFriendsView = activity.findViewById(R.id.tv_no_friends);
            noFriendsView.setVisibility(View.VISIBLE);
        } else {
            ListView listView;
            if( activity instanceof MyFriendsActivity ) {
                MyFriendsActivity myFriendsActivity = (MyFriendsActivity) activity;
                listView = myFriendsActivity.getListView();
                // A cache color hint of 0 is transparent, so the list background shows through
                // while scrolling.
                listView.setCacheColorHint(0);
                listView.setDividerHeight( 0 ); // Take out the dividers
                listView.setDivider( null ); // Clear out the divider drawable
                // Each adapter gets its own copy, so later changes to the shared list's contents
                // don't change an adapter that is already attached.
                myFriendsActivity.setListAdapter(new MyFriendsListAdapter( mFriendships != null ? new ArrayList<Friendship>(mFriendships) : null ));
            } else {
                listView = fragment.getListView();
                listView.setCacheColorHint(0);
                listView.setDividerHeight( 0 ); // Take out the dividers
                listView.setDivider( null ); // Clear out the divider drawable
                listView.setAdapter(new MyFriendsListAdapter( mFriendships != null ? new ArrayList<Friendship>(mFriendships) : null ));
            }
        }
    }
    

    public void onClickUser( View view ) {
        // Expects the clicked view's tag to hold the User to open.
        User user = (User) view.getTag();
        
        UserInfoActivity.callUserInfoActivity(activity, user.getId(), user.getUsername(), 1 );
    }
    
    
    private void requestUserFriendships( final Activity aContext ) {
        // The user ID is read again here, when the request is made.
        final String userId = CommunitySharedPreferences.getUserId(aContext);
        new ApiAsyncTask( aContext ) {

            @Override
            protected ApiResponse doInBackground(Void... params) {
                return ApiProxy.getFriendships(userId);
            }

            protected void onPostSuccess( Object aObject ) {
                handleReceivedFriendship( aContext, (List<Friendship>) aObject );
            };
            
        }.execute();
    }
    
    protected void handleReceivedFriendship( Activity aContext, List<Friendship> aFriendships ) {
        // In activity mode the slider layout is force-closed before the list is replaced.
        if( activity instanceof MyFriendsActivity ) {
            SliderRelativeLayout.forceClose(activity);
        }
        mFriendships = aFriendships;
        initUI();
    }
    
    /**
     * Every load builds a new adapter; its data never changes after construction, so the data-set
     * observer methods are left empty.
     */
    class MyFriendsListAdapter implements ListAdapter {

        private static final int VIEW_TYPE_USER = 0;
        private List<Friendship> mListAdapterFriendships;

        public MyFriendsListAdapter( List<Friendship> aFriendships ) {
            mListAdapterFriendships = aFriendships;
        }
        
        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int i) {
            return true;
        }

        @Override
        public int getCount() {
            return mListAdapterFriendships.size();
        }

        @Override
        public Object getItem(int i) {
            Friendship friendship = mListAdapterFriendships.get( i );
            // Each Friendship holds two users, and the row shows whichever one is not the
            // signed-in user. With signed-in user 5: if friendId is 5, getUser() is shown (say
            // user 9); otherwise getFriend() is shown. A null getUser() also falls back to
            // getFriend().
            return (mLoggedInUserId == friendship.getFriendId() && friendship.getUser() != null) ? friendship.getUser() : friendship.getFriend();
        }

        @Override
        public long getItemId(int i) {
            User user = (User) getItem(i);
            // hasStableIds returning true depends on these IDs coming from the users shown.
            return user.getId();
        }

        @Override
        public int getItemViewType(int i) {
            return VIEW_TYPE_USER;
        }

        @Override
        public int getViewTypeCount() {
            return 1; // see getItemViewType
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isEmpty() {
            return mListAdapterFriendships.size() == 0;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver dataSetObserver) {
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            User friend = (User) getItem(i);
            Friendship friendship = mListAdapterFriendships.get( i );
            return createUserView( friendship, friend, view, viewGroup );
        }
        
        
        private View createUserView( Friendship friendship, User user, View existingView, ViewGroup viewContainer) {
            
            // A fresh row is inflated on every call; the recycled existingView is never reused.
            View userView = CommonLib.createUserInfoView(activity.getLayoutInflater(), 
                    user, viewContainer, activity, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUser(v);
                }
            });
            
            // A "requested" state shows the pending label; getState() must not be null here.
            if( friendship.getState().equals("requested") ) {
                TextView pending = (TextView) userView.findViewById(R.id.tv_pending);
                pending.setVisibility(View.VISIBLE);
            }
            
            // The whole row is clickable as well as the part handled by the listener passed to
            // createUserInfoView, and both lead to onClickUser.
            userView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onClickUser(v);
                }
            });
            
            return userView;
        }
        
    }
}
