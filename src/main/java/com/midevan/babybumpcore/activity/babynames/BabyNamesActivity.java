/*
 * Entry screen for baby names. Five buttons each start a different baby-names activity, and an
 * action-bar SearchView sends a submitted phrase to BabyNamesSearchResultsActivity under the
 * "byPhrase" extra. On SDK levels below 11 the fun finder button is made invisible and gets no
 * click listener. Leaving with back goes through ViewUtils.warnOnBack, and the screen closes only
 * from its confirm callback.
 */
package com.midevan.babybumpcore.activity.babynames;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.community.util.ViewUtils;

public class BabyNamesActivity extends BabyBumpBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ViewUtils.setContentView(this, R.layout.baby_names);
		
		setTitle(R.string.baby_names);

		View advSearchButton = findViewById(R.id.advanced_search_button);
		advSearchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyNamesActivity.this, BabyNamesAdvancedSearchActivity.class);
				startActivity(intent);
			}
		});
		
		View originsButton = findViewById(R.id.origins_button);
		originsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyNamesActivity.this, BabyNamesOriginsActivity.class);
				startActivity(intent);
			}
		});
		
		View popularityButton = findViewById(R.id.popularity_button);
		popularityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyNamesActivity.this, BabyNamesPopularityActivity.class);
				startActivity(intent);
			}
		});
		
		View favoritesButton = findViewById(R.id.favorites_button);
		favoritesButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(BabyNamesActivity.this, BabyNamesFavoritesActivity.class);
				startActivity(intent);
			}
		});
		
		View funFinderButton = findViewById(R.id.fun_finder_button);
		// INVISIBLE, unlike GONE, keeps the button's space in the layout, so the other buttons
		// keep their positions on older devices.
		if(ViewUtils.getSdkInt() < 11) funFinderButton.setVisibility(View.INVISIBLE);
		else{
			funFinderButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(BabyNamesActivity.this, BabyNamesFunFinderActivity.class);
					startActivity(intent);
				}
			});
		}		
	}
	
	@Override
	public void onBackPressed() {
		// The == test is true only when FLAG_ACTIVITY_CLEAR_TOP is the only flag on the launching
		// intent.
		ViewUtils.warnOnBack(getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP, BabyNamesActivity.this, new ViewUtils.ConfirmedBack(){
			@Override
			public void onConfirmedBack() {
				BabyNamesActivity.super.onBackPressed();				  
			}
		});
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {

		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.baby_names_activity_actions, menu);
		// The inflated menu must contain R.id.search with a support SearchView as its action view;
		// otherwise the next lines fail.
		final MenuItem searchItem = menu.findItem(R.id.search);
	    // Get the SearchView and open the search results for submitted queries
	    SearchView searchView = (SearchView) searchItem.getActionView();
	    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	    	@Override
            public boolean onQueryTextSubmit(String searchPhrase) {
				// Blank input is rejected after trimming, e.g. "   " trims to length 0 and shows
				// the alert, while the phrase sent onward is the untrimmed text.
				if(searchPhrase == null || searchPhrase.trim().length() == 0){
					ViewUtils.showAlert(BabyNamesActivity.this, getString(R.string.quick_search), getString(R.string.quick_search_error_message));
				}else{
					Intent intent = new Intent(BabyNamesActivity.this, BabyNamesSearchResultsActivity.class);
					intent.putExtra("byPhrase", searchPhrase);
					startActivity(intent);
				}
                // Returning true marks the submit as handled, so SearchView does not run its own
                // default submit action.
                return true;
            }
            @Override
			public boolean onQueryTextChange(String newText) {
                // False leaves typing to SearchView's default behaviour; results are only opened
                // on submit.
                return false;
            } 
	    });
        
		return super.onCreateOptionsMenu(menu);
	}
	
}
