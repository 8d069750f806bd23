/*
 * Screen that edits a message body: the caller starts it for a result, passing a title and
 * optional starting text. Saving from the menu sends back the edited text under the same message
 * extra key with RESULT_OK. Leaving any other way returns the default RESULT_CANCELED with no
 * data.
 */
package com.midevan.community.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;

import com.midevan.community.R;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

public class ComposeMessageActivity extends BaseActivity {

    private String mTitle;
    private String mMessage;
    public static final String INTENT_EXTRA_NAME__TITLE = "title";
    public static final String INTENT_EXTRA_NAME__MESSAGE = "message";

    private EditText mEtMessage;
    
    /**
     * The title and message go in under the same keys that getIntentInfo reads back in onCreate.
     */
    public static void callComposeMessageActivityForResult(
            Activity activity, String title, String message, int requestCode) {

        Intent composeMessageIntent = new Intent(activity,
                ComposeMessageActivity.class);
        composeMessageIntent.putExtra(INTENT_EXTRA_NAME__TITLE, title);
        composeMessageIntent.putExtra(INTENT_EXTRA_NAME__MESSAGE, message);
        activity.startActivityForResult(composeMessageIntent, requestCode);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Intent data is read and the theme set before the content view is inflated, since the
        // theme must be in place before inflation for the views to use it. References are taken
        // before initViews, which writes into mEtMessage.
        getIntentInfo();
        setTheme(Utils.getCurrentTheme(this));
        ViewUtils.setContentViewWithGCRetry(this, R.layout.community_compose_message_activity);
        fetchReferenceToViews();
        initViews();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.compose_message_activity_actions, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if (item.getItemId() == R.id.save) {
            savePressed();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    private void savePressed() {
        Intent resultIntent = new Intent();
        // The result reuses INTENT_EXTRA_NAME__MESSAGE, so the caller reads the edited text with
        // the key it used to pass the starting text.
        resultIntent.putExtra(INTENT_EXTRA_NAME__MESSAGE, mEtMessage.getText().toString());
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases drawables under the root view after the activity is torn down.
        ViewUtils.unbindDrawables(findViewById(R.id.RootView), true);
    }
    
    private void fetchReferenceToViews() {
        mEtMessage = (EditText)findViewById(R.id.et_message);
    }

    private void getIntentInfo() {
        mTitle = getIntent().getStringExtra(INTENT_EXTRA_NAME__TITLE);
        mMessage = getIntent().getStringExtra(INTENT_EXTRA_NAME__MESSAGE);
    }

    private void initViews() {
        setTitle(mTitle);
        // With no starting message the field keeps the layout's initial content.
        if (mMessage != null) {
            mEtMessage.setText(mMessage);
        }
    }
}
