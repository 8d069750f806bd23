/*
 * Shows the saved favorite baby names for one gender at a time, switched by two text tabs, and
 * lets the user add, edit, remove, reorder and email them. reloadListView loads the favorites for
 * the current gender from BabyNameUtils into babyNameFavorites and runs on every resume, so
 * changes made in BabyNamesEditFavoriteActivity appear when the user comes back. The last chosen
 * tab is stored in Prefs under LAST_PICKED_FEMALE, and onResume selects that tab again. Tapping a
 * row stores the item in pressedBabyNameFavorite, and the popup's actions work on it. A move swaps
 * the item in the loaded list, renumbers the orderings from 1 and resaves the whole gender.
 */
package com.midevan.babybumpcore.activity.babynames;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseListActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.lists.BabyNamesFavoritesListAdapter;
import com.midevan.babybumpcore.model.BabyNameFavorite;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.util.ColorUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class BabyNamesFavoritesActivity extends BabyBumpBaseListActivity implements View.OnClickListener {
	
	/**
	 * Preference key whose value is true when the female tab was the last one selected.
	 */
	public static final String LAST_PICKED_FEMALE = "last_picked_female";
	
	protected View tabs;
	protected View maleTabSelectedView;
	protected View femaleTabSelectedView;
	protected TextView maleTabTextView;
	protected TextView femaleTabTextView;
	protected ListView listView;
	/**
	 * 0 selects the male tab and 1 the female tab; it is the gender argument for loading and
	 * resaving favorites.
	 */
	protected int gender = 0;
	/**
	 * Holds the favorites of the current gender in row order, so a list position indexes straight
	 * into it.
	 */
	protected List<BabyNameFavorite> babyNameFavorites;
	protected AlertDialog pressedFavoritePopup;
	/**
	 * Set by onListItemClick before the popup opens; the edit, delete and move actions all read
	 * it.
	 */
	protected BabyNameFavorite pressedBabyNameFavorite;
	
	/**
	 * Asks the favorites screen to append newName under newGender; onCreate adds it only on a
	 * fresh start.
	 */
	public static void callBabyNameFavoritesActivity(Activity fromActivity, String newName, int newGender) {
		Intent intent = new Intent(fromActivity, BabyNamesFavoritesActivity.class);
		intent.putExtra("newFavoriteName", newName);
		intent.putExtra("newFavoriteGender", newGender);
		fromActivity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_favorites);
		setTitle(R.string.favorite_names);
		this.tabs = findViewById(R.id.tabs);
		this.maleTabSelectedView = findViewById(R.id.maleTabSelectedView);
		this.femaleTabSelectedView = findViewById(R.id.femaleTabSelectedView);
		this.maleTabTextView = (TextView) findViewById(R.id.maleTabTextView);
		this.femaleTabTextView = (TextView) findViewById(R.id.femaleTabTextView);
		this.maleTabTextView.setTextColor(ColorUtils.opaqueOf(Color.WHITE));
		this.femaleTabTextView.setTextColor(ColorUtils.semiTransparentOf(Color.WHITE));

		this.maleTabTextView.setOnClickListener(this);
		this.femaleTabTextView.setOnClickListener(this);
		
		this.listView = (ListView) findViewById(android.R.id.list);
		this.listView.setBackgroundColor(Color.TRANSPARENT);
		this.listView.setCacheColorHint(0);
		
		// if newFavoriteName was passed in, add it to our favorites
		String newFavoriteName = getIntent().getStringExtra("newFavoriteName");
		int newFavoriteGender = getIntent().getIntExtra("newFavoriteGender", 0);
		// The savedInstanceState check skips the add when the activity is recreated, so the same
		// intent does not append the name twice. The saved preference makes onResume open the tab
		// of the new name's gender.
		if (savedInstanceState == null && newFavoriteName != null && newFavoriteName.length() > 0) {
			this.addNewFavorite(newFavoriteName, newFavoriteGender);
			this.gender = newFavoriteGender;
			Prefs.putBoolean(this, LAST_PICKED_FEMALE, this.gender == 1);
		}
		
		// configure the "add name" button
		ImageView addImageView = (ImageView) findViewById(R.id.add_button);
		addImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				addNamePressed();
			}
		});
		
		// configure the "email favorites" button
		ImageView emailImageView = (ImageView) findViewById(R.id.email_button);
		emailImageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				emailFavorites();
			}
		});
	}
	

	@Override
	public void onClick(View v) {
		// Makes the clicked tab's text opaque and dims the other tab, then hands off to the tab
		// handler.
		if (v.equals(this.maleTabTextView)) {
			this.maleTabTextView.setTextColor(ColorUtils.opaqueOf(Color.WHITE));
			this.femaleTabTextView.setTextColor(ColorUtils.semiTransparentOf(Color.WHITE));
			this.maleTabPressed();
		}
		else if (v.equals(this.femaleTabTextView)) {
			this.femaleTabTextView.setTextColor(ColorUtils.opaqueOf(Color.WHITE));
			this.maleTabTextView.setTextColor(ColorUtils.semiTransparentOf(Color.WHITE));
			this.femaleTabPressed();
		}
	}
	
	
	protected void maleTabPressed() {
		Prefs.putBoolean(this, LAST_PICKED_FEMALE, false);
		this.maleTabSelectedView.setVisibility(View.VISIBLE);
		this.femaleTabSelectedView.setVisibility(View.GONE);
		// The preference and the indicator are always updated, but the list is reloaded only when
		// the gender really changes.
		if (!(this.gender == 0)) {
			this.gender = 0;
			reloadListView();
		}
	}
	
	
	protected void femaleTabPressed() {
		Prefs.putBoolean(this, LAST_PICKED_FEMALE, true);
		this.femaleTabSelectedView.setVisibility(View.VISIBLE);
		this.maleTabSelectedView.setVisibility(View.GONE);
		if (!(this.gender == 1)) {
			this.gender = 1;
			reloadListView();
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		
		// Reloads for the current gender first. If the saved tab is a different gender, the tab
		// handler below reloads a second time for that gender.
		reloadListView();
		if (Prefs.getBoolean(this, LAST_PICKED_FEMALE, false)) {
			this.onClick(this.femaleTabTextView);
		}
		else {
			this.onClick(this.maleTabTextView);
		}
	}
	
	
    /********************************************************************
     * POPUP
     ********************************************************************/
    
	@Override
	protected void onListItemClick(ListView l, View v, final int position, long id) {
		// position indexes babyNameFavorites, which backs the adapter rows.
		pressedBabyNameFavorite = babyNameFavorites.get(position);
		
		AlertDialog.Builder alert = Utils.getAlertDialogBuilder(this);
	    alert.setTitle(pressedBabyNameFavorite.getName());
	    
	    List<String> options = new ArrayList<String>();
	    options.add(getString(R.string.edit_name));
	    options.add(getString(R.string.remove_favorite));
	    // Move up is left out for the first row and move down for the last row, so item indexes
	    // shift. With three names, tapping row 0 gives [edit, remove, move down]. Tapping row 1
	    // gives all four items. With a single name, only edit and remove are shown.
	    if (position != 0)
	    	options.add(getString(R.string.move_up));
	    if (position != babyNameFavorites.size()-1)
	    	options.add(getString(R.string.move_down));
	    
	    String origin;
	    CharSequence[] charSeqArray = new CharSequence[options.size()];
		for(int i = 0; i < options.size(); i++) {
			origin = options.get(i);
			charSeqArray[i] = origin;
		}

	    alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
	      public void onClick(DialogInterface dialog, int which) {
	    	switch(which) {
	    	  case 0: editFavorite(); break;
	    	  case 1: deleteFavorite(); break;
	    	  // Index 2 means move up, unless the first row was tapped. In that case move up was
	    	  // left out, so item 2 is move down.
	    	  case 2: if (position != 0) moveFavoriteUp();
	    		      else moveFavoriteDown();
	    	          break;
	    	  case 3: moveFavoriteDown(); break;
	    	}
	      }
	    });
	    
	    alert.setNegativeButton(getString(R.string.cancel), null);
	    
	    pressedFavoritePopup = alert.show();
	}
	
	
	protected void reloadListView() {
		// Replaces the list with freshly loaded objects and a new adapter; the popup actions below
		// call it after each change.
		babyNameFavorites = BabyNameUtils.loadFavoriteBabyNamesForGender(this, this.gender);
		listView.setAdapter(new BabyNamesFavoritesListAdapter(this, babyNameFavorites));
	}

	
	/**
	 * Sends only the current gender, so the edit screen starts a new entry; onResume's reload
	 * shows the result.
	 */
	protected void addNamePressed() {
		Intent intent = new Intent(this, BabyNamesEditFavoriteActivity.class);
		intent.putExtra("gender", this.gender);
		startActivity(intent);
	}
	
	protected void addNewFavorite(String name, int gender) {
		BabyNameUtils.addToEndOfFavorites(this, name, gender);
	}
	
	protected void editFavorite() {
		// Passes the name, gender and ordering of the tapped favorite to the edit screen.
		Intent intent = new Intent(this, BabyNamesEditFavoriteActivity.class);
		intent.putExtra("name", pressedBabyNameFavorite.getName());
		intent.putExtra("gender", pressedBabyNameFavorite.getGender());
		intent.putExtra("ordering", pressedBabyNameFavorite.getOrdering());
		startActivity(intent);
	}
	
	
	protected void deleteFavorite() {
		BabyNameUtils.deleteFavorite(this, pressedBabyNameFavorite);
		reloadListView();
	}
	
	
	protected void moveFavoriteUp() {
		// Move up is only offered when the row is not first, so pos-1 is at least 0. For example,
		// pressing C in [A,B,C] gives [A,C,B], which is renumbered 1,2,3 and saved.
		int pos = babyNameFavorites.indexOf(pressedBabyNameFavorite);
		BabyNameFavorite favoriteAbove = babyNameFavorites.get(pos-1);
		babyNameFavorites.set(pos-1, pressedBabyNameFavorite);
		babyNameFavorites.set(pos, favoriteAbove);
		// Orderings must follow the new list order before the list is saved; otherwise the next
		// load would restore the old order.
		renumberFavorites();
		BabyNameUtils.resaveFavoritesForGender(this, gender, babyNameFavorites);
		reloadListView();
	}
	
	
	protected void moveFavoriteDown() {
		int pos = babyNameFavorites.indexOf(pressedBabyNameFavorite);
		// Move down is only offered when the row is not last, so pos+1 stays within the list.
		BabyNameFavorite favoriteBelow = babyNameFavorites.get(pos+1);
		babyNameFavorites.set(pos+1, pressedBabyNameFavorite);
		babyNameFavorites.set(pos, favoriteBelow);
		renumberFavorites();
		BabyNameUtils.resaveFavoritesForGender(this, gender, babyNameFavorites);
		reloadListView();
	}
	
	
	/**
	 * Sets each favorite's ordering to its 1-based position, so four items become 1,2,3,4 whatever
	 * values they held before.
	 */
	protected void renumberFavorites() {
		int position = 1;
		for (BabyNameFavorite favorite : babyNameFavorites) {
			favorite.setOrdering(position);
			position++;
		}
	}
	
	
	protected void emailFavorites() {
		// The HTML built below is turned into styled text by Html.fromHtml before it is passed
		// with the localized title.
		SystemServices.Email.send(this, getString(R.string.my_favorite_baby_names), Html.fromHtml(this.favoritesAsEmailString()) );
	}
	
	
	/**
	 * Loads both genders fresh, whichever tab is showing. Boy names come first, then girl names,
	 * one name per line, each escaped with htmlEncode. The local list shadows the field, so the
	 * list on screen is not changed.
	 */
	protected String favoritesAsEmailString() {
		StringBuffer emailBody = new StringBuffer();
		List<BabyNameFavorite> babyNameFavorites;
		emailBody.append(getString(R.string.my_favorite_baby_names));
		emailBody.append("<br/><br/>\n\n");
		
		babyNameFavorites = BabyNameUtils.loadFavoriteBabyNamesForGender(this, 0);
		// A gender with no favorites, or a null load, leaves out its whole section, heading
		// included.
		if (babyNameFavorites != null && babyNameFavorites.size() > 0) {
			emailBody.append("<div style='font-weight: bold;'><b>");
			emailBody.append(getString(R.string.boy_names));
			emailBody.append("</b></div>");
			for (BabyNameFavorite favorite : babyNameFavorites) {
				emailBody.append(TextUtils.htmlEncode(favorite.getName()));
				emailBody.append("<br/>\n");
			}
			emailBody.append("<br/><br/>\n\n");
		}

		babyNameFavorites = BabyNameUtils.loadFavoriteBabyNamesForGender(this, 1);
		if (babyNameFavorites != null && babyNameFavorites.size() > 0) {
			emailBody.append("<div style='font-weight: bold;'><b>");
			emailBody.append(getString(R.string.girl_names));
			emailBody.append("</b></div>");
			for (BabyNameFavorite favorite : babyNameFavorites) {
				emailBody.append(TextUtils.htmlEncode(favorite.getName()));
				emailBody.append("<br/>\n");
			}
			emailBody.append("<br/><br/>\n\n");
		}
		
		return emailBody.toString();
	}

}
