/*
 * Adds or edits a single favorite name. The "name", "gender" and "ordering" intent extras fill in
 * the form, and a non-empty name switches the title to edit mode. On save, a non-zero ordering
 * updates the existing favorite, passing the original name and gender, and zero appends a new
 * favorite to the end. After a valid save, the female choice is stored in preferences and the
 * screen closes.
 */
package com.midevan.babybumpcore.activity.babynames;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.util.Prefs;
import com.midevan.community.util.ViewUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

public class BabyNamesEditFavoriteActivity extends BabyBumpBaseActivity {
	protected EditText nameEditText;
	protected String oldName;
	protected int gender;
	protected int oldGender;
	/**
	 * Defaults to 0 when the extra is missing, and 0 selects the add-to-end path in saveName.
	 */
	protected int ordering;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_edit_favorite);
		
		setTitle(R.string.edit_name);
		
		oldName = getIntent().getStringExtra("name");
		gender = getIntent().getIntExtra("gender", 0);
		// Copied before the radio listeners can change gender; saveName passes it to
		// updateFavoriteName with oldName.
		oldGender = gender;
		
		ordering = getIntent().getIntExtra("ordering", 0);		
		
		nameEditText = (EditText)findViewById(R.id.name_edittext);
		
		if(oldName != null && oldName.length() > 0){
			nameEditText.setText(oldName);
			getSupportActionBar().setTitle(getString(R.string.edit_name));
		}else{
			getSupportActionBar().setTitle(getString(R.string.add_name));
		}
		
		SegmentedGroup maleFemaleSegmentedGroup = (SegmentedGroup)findViewById(R.id.maleFemaleSegmentedGroup);
		maleFemaleSegmentedGroup.setTintColor(ViewUtils.colorFromThemeAttribute(this, R.attr.actionBarBackground));
		
		RadioButton maleButton = (RadioButton) findViewById(R.id.male_button);
		RadioButton femaleButton = (RadioButton) findViewById(R.id.female_button);
		
		// Any value other than 1 checks male, but the gender field keeps what was passed. For
		// example, 2 is saved as 2 unless a button is clicked.
		if (gender == 1) {
			femaleButton.setChecked(true);
		} else {
			maleButton.setChecked(true);
		}
	
		maleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = 0;
			}
		});

		femaleButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				gender = 1;
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean consumed = true;
		if (item.getItemId() == R.id.save){
			saveName();
		}else{
			consumed = super.onOptionsItemSelected(item);
		}

		return consumed;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.baby_names_edit_favorite_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	/** The save button has been pressed. Save the name. */
	protected void saveName(){
		String newName = nameEditText.getText().toString().trim();
		
		// Input is trimmed first, so "  " is rejected; the alert shows and the screen stays open
		// with nothing saved.
		if (newName.length() == 0) {
			ViewUtils.showAlert(BabyNamesEditFavoriteActivity.this, getString(R.string.name_required), getString(R.string.name_cannot_be_empty));
		}
		else {
			// The same ordering is passed in both position arguments, so editing keeps the entry's
			// place in the list.
			if(ordering != 0) BabyNameUtils.updateFavoriteName(BabyNamesEditFavoriteActivity.this, newName, gender, ordering, oldName, oldGender, ordering);
			else BabyNameUtils.addToEndOfFavorites(BabyNamesEditFavoriteActivity.this, newName, gender);
			//Remember whether the last gender picked was female
			Prefs.putBoolean(BabyNamesEditFavoriteActivity.this, "last_picked_female", gender == 1);
			// Only reached after a save, so an empty name never closes the screen.
			finish();
		}
	}
	
}
