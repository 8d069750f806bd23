/*
 * Drives a paged private-message inbox, shown either in MyMessagesActivity or inside the list of a
 * MyMessagesFragment. requestMyMessageNextPageToServer fetches page mCurrentPageNum + 1 in the
 * background. handleMyMessagesResponseFromServer appends that page to the accumulated
 * mMyMessagesResponse and advances the page counter, and updateUI then installs a fresh
 * MyMessageListAdapter over a copy of it. The inner adapter reads mMyMessagesLoadingInProgress and
 * mCurrentPageNum live from the enclosing instance to choose the trailing row. Opening a row's
 * context menu records mPrivateMessageToDelete, and picking the menu item sends a delete request
 * that removes the message locally on success.
 */
package com.midevan.community.activity.my_messages;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.activity.MessageActivity;
import com.midevan.community.activity.MyMessagesActivity;
import com.midevan.community.activity.UserInfoActivity;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.PrivateMessage;
import com.midevan.community.model.response.MyMessagesResponse;
import com.midevan.community.task.ApiAsyncTask;
import com.midevan.community.util.ApiProxy;
import com.midevan.community.util.InternetUtils;
import com.midevan.community.util.ViewUtils;

import java.util.List;

public class MyMessages implements View.OnClickListener, DialogInterface.OnCancelListener {
    // Intent keys
    public static final String INTENT__SHOW_BACK_BUTTON_IN_ACTION_BAR = "IntentShowBackButtonInActionBar";//NON-NLS
    // Constants
    public static final int INTENT__REQUEST_CODE__MESSAGE_ACTIVITY__MESSAGE_READ_STATUS = 100;
    /**
     * Static, so it holds the last code given to callMyMessagesActivityForResult across all
     * instances; onCreate hands it to the no-internet view.
     */
    private static int sRequestCode;
    private Activity mActivity;
    private MyMessagesFragment mFragment;
    /**
     * Number of pages already merged; 0 until the first non-empty response, and each request asks
     * for this value plus one.
     */
    private int mCurrentPageNum;
    /**
     * Holds the messages of every page loaded so far, and is null before the first response.
     * Adapters receive a new MyMessagesResponse built from it rather than this object itself.
     */
    private MyMessagesResponse mMyMessagesResponse;
    /**
     * True from request start until the response arrives; while set, the adapter shows a loading
     * row instead of load-more.
     */
    private boolean mMyMessagesLoadingInProgress;
    /**
     * Set when a row's context menu opens and read by the delete request and its success handler;
     * it is not cleared afterwards.
     */
    private PrivateMessage mPrivateMessageToDelete;

    /**
     * The code is stored statically before the start so that the no-internet screen can relaunch
     * with the same request code.
     */
    public static void callMyMessagesActivityForResult(Activity parentActivity, int requestCode) {
        sRequestCode = requestCode;
        parentActivity.startActivityForResult(new Intent(parentActivity, MyMessagesActivity.class), requestCode);
    }

    public static void callMyMessagesActivityWithoutLeftNav(Activity parentActivity) {
        Intent intent = new Intent(parentActivity, MyMessagesActivity.class);
        intent.putExtra("NavBaseIntentDoNotShowLeftNav", true);
        parentActivity.startActivity(intent);
    }

    public MyMessages(MyMessagesActivity activity) {
        this.mActivity = activity;
    }

    public MyMessages(Activity activity, MyMessagesFragment fragment) {
        this.mActivity = activity;
        this.mFragment = fragment;
    }

    /**
     * Only prepares the list view; no page request is issued here.
     */
    public void onCreate(Bundle savedInstanceState) {
        if (InternetUtils.isInternetAvailable(mActivity)) {
            // A fragment's host owns the layout, so the activity's content view is replaced only
            // in the standalone case.
            if (null == mFragment) {
                ViewUtils.setContentView(mActivity, R.layout.community_my_messages_activity);
            }
            if (mActivity instanceof MyMessagesActivity) {
                MyMessagesActivity myMessagesActivity = (MyMessagesActivity) mActivity;
                // Remove click-color and divider-colors
                myMessagesActivity.getListView().setCacheColorHint(0);
                myMessagesActivity.getListView().setDividerHeight(0);
                myMessagesActivity.getListView().setDivider(null);

                if (myMessagesActivity.getIntent().getBooleanExtra(INTENT__SHOW_BACK_BUTTON_IN_ACTION_BAR, false)) {
                    myMessagesActivity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                }
            } else {
                ListView listView = mFragment.getListView();
                // Remove click-color and divider-colors
                listView.setCacheColorHint(0);
                listView.setDividerHeight(0);
                listView.setDivider(null);
            }
        } else {
            // Without connectivity the content is replaced by the no-internet view, which is given
            // the activity class and the stored request code.
            ViewUtils.setContentViewNoInternet(mActivity, mActivity.getClass(), sRequestCode);
        }
    }

    @Override
    public void onClick(View view) {
        // The request sets the loading flag before the new adapter is installed, so the rebuilt
        // list shows the loading row where the button was.
        if (view.getId() == R.id.bn_load_more) {
            // load a new page to server
            requestMyMessageNextPageToServer(mActivity);
            // set listAdapter with loading infomation view
            if (mActivity instanceof MyMessagesActivity) {
                ((MyMessagesActivity) mActivity).setListAdapter(
                        new MyMessageListAdapter(new MyMessagesResponse(mMyMessagesResponse)));
            } else {
                mFragment.setListAdapter(
                        new MyMessageListAdapter(new MyMessagesResponse(mMyMessagesResponse)));
            }
        } else if (view.getId() == R.id.iv_thumbnail) {
            Object obj = view.getTag();
            // A thumbnail's tag is the message itself; the sender profile opens only when the
            // sender id is nonzero and the username is present.
            if (null != obj && obj instanceof PrivateMessage) {
                PrivateMessage privateMessage = (PrivateMessage) obj;
                int senderId = privateMessage.getSenderId();
                String senderUsername = privateMessage.getSenderUsername();
                if (senderId != 0 && senderUsername != null) {
                    UserInfoActivity.callUserInfoActivity(mActivity, senderId, senderUsername, 2);
                }
            }
        } else {
            // Any other click is taken to be a message row whose tag is a MyMessageViewHolder; its
            // detail screen starts for result with request code 100.
            CommonLib.MyMessageViewHolder tag = (CommonLib.MyMessageViewHolder) view.getTag();
            // Call MessagesActivity for showing the detail message info of a specific user
            MessageActivity.callMessagesActivityForResult(mActivity,
                    tag.privateMessage, INTENT__REQUEST_CODE__MESSAGE_ACTIVITY__MESSAGE_READ_STATUS);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Only a standalone activity closes on cancel; a fragment's host stays open.
        if (null == mFragment) {
            // Standalone Activity must be finish().
            mActivity.finish();
        }
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.setHeaderTitle(R.string.options);
        // The item id is the row view's id; onContextItemSelected ignores the item and deletes
        // whatever message was recorded below.
        menu.add(0, v.getId(), 0, R.string.delete);

        CommonLib.MyMessageViewHolder tag = (CommonLib.MyMessageViewHolder) v.getTag();
        mPrivateMessageToDelete = tag.privateMessage;
    }

    public boolean onContextItemSelected(MenuItem item) {
        requestDeleteMyMessageToServer(mActivity);
        return true;
    }

    private void updateUI() {
        // A null or empty response keeps the current adapter, so an empty first page leaves the
        // no-messages text as the only content.
        if (mMyMessagesResponse == null || mMyMessagesResponse.getMessages().size() == 0) {
            return;
        }
        if (mActivity instanceof MyMessagesActivity) {
            ((MyMessagesActivity) mActivity).setListAdapter(
                    new MyMessageListAdapter(new MyMessagesResponse(mMyMessagesResponse)));
        } else {
            mFragment.setListAdapter(
                    new MyMessageListAdapter(new MyMessagesResponse(mMyMessagesResponse)));
        }
    }

    // 请求之前设定标志
    public void requestMyMessageNextPageToServer(Context aContext) {
        mMyMessagesLoadingInProgress = true;

        new ApiAsyncTask(aContext) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // mCurrentPageNum is read when the background work runs: after two pages have
                // merged, this asks for page 3.
                return ApiProxy.RESTMessage.getPrivate(mCurrentPageNum + 1);
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleMyMessagesResponseFromServer((MyMessagesResponse) aObject);
            }

            @Override
            protected void onPostExecute(ApiResponse aResponse) {
                super.onPostExecute(aResponse);
                // A failed request leaves the flag set; clear it so load-more is offered again.
                // An HTTP error has replaced the list with the no-internet view.
                if (mMyMessagesLoadingInProgress) {
                    mMyMessagesLoadingInProgress = false;
                    // A null response is treated like a non-HTTP failure and still refreshes the
                    // list so that load-more reappears.
                    if (aResponse == null || !aResponse.isHttpError()) {
                        updateUI();
                    }
                }
            }
        }.execute();
    }

    private void handleMyMessagesResponseFromServer(MyMessagesResponse currentMyMessageResponse) {
        // server return response, loading flag is false
        mMyMessagesLoadingInProgress = false;
        // The first response is adopted as-is; later ones append to its list and replace its page
        // total. For example, 20 stored messages plus 20 from page 2 give 40 rows.
        if (mMyMessagesResponse == null) {
            mMyMessagesResponse = currentMyMessageResponse;
        } else {
            List<PrivateMessage> privateMessageList = mMyMessagesResponse.getMessages();
            List<PrivateMessage> currentPrivateMessageList = currentMyMessageResponse.getMessages();
            mMyMessagesResponse.setNumPages(currentMyMessageResponse.getNumPages());
            for (PrivateMessage pv : currentPrivateMessageList) {
                privateMessageList.add(pv);
            }
        }

        // Only an empty first page shows the no-messages text, and the counter stays at 0, so a
        // later request asks for page 1 again. An empty later page still advances the counter.
        if (mCurrentPageNum == 0 && currentMyMessageResponse.getMessages().size() == 0) {
            showNoMessage(mActivity);
        } else {
            mCurrentPageNum++;
            updateUI();
        }
    }

    private void requestDeleteMyMessageToServer(Context aContext) {
        new ApiAsyncTask(aContext, R.string.deleting) {
            @Override
            protected ApiResponse doInBackground(Void... params) {
                // Deletes the message recorded by the most recent context menu.
                return ApiProxy.RESTMessage.deletePrivate(mPrivateMessageToDelete.getId());
            }

            @Override
            protected void onPostSuccess(Object aObject) {
                handleDeleteMyMessagesResponseFromServer();
            }
        }.execute();
    }

    private void handleDeleteMyMessagesResponseFromServer() {

        if (mPrivateMessageToDelete != null) {
            // List.remove(Object) drops the first element equal to the recorded message under
            // PrivateMessage's equals. This step dereferences mMyMessagesResponse.
            List<PrivateMessage> privateMessagList = mMyMessagesResponse.getMessages();
            privateMessagList.remove(mPrivateMessageToDelete);

            if (mActivity instanceof MyMessagesActivity) {
                ((MyMessagesActivity) mActivity).setListAdapter(
                        new MyMessageListAdapter(new MyMessagesResponse(mMyMessagesResponse)));
            } else {
                mFragment.setListAdapter(
                        new MyMessageListAdapter(new MyMessagesResponse(mMyMessagesResponse)));
            }
        }
    }

    private void showNoMessage(Activity aContext) {
        // The view is looked up on the activity, so tv_no_messages must be in the activity's
        // hierarchy even in fragment mode.
        TextView noMessagView = (TextView) aContext.findViewById(R.id.tv_no_messages);
        noMessagView.setVisibility(View.VISIBLE);
    }

    /**
     * Lists the messages followed by at most one trailing loading or load-more row. Observers are
     * ignored, so changes appear only when a new adapter is installed, which is why every update
     * builds a new instance.
     */
    class MyMessageListAdapter implements ListAdapter {
        private static final int VIEW_TYPE_MESSAGE = 0;
        private static final int VIEW_TYPE_LOAD_MORE_BUTTON = 1;
        private static final int VIEW_TYPE_LOADING_BUTTON = 2;

        private MyMessagesResponse mListAdapterMyMessagesResponse;


        public MyMessageListAdapter(MyMessagesResponse aMyMessagesResponse) {
            this.mListAdapterMyMessagesResponse = aMyMessagesResponse;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver aObserver) {
            // Don't handle dataset
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver aObserver) {
        }

        @Override
        public boolean areAllItemsEnabled() {
            // not all the items in this adapter are enabled.
            return false;
        }

        /**
         * Message rows are always enabled; the trailing row is enabled only while it is load-more.
         */
        @Override
        public boolean isEnabled(int position) {
            // the loading row is not clickable
            return position < mListAdapterMyMessagesResponse.getMessages().size() || !mMyMessagesLoadingInProgress;
        }

        @Override
        public int getCount() {
            int count = 0;
            if (mListAdapterMyMessagesResponse != null) {
                count = mListAdapterMyMessagesResponse.getMessages().size();
                // The trailing row appears only when there are messages and pages remain. With
                // numPages 3 after two loads, 20 messages give 21 rows; after page 3 the count
                // equals the number of messages.
                if (count > 0 && mCurrentPageNum < mListAdapterMyMessagesResponse.getNumPages()) {
                    count++;
                }
            }
            return count;
        }

        @Override
        public Object getItem(int position) {
            // Positions past the messages return a string marker instead of a PrivateMessage.
            return position < mListAdapterMyMessagesResponse.getMessages().size()
                    ? mListAdapterMyMessagesResponse.getMessages().get(position)
                    : mMyMessagesLoadingInProgress ? "Loading" : "LoadMore";
        }

        @Override
        public long getItemId(int position) {
            // The trailing row gets -1 while loading and -2 as load-more, so its id never collides
            // with a message position.
            return position < mListAdapterMyMessagesResponse.getMessages().size()
                    ? position : mMyMessagesLoadingInProgress ? -1 : -2;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The row builders receive MyMessages.this as click listener, so row, thumbnail and
            // load-more clicks all come back to onClick.
            return position < mListAdapterMyMessagesResponse.getMessages().size()
                    ? CommonLib.createMyMessageItemView(mActivity.getLayoutInflater(), mActivity, null, MyMessages.this, convertView, parent,
                    mListAdapterMyMessagesResponse.getMessages().get(position))
                    : mMyMessagesLoadingInProgress
                    ? CommonLib.createLoadingView(mActivity.getLayoutInflater(), convertView, parent)
                    : CommonLib.createLoadMoreView(mActivity.getLayoutInflater(), MyMessages.this, convertView, parent);
        }

        @Override
        public int getItemViewType(int position) {
            return position < mListAdapterMyMessagesResponse.getMessages().size()
                    ? VIEW_TYPE_MESSAGE : mMyMessagesLoadingInProgress
                    ? VIEW_TYPE_LOADING_BUTTON : VIEW_TYPE_LOAD_MORE_BUTTON;
        }

        @Override
        public int getViewTypeCount() {
            // Matches the three VIEW_TYPE constants 0 to 2 returned by getItemViewType.
            return 3;
        }

        @Override
        public boolean isEmpty() {
            return false;
        }
    }
}
