/*
 * Shows a settings list in a RecyclerView with 17 fixed positions, four of which are section
 * headers, and routes row taps to other screens, an email, or a browser. Each position number
 * doubles as a row id constant. The adapter binds a row by position, stores that position as the
 * row view's tag, and installs this activity as the click listener. onClick then switches on the
 * same integer. The Themes row starts a chooser for result with code 900; a RESULT_OK reply
 * restarts this screen.
 */
package com.midevan.babybumpcore.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.BabyBumpLeftNav;
import com.midevan.babybumpcore.R;
import com.midevan.community.activity.signin.SigninActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.ViewUtils;
import com.midevan.community.widget.SliderRelativeLayout;
import com.midevan.community.widget.TTFTextView;

/**
 * This class will show the settings for the application
 *
 */
public class Settings extends BabyBumpBaseActivity implements View.OnClickListener {
	/**
	 * Each value is both an id and an adapter position. INFORMATION, CUSTOMIZE, ACCOUNTS and
	 * APPLICATION (0, 5, 8, 12) are the header positions tested in getItemViewType. Adding or
	 * moving a row means renumbering every later constant, plus the literals in getItemViewType
	 * and getItemCount.
	 */
	private static final int INFORMATION = 0;
	private static final int NAME_AND_DUE_DATE = 1;
	private static final int WEEKLY_INFO = 2;
	private static final int MEASUREMENTS = 3;
	private static final int NOTIFICATIONS = 4;

	private static final int CUSTOMIZE = 5;
	private static final int THEMES = 6;
	private static final int KICK_SESSIONS = 7;

	private static final int ACCOUNTS = 8;
	private static final int BABYBUMP_LOGIN = 9;
	private static final int SHARING = 10;
	private static final int BACKUPS = 11;

	private static final int APPLICATION = 12;
	private static final int ABOUT = 13;
	private static final int TELL_A_FRIEND = 14;
	private static final int FOLLOW_ON_FACEBOOK = 15;
	private static final int FOLLOW_ON_TWITTER = 16;

	private static final String FACEBOOK_FAN_PAGE = "http://www.facebook.com/pages/Example-App/100000000000";
	private static final String TWITTER_FAN_PAGE = "http://twitter.com/example_app";

	/**
	 * These are the view type ids returned by getItemViewType and switched on in
	 * onCreateViewHolder; the two methods must agree.
	 */
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_ROW = 1;

	private RecyclerView recyclerView;
	private SettingsRecyclerAdapter adapter;
	private LinearLayoutManager layoutManager;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		setTitle(R.string.settings);

		recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setVisibility(View.VISIBLE);
        // The item count never changes, so adapter updates cannot alter the RecyclerView's own
        // size.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

		// The activity itself is passed as the click listener, so every row tap lands in onClick
		// below.
		adapter = new SettingsRecyclerAdapter(this, this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// This runs on every resume, not only on creation, so the settings entry is marked again
		// when the user returns from a sub-screen.
		BabyBumpLeftNav.setPressedSettings(this);
	}

	/**
	 * When the theme chooser returns successfully, the settings screen is
	 * restarted so the new theme is applied.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed chooser leaves this screen unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 900:
					// A new Settings instance is started and this one is finished, so the old
					// instance does not stay in the back stack under the new one.
					SliderRelativeLayout.startActivity(this,Settings.class);
					finish();
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back handling is deferred to ViewUtils.warnOnBack. The default back behaviour runs only
		// if that helper invokes the callback.
		ViewUtils.warnOnBack(true, this, new ViewUtils.ConfirmedBack() {
			public void onConfirmedBack() {
				Settings.super.onBackPressed();
			}
		});
	}

	@Override
	public void onClick(View v) {
		// The tag is the adapter position set in RowViewHolder.bindTo. Header rows never get this
		// listener, so the header ids never arrive here. A view without an Integer tag would fail
		// on this cast.
		int row = (Integer)(v.getTag());
		switch (row) {
			case NAME_AND_DUE_DATE:
				NameDueDate.callNameDueDateWithoutDoneButton(this);
				break;
			case WEEKLY_INFO:
				Intent i = new Intent(this, WeeklyInfo.class);
				startActivity(i);
				break;
			case MEASUREMENTS:
				i = new Intent(this, Measurements.class);
				startActivity(i);
				break;
			case NOTIFICATIONS:
				// Signed-in users get the community notifications screen; everyone else gets the
				// NotificationsActivity in this package.
				if (CommunitySharedPreferences.isLoggedIn(this)) {
					Intent intent = new Intent(this, com.midevan.community.activity.NotificationsActivity.class);
					startActivity(intent);
				} else {
					i = new Intent(this, NotificationsActivity.class);
					startActivity(i);
				}
				break;
			case THEMES:
				// request code 900 is handled in onActivityResult
				startActivityForResult(new Intent(this, SettingsChooseTheme.class), 900);
				break;
			case KICK_SESSIONS:
				i = new Intent(this, SettingsKickSessions.class);
				startActivity(i);
				break;
			case BABYBUMP_LOGIN:
				SigninActivity.showSignInOut(this);
				break;
			case SHARING:
				i = new Intent(this, Sharing.class);
				startActivity(i);
				break;
			case BACKUPS:

				//Call the BackupsActivity
				Intent goToBackupsScreen = new Intent(this,BackupsActivity.class);
				startActivity(goToBackupsScreen);

				break;
			case ABOUT:
				i = new Intent(this, About.class);
				startActivity(i);
				break;
			case TELL_A_FRIEND:
				String subject = "Check out BabyBump!";
				// The body is HTML markup and is sent through sendHtmlEmail, together with the
				// subject and two null arguments.
				String body = "Check out BabyBump, my favorite pregnancy app!" +
						"<br/><br/>" +
						"<a href='http://pregnancy-app.example/app'>Click here to get it from the app store.</a>" +
						"<br/><br/>" +
						"Want more info?  <a href='http://pregnancy-app.example'>Click here</a> to find out more about BabyBump from Example Apps, the makers of BabyBump.";
				SystemServices.Email.sendHtmlEmail(this, subject, body, null, null);
				break;
			case FOLLOW_ON_FACEBOOK:
				// ACTION_VIEW with an http Uri lets the system choose an app or browser to open
				// the page.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(FACEBOOK_FAN_PAGE)));
				break;
			case FOLLOW_ON_TWITTER:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(TWITTER_FAN_PAGE)));
				break;
		}
	}

	/**
	 * The adapter builds header or row holders by position and hands rows the shared click
	 * listener given to its constructor.
	 */
	private class SettingsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>  {

		private Context context;
		private View.OnClickListener onClickListener;

		private SettingsRecyclerAdapter(Context context, View.OnClickListener onClickListener) {
			this.context = context;
			this.onClickListener = onClickListener;
			setHasStableIds(false);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// The holder stays null only for an unknown view type, and getItemViewType returns
			// just the two known ones.
			RecyclerView.ViewHolder holder = null;
			switch (viewType) {
				case VIEW_TYPE_HEADER: {
					LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header, parent, false);
					holder = new HeaderViewHolder(linearLayout);
				}
				break;
				case VIEW_TYPE_ROW: {
					LinearLayout linearLayout = (LinearLayout) LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_row, parent, false);
					holder = new RowViewHolder(linearLayout);
				}
				break;
			}
			return holder;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The holder type is chosen by getItemViewType for this same position, so header
			// positions always reach HeaderViewHolder.
			if (holder instanceof HeaderViewHolder) {
				((HeaderViewHolder)holder).bindTo(position);
			} else {
				((RowViewHolder)holder).bindTo(position, onClickListener);
			}
		}

		@Override
		public int getItemCount() {
			// The count covers positions 0 through FOLLOW_ON_TWITTER (16), so there are 17 items.
			return 17;
		}

		@Override
		public int getItemViewType(int position) {
			// For example, position 5 returns VIEW_TYPE_HEADER and is labelled by HeaderViewHolder
			// as CUSTOMIZE, while position 6 is the THEMES row.
			if (position == 0 || position == 5 || position == 8 || position == 12) {
				return VIEW_TYPE_HEADER;
			}
			return VIEW_TYPE_ROW;
		}
	}

	/**
	 * Holds the label and icon of one tappable row; it is rebound whenever RecyclerView recycles
	 * it.
	 */
	public static class RowViewHolder extends RecyclerView.ViewHolder {
		TTFTextView textView;
		ImageView iconImageView;

		public RowViewHolder(View itemView) {
			super(itemView);
			textView = (TTFTextView)itemView.findViewById(R.id.textView);
			iconImageView = (ImageView)itemView.findViewById(R.id.icon);

		}

		public void bindTo(int position, View.OnClickListener onClickListener) {
			// The tag and listener are set on every bind because a recycled holder may have shown
			// a different position before.
			itemView.setTag(position);
			itemView.setOnClickListener(onClickListener);

			switch (position) {
				case NAME_AND_DUE_DATE:
					textView.setText(R.string.name_and_due_date);
					iconImageView.setImageResource(R.drawable.settings_name);
					break;
				case WEEKLY_INFO:
					textView.setText(R.string.weekly_info);
					iconImageView.setImageResource(R.drawable.settings_weekly_info);
					break;
				case MEASUREMENTS:
					textView.setText(R.string.measurements);
					iconImageView.setImageResource(R.drawable.settings_measurements);
					break;
				case NOTIFICATIONS:
					textView.setText(R.string.notifications);
					iconImageView.setImageResource(R.drawable.settings_notifications);
					break;

				case THEMES:
					textView.setText(R.string.themes);
					iconImageView.setImageResource(R.drawable.settings_themes);
					break;
				case KICK_SESSIONS:
					textView.setText(R.string.kick_sessions);
					iconImageView.setImageResource(R.drawable.settings_baby);
					break;

				case BABYBUMP_LOGIN:
					textView.setText(R.string.babybump_login);
					iconImageView.setImageResource(R.drawable.settings_babybump_login);
					break;
				case SHARING:
					textView.setText(R.string.sharing);
					iconImageView.setImageResource(R.drawable.settings_sharing);
					break;
				case BACKUPS:
					textView.setText(R.string.backups);
					iconImageView.setImageResource(R.drawable.settings_backups);
					break;

				case ABOUT:
					textView.setText(R.string.about);
					iconImageView.setImageResource(R.drawable.settings_about);
					break;
				case TELL_A_FRIEND:
					textView.setText(R.string.tell_a_friend);
					iconImageView.setImageResource(R.drawable.settings_tellafriend_icon);
					break;
				case FOLLOW_ON_FACEBOOK:
					textView.setText(R.string.follow_us_on_facebook);
					iconImageView.setImageResource(R.drawable.settings_facebook_icon);
					break;
				case FOLLOW_ON_TWITTER:
					textView.setText(R.string.follow_us_on_twitter);
					iconImageView.setImageResource(R.drawable.settings_twitter_icon);
					break;
			}
		}
	}

	/**
	 * Holds the label of a section header; it gets no click listener, so header taps do nothing.
	 */
	public static class HeaderViewHolder extends RecyclerView.ViewHolder {
		TTFTextView textView;

		public HeaderViewHolder(View itemView) {
			super(itemView);
			textView = (TTFTextView)itemView.findViewById(R.id.textView);
		}

		public void bindTo(int position) {
			switch (position) {
				case INFORMATION:
					textView.setText(R.string.information);
					break;
				case CUSTOMIZE:
					textView.setText(R.string.customize);
					break;
				case ACCOUNTS:
					textView.setText(R.string.accounts);
					break;
				case APPLICATION:
					textView.setText(R.string.application);
					break;
			}
		}
	}
}
