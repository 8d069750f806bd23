/*
 * Shows one baby name's details. It reads the "babyName" extra and an optional "gender" extra,
 * which defaults to 2, and looks the name up with BabyNameUtils.getBabyNameByExactName. When a
 * record is found, its stored name, origins, meaning and gender are shown. When none is found, the
 * raw name is shown with unknown origin and meaning and the gender from the intent. The
 * add-to-favorites button passes whichever name and gender were shown on to
 * BabyNamesFavoritesActivity.
 */
package com.midevan.babybumpcore.activity.babynames;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.BabyName;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.util.ViewUtils;

public class BabyNamesDetailActivity extends BabyBumpBaseActivity {
	
	protected BabyName babyName;
	
	/**
	 * Without a gender extra, onCreate falls back to 2, so an unmatched name is shown with unknown
	 * gender.
	 */
	public static void callBabyNamesDetailActivity(Activity fromActivity, String name) {
		Intent intent = new Intent(fromActivity, BabyNamesDetailActivity.class);
		intent.putExtra("babyName", name);
		fromActivity.startActivity(intent);
	}
	
	public static void callBabyNamesDetailActivity(Activity fromActivity, String name, int gender) {
		Intent intent = new Intent(fromActivity, BabyNamesDetailActivity.class);
		intent.putExtra("babyName", name);
		intent.putExtra("gender", gender);
		fromActivity.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_detail);
		
		setTitle(R.string.name_detail);
		
		TextView nameTextView = (TextView)findViewById(R.id.baby_name_textview);
		TextView originTextView = (TextView)findViewById(R.id.origin_textview);
		TextView meaningTextView = (TextView)findViewById(R.id.meaning_textview);
		
		// getExtras() must be non-null; both launch helpers always add "babyName", but any other
		// launcher without extras would fail here.
		final String name = getIntent().getExtras().getString("babyName");
		final int gender = getIntent().getIntExtra("gender", 2);
		
		babyName = BabyNameUtils.getBabyNameByExactName(this, name);
		
		if (babyName != null) {
			// Trimming affects display only; the favorites button passes the untrimmed
			// babyName.getName().
			nameTextView.setText(babyName.getName().trim());
			originTextView.setText(getString(R.string.origin) + ": " + babyName.getFriendlyOrigins());
			meaningTextView.setText(getString(R.string.meaning) + ": " + babyName.getMeaning());
			updateGenderInfo(babyName.getGender());
		}
		else {
			if (name != null) {
				nameTextView.setText(name.trim());
			}			
			originTextView.setText(getString(R.string.origin) + ": " + getString(R.string.unknown));
			meaningTextView.setText(getString(R.string.meaning) + ": " + getString(R.string.unknown));
			updateGenderInfo(gender);
		}
		
        Button addToFavoritesButton = (Button)findViewById(R.id.add_to_favorites_button);
        addToFavoritesButton.setOnClickListener(new View.OnClickListener() {         
			@Override
			public void onClick(View v) {
				if (babyName != null) {
					BabyNamesFavoritesActivity.callBabyNameFavoritesActivity(BabyNamesDetailActivity.this, babyName.getName(), babyName.getGender());
				}
				else {
					// Uses the raw intent values, so an unmatched name is still saved with the
					// gender it was opened with, possibly 2.
					BabyNamesFavoritesActivity.callBabyNameFavoritesActivity(BabyNamesDetailActivity.this, name, gender);
				}
			}
		});
	}
	
	/**
	 * 1 shows female and 0 male, each with its symbol. Any other value shows unknown and leaves
	 * the image unchanged. The image view is optional in the layout, but the gender text view must
	 * exist.
	 */
	protected void updateGenderInfo(int gender) {
		TextView genderTextView = (TextView)findViewById(R.id.gender_textview);
		ImageView genderImageView = (ImageView)findViewById(R.id.gender_imageview);
		
		if (gender == 1) {
			genderTextView.setText(getString(R.string.gender) + ": " + getString(R.string.female));
			if (genderImageView != null) {
				genderImageView.setBackgroundResource(R.drawable.femalesymbol);
			}
		} 
		else if (gender == 0) {
			genderTextView.setText(getString(R.string.gender) + ": " + getString(R.string.male));
			if (genderImageView != null) {
				genderImageView.setBackgroundResource(R.drawable.malesymbol);
			}
		}
		else {
			genderTextView.setText(getString(R.string.gender) + ": " + getString(R.string.unknown));
		}
	}
	
}
