/*
 * Lists the name origins loaded once in onCreate through BabyNameUtils. Tapping an origin opens
 * BabyNamesSearchResultsActivity with that origin in the "origin" extra.
 */
package com.midevan.babybumpcore.activity.babynames;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.midevan.babybumpcore.BabyBumpBaseListActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.lists.BabyNamesOriginsListAdapter;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.util.ViewUtils;

import java.util.List;

public class BabyNamesOriginsActivity extends BabyBumpBaseListActivity {
	
	protected ListView listView;
	/**
	 * The adapter gets this same list, so a row position indexes directly into it.
	 */
	protected List<String> origins;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_list_view);
		setTitle(R.string.origins);
		
		this.origins = BabyNameUtils.loadOrigins(this);

		this.listView = (ListView) findViewById(android.R.id.list);
		this.listView.setBackgroundColor(Color.TRANSPARENT);
		this.listView.setCacheColorHint(0);
		// A null divider with zero height removes the lines between rows.
		this.listView.setDivider(null);
		this.listView.setDividerHeight(0);
		this.listView.setAdapter(new BabyNamesOriginsListAdapter(this, origins));
	}
		
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		String origin = origins.get(position);
		Intent intent = new Intent(this, BabyNamesSearchResultsActivity.class);
		intent.putExtra("origin", origin);
		startActivity(intent);
	}

}
