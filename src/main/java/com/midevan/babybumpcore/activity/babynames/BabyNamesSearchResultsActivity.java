/*
 * Runs one baby-name search chosen from the launching intent's extras and lists the results, and
 * tapping a row opens the detail screen for that name. The search kind is picked in order: a
 * non-empty origin, then a non-empty phrase, then the advanced-search extras. The babyNames list
 * filled in onCreate is shared with the click handler, which looks up the tapped name in it by row
 * position.
 */
package com.midevan.babybumpcore.activity.babynames;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.midevan.babybumpcore.BabyBumpBaseListActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.lists.BabyNamesSearchResultsListAdapter;
import com.midevan.babybumpcore.model.BabyName;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.util.ViewUtils;

import java.util.List;

public class BabyNamesSearchResultsActivity extends BabyBumpBaseListActivity {

	protected List<BabyName> babyNames;
	protected ListView listView;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_list_view);
        
        setTitle(R.string.search_results);

	     // Setup UI        
        listView = (ListView) findViewById(android.R.id.list);
        // A transparent background and cache colour hint let the layout's own background show
        // behind the rows, including while the list scrolls.
        listView.setBackgroundColor(0x00000000);
        listView.setCacheColorHint(0x00000000);
        
        // No divider and zero divider height, so rows sit flush against each other.
        listView.setDivider(null);
        listView.setDividerHeight(0);
        
		// Origin takes precedence over byPhrase, and an empty string counts the same as a missing
		// extra.
		String origin = getIntent().getExtras().getString("origin");
		String byPhrase = getIntent().getStringExtra("byPhrase");
		if (origin != null && origin.length() > 0) {
			babyNames = BabyNameUtils.searchBabyNamesByOrigin(this, origin);
		} else if (byPhrase != null && byPhrase.length() > 0) {
			babyNames = BabyNameUtils.searchBabyNamesByName(this, byPhrase);
		} else {
			// Advanced search: gender is -1 when the extra is missing, and the origin variable is
			// reused for the advanced origin, which may be null here.
			int gender = getIntent().getIntExtra("advSearchGender", -1);
			origin = getIntent().getStringExtra("advSearchOrigin");
			String startsWith = getIntent().getStringExtra("advSearchStartsWith");
			String endsWith = getIntent().getStringExtra("advSearchEndsWith");
			String meaning = getIntent().getStringExtra("advSearchMeaning");
			babyNames = BabyNameUtils.searchBabyNamesAdvancedSearch(this, gender, origin, startsWith, endsWith, meaning);
		}
		
		// With a null result no adapter is set, so the list stays empty.
		if (babyNames != null) {
			listView.setAdapter(new BabyNamesSearchResultsListAdapter(this, babyNames));
		}
	}
	
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {

		// The row position is used directly as an index into babyNames, so this relies on the
		// adapter showing rows in that list's order.
		BabyName babyName = babyNames.get(position);
        BabyNamesDetailActivity.callBabyNamesDetailActivity(this, babyName.getName());    		
	}
}
