package com.midevan.babybumpcore.activity.babynames;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.midevan.babybumpcore.BabyBumpBaseListActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.lists.BabyNamesRankingsListAdapter;
import com.midevan.babybumpcore.model.BabyNameRanking;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.util.ViewUtils;

import java.util.List;

/**
 * Shows a ranked list of baby names for the "US" region, driven by two pairs of toggle buttons
 * that act as radio groups: gender and sort order. Each check method forces its own button on and
 * its partner off. It reloads only when asked to and when the selection really changed. Tapping a
 * row opens the detail screen for that name and gender.
 */
public class BabyNamesPopularityActivity extends BabyBumpBaseListActivity {
	
	private ToggleButton mMaleToggleButton;
	private ToggleButton mFemaleToggleButton;
	private ToggleButton mPopularityToggleButton;
	private ToggleButton mAlphaToggleButton;
	
	protected List<BabyNameRanking> babyNameRankings = null;
	protected ListView listView = null;
	/**
	 * 0 is male and 1 is female, matching maleChecked and femaleChecked.
	 */
	protected int gender = 0;
	/**
	 * Either "ranking" or "name"; it is passed to the loader as the sort order.
	 */
	protected String sortBy = "ranking";
	protected String region = "US";
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_popularity);
		setTitle(R.string.baby_names);
		
		listView = (ListView) findViewById(android.R.id.list);
		listView.setBackgroundColor(Color.TRANSPARENT);
		listView.setCacheColorHint(0);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		mMaleToggleButton = (ToggleButton) findViewById(R.id.male_toggle_button);
		mFemaleToggleButton = (ToggleButton) findViewById(R.id.female_toggle_button);
		
		mMaleToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clicking a ToggleButton flips its state, so the handler sets it checked again;
				// clicking an already checked button leaves it on and does not reload.
				maleChecked(true);
			}
		});
		
		mFemaleToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				femaleChecked(true);
			}
		});
		
		// Passing false only sets the starting button states to match the field defaults. A single
		// load then happens at the end of onCreate.
		maleChecked(false);
		
		mPopularityToggleButton = (ToggleButton) findViewById(R.id.popularity_toggle_button);
		mAlphaToggleButton = (ToggleButton) findViewById(R.id.alpha_toggle_button);

		mPopularityToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popularityChecked(true);
			}
		});
		
		mAlphaToggleButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				alphaChecked(true);
			}
		});
		
		popularityChecked(false);

		loadRankings();
	}
	

	private void alphaChecked(boolean shouldLoadRankings) {
		mAlphaToggleButton.setChecked(true);
		mPopularityToggleButton.setChecked(false);
		// The reload happens only when shouldLoadRankings is true and the sort order actually
		// changes.
		if (shouldLoadRankings)
			if (!sortBy.equals("name")) {
				sortBy = "name";
				loadRankings();
			}
	}

	private void popularityChecked(boolean shouldLoadRankings) {
		mPopularityToggleButton.setChecked(true);
		mAlphaToggleButton.setChecked(false);
		if (shouldLoadRankings)
			if (!sortBy.equals("ranking")) {
				sortBy = "ranking";
				loadRankings();
			}
	}

	private void femaleChecked(boolean shouldLoadRankings) {
		mFemaleToggleButton.setChecked(true);
		mMaleToggleButton.setChecked(false);
		if (shouldLoadRankings)
			if (!(gender == 1)) {
				gender = 1;
				loadRankings();
			}
	}

	private void maleChecked(boolean shouldLoadRankings) {
		mMaleToggleButton.setChecked(true);
		mFemaleToggleButton.setChecked(false);
		if (shouldLoadRankings)
			if (!(gender == 0)) {
				gender = 0;
				loadRankings();
			}
	}

	protected void loadRankings() {
		// Replaces the list and its adapter, so positions in onListItemClick index the newest
		// load.
		babyNameRankings = BabyNameUtils.loadBabyNameRankings(this, region, gender, sortBy);
		listView.setAdapter(new BabyNamesRankingsListAdapter(this, babyNameRankings));
	}
	

	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		BabyNameRanking babyNameRanking = babyNameRankings.get(position);
		BabyNamesDetailActivity.callBabyNamesDetailActivity(this, babyNameRanking.getName(), babyNameRanking.getGender());
	}

}
