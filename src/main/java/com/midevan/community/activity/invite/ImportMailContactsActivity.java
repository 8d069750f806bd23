/*
 * Collects an email address and password, sends them to the server through
 * GenericRESTStatusAsyncTask to fetch that account's contacts, and passes a non-empty list to
 * InviterUserListActivity with the entity id and invite type it was started with. Callers start it
 * with callImportMailContactsActivityForResult, whose request code also becomes the mail type that
 * picks the title text. The task reports back through a Handler built in the constructor, which
 * stores the ApiResponse and then handles it. The progress dialog opened when the request starts
 * is dismissed in that handling.
 */
package com.midevan.community.activity.invite;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.activity.BaseActivity;
import com.midevan.community.activity.CommonLib;
import com.midevan.community.model.ApiResponse;
import com.midevan.community.model.response.MyContactsResponse;
import com.midevan.community.task.GenericRESTStatusAsyncTask;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class ImportMailContactsActivity extends BaseActivity
    implements android.content.DialogInterface.OnCancelListener, View.OnClickListener {

    // ===========================================================
    // Constants
    // ===========================================================
    public static final String INTENT__EXTRAS_NAME__MAILTYPE = "mailtype";
    public static final String INTENT__EXTRAS_NAME__ENTITY_ID = "entityId";
    public static final String INTENT__EXTRAS_NAME__INVITE_TYPE = "inviteType";

    /**
     * The message code handed to the task and matched in the handler; the two must agree for the
     * response to be handled.
     */
    private final int HANDLER_WHAT_MSG_IMPORT_CONTACTS = 1;

    // ===========================================================
    // Fields
    // ===========================================================
    private Handler mAsyncTaskEventHandler;

    private int mMailType;

    private EditText mEtEmail;
    private EditText mEtPassword;

    /**
     * Last response from the task, written by the handler just before
     * handleImportMailContactsResponse reads it.
     */
    private ApiResponse mResponseStatus = null;


    private Integer mEntityId = null;
    private String mInviteType = null;

    // ===========================================================
    // Static Methods
    // ===========================================================
    public static void callImportMailContactsActivityForResult(Activity parentActivity, int requestCode, int entityId,  String inviteType) {
        Intent intent = new Intent(parentActivity, ImportMailContactsActivity.class);

        // The request code is stored as the mail type, so callers pass one of 300 to 303 to get a
        // named title; for example 301 selects the second provider string.
        intent.putExtra(INTENT__EXTRAS_NAME__MAILTYPE, requestCode);
        intent.putExtra(INTENT__EXTRAS_NAME__ENTITY_ID, entityId);
        intent.putExtra(INTENT__EXTRAS_NAME__INVITE_TYPE, inviteType);

        parentActivity.startActivityForResult(intent, requestCode);
    }

    public ImportMailContactsActivity() {
        // Created when the system constructs the activity on the main thread, so messages are
        // handled there and may touch views and dialogs.
        mAsyncTaskEventHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Messages with any other what value are ignored.
                switch (msg.what) {

                    case HANDLER_WHAT_MSG_IMPORT_CONTACTS: {
                        mResponseStatus = (ApiResponse) msg.obj;
                        handleImportMailContactsResponse();
                        break;
                    }
                }
            }
        };

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setTheme(Utils.getCurrentTheme(this));

        // Process the intent
        processIntentData();

        // Intent data is read before this because initViews builds the title from mMailType, and
        // the layout must be inflated before fetchReferenceToViews looks up its views.
        ViewUtils.setContentViewWithGCRetry(this, R.layout.community_import_mail_contacts_activity);

        // Store reference to commonly used views
        fetchReferenceToViews();

        // Set listeners
        setListeners();

        // Initialize views
        initViews();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling a dialog that reports to this listener closes the whole screen.
        this.finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ViewUtils.unbindDrawables(this.findViewById(R.id.RootView), true);
    }

    /**
     * Handles clicks on the get-contacts button.
     */
    @Override
    public void onClick(View view) {
        // setListeners wires only the get-contacts button to this listener.
        if (view.getId() == R.id.bn_get_contacts) {
            hideSoftInput();
            requestImportMailContactsFromServer();
        }
    }

    // ===========================================================
    // Methods
    // ===========================================================
    private void processIntentData() {
        // Expects the extras set by callImportMailContactsActivityForResult; a missing int key
        // reads as 0 and a missing invite type as null.
        mMailType = getIntent().getExtras().getInt(INTENT__EXTRAS_NAME__MAILTYPE);
        // Autoboxed from the int read, so the field is not null after this.
        mEntityId = getIntent().getExtras().getInt(INTENT__EXTRAS_NAME__ENTITY_ID);
        mInviteType = getIntent().getExtras().getString(INTENT__EXTRAS_NAME__INVITE_TYPE);
    }
    private void fetchReferenceToViews() {
        mEtEmail = (EditText) findViewById(R.id.et_email);
        mEtPassword = (EditText) findViewById(R.id.et_password);
    }

    private void setListeners() {
        Button button = (Button) findViewById(R.id.bn_get_contacts);
        button.setOnClickListener(this);
    }

    private void initViews() {
        String mailType = getMailType();
        // Both strings take the provider name as their format argument.
        this.setTitle(String.format(getString(R.string.mailtype_login), mailType));

        TextView textView = (TextView) findViewById(R.id.tv_login_info);
        textView.setText(String.format(getString(R.string.enter_email_password), mailType));
    }

    private String getMailType() {
        String mailType = null;
        // Maps codes 300 to 303 to provider strings; any other code returns null, which
        // String.format writes as "null".
        switch (mMailType) {
        case 300:
            mailType = getString(R.string.gmail);
            break;
        case 301:
            mailType = getString(R.string.yahoo);
            break;
        case 302:
            mailType = getString(R.string.msn_hotmail);
            break;
        case 303:
            mailType = getString(R.string.aol);
            break;
        }
        return mailType;
    }

    private void requestImportMailContactsFromServer() {
        // Display progress dialog
        Utils.ThemeProgressDialog.show(this, R.string.loading);

        // The mail type is always sent to the server as gmail
        String address = mEtEmail.getText().toString();
        String password = mEtPassword.getText().toString();
        // The task posts its result to mAsyncTaskEventHandler with
        // HANDLER_WHAT_MSG_IMPORT_CONTACTS, which leads to handleImportMailContactsResponse.
        GenericRESTStatusAsyncTask task = new GenericRESTStatusAsyncTask(this, mAsyncTaskEventHandler, HANDLER_WHAT_MSG_IMPORT_CONTACTS);
        task.execute(Integer.valueOf(21), address, password, "gmail", Integer.valueOf(1));
    }

    private void handleImportMailContactsResponse() {
        // Dismissed first so the progress dialog closes whatever the outcome, including a null
        // response.
        Utils.ThemeProgressDialog.dismiss();

        // A null response leaves the screen open with no message.
        if (mResponseStatus != null) {
            if (mResponseStatus.isStatusSuccess()) {
                // A successful response is expected to carry a MyContactsResponse as its payload.
                MyContactsResponse mcr = (MyContactsResponse) mResponseStatus.getObj();

                // A null or empty list does nothing, leaving the user on this screen.
                if (mcr.getContacts() != null && mcr.getContacts().size() > 0) {
                    InviterUserListActivity.callInviterUserList(this, mEntityId, mInviteType, "gmail", mcr.getContacts());
                }

            } else {
                CommonLib.showRESTStatusErrorDialog(this, mResponseStatus);
            }
        }
    }

    private void hideSoftInput() {
        View activeView = getCurrentFocus();

        // With nothing focused there is no window token to pass, so the keyboard is left as it is.
        if (activeView != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(activeView.getWindowToken(), 0);
        }
    }

}
