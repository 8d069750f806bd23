/*
 * Collects advanced name-search criteria and sends each one that is set as an extra to
 * BabyNamesSearchResultsActivity. The criteria are a gender from a male/female segmented control,
 * starts-with, ends-with and meaning text, and an origin picked from a dialog. The picked origin
 * is stored only as the label of the choose-origin button, so getNamesSearch reads it back from
 * that label and treats the placeholder text as no origin. On each resume the soft keyboard is
 * hidden after a short delay.
 */
package com.midevan.babybumpcore.activity.babynames;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.util.BabyNameUtils;
import com.midevan.community.util.Utils;
import com.midevan.community.util.ViewUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.List;

public class BabyNamesAdvancedSearchActivity extends BabyBumpBaseActivity {
	
	/**
	 * 0 means male and 1 female, as set by the radio listeners. The start value of 0 matches the
	 * male button checked in onCreate, and a value of 2 would leave gender out of the search
	 * intent.
	 */
	protected int gender = 0;
	protected EditText startsWithEditText;
	protected EditText endsWithEditText;
	protected EditText meaningEditText;
	protected Button chooseOriginButton;
	protected AlertDialog originsPopup = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		ViewUtils.setContentViewWithGCRetry(this, R.layout.baby_names_adv_search);
		
		setTitle(R.string.names_search);
		
		RadioButton maleButton = (RadioButton)findViewById(R.id.male_button);
		RadioButton femaleButton = (RadioButton)findViewById(R.id.female_button);	
		SegmentedGroup maleFemaleSegmentedGroup = (SegmentedGroup)findViewById(R.id.maleFemaleSegmentedGroup);
		maleFemaleSegmentedGroup.setTintColor(ViewUtils.colorFromThemeAttribute(this, R.attr.actionBarBackground));
		
		maleButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				gender = 0;
			}
		});
		// setChecked does not fire the OnClickListener, so gender stays at its initial 0, which
		// already matches male.
		maleButton.setChecked(true);

		femaleButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				gender = 1;
			}
		});
		
		startsWithEditText = (EditText)findViewById(R.id.starts_with_edittext);
		endsWithEditText = (EditText)findViewById(R.id.ends_with_edittext);
		meaningEditText = (EditText)findViewById(R.id.meaning_edittext);
		chooseOriginButton = (Button)findViewById(R.id.choose_origin_button);
		
		chooseOriginButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				chooseOriginPressed();
			}
		});
		
        Button getNamesButton = (Button)findViewById(R.id.get_names_button);
        getNamesButton.setOnClickListener(new View.OnClickListener() {         
			@Override
			public void onClick(View v) {
				getNamesSearch();
			}
		});
	}
	
	/** The user has pressed the get names button. We need to build an intent that defines
	 * the search criteria and send it to the activity that will actually perform the search
	 */
	protected void getNamesSearch() {
		Intent intent = new Intent(BabyNamesAdvancedSearchActivity.this, BabyNamesSearchResultsActivity.class);
		if (gender != 2) {
			intent.putExtra("advSearchGender", gender);
		}
		String startsWith = startsWithEditText.getText().toString();
		// getText().toString() is never null, and the trim test drops whitespace-only input. Text
		// that passes is sent untrimmed, e.g. " An" is sent as " An".
		if (startsWith != null && startsWith.trim().length() > 0){
			intent.putExtra("advSearchStartsWith", startsWith);
		}
		String endsWith = endsWithEditText.getText().toString();
		if (endsWith != null && endsWith.trim().length() > 0){
			intent.putExtra("advSearchEndsWith", endsWith);
		}		
		String meaning = meaningEditText.getText().toString();
		if (meaning != null && meaning.trim().length() > 0){
			intent.putExtra("advSearchMeaning", meaning);
		}
		
		String origin = chooseOriginButton.getText().toString();
		// Compares against the localized placeholder string, so the origin extra is added only
		// after a pick in the dialog has replaced the button label.
		if(origin != null && !origin.equals(getString(R.string.choose_origin))) intent.putExtra("advSearchOrigin", origin);

		startActivity(intent);			
	}
	
	/** Called when the user wants to choose an origin to search names by. Display a popup with
	 * a list of possible name origins */
	protected void chooseOriginPressed() {			
		  AlertDialog.Builder alert = Utils.getAlertDialogBuilder(this);
		  alert.setTitle(getString(R.string.choose_origin));
			
		  // Origins are reloaded from BabyNameUtils every time the dialog opens.
		  final List<String> nameOrigins = BabyNameUtils.loadOrigins(this);
			
		  // setItems needs an array. Copying index by index keeps positions equal, so the click's
		  // which index maps straight back into nameOrigins.
		  CharSequence[] charSeqArray = new CharSequence[nameOrigins.size()];
		  for(int i = 0; i < nameOrigins.size(); i++){
		    String origin = nameOrigins.get(i);
		    charSeqArray[i] = origin;
		  }
		  
		  alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		      String origin = nameOrigins.get(which);
		      chooseOriginButton.setText(origin);
		      // originsPopup holds the dialog returned by show() below; the null check guards
		      // against the field not having been set.
		      if (originsPopup != null) {
		    	  originsPopup.dismiss();
		      }
		    }
		  });

		  alert.setNegativeButton(getString(R.string.cancel), null);
		  originsPopup = alert.show();
	}
	
	/** Hide the soft keyboard 500ms after being resumed. */
	public void onResume() {
		
		super.onResume();
		
		// postDelayed needs a view to run on the UI thread. If the layout has no RootView the
		// keyboard is left as it is; otherwise it is hidden 500 ms later.
		View view = findViewById(R.id.RootView);
		if (view != null) {
			view.postDelayed(new Runnable() {
				@Override
				public void run() {
					ViewUtils.hideSoftInput(BabyNamesAdvancedSearchActivity.this);
				}
			}, 500);
		}
	}	
}
