/*
 * Edits one stored photo chosen by the "photoId" extra: its caption, date, body week and whether
 * it is the profile photo. Each caption edit, date pick and change of week selection calls save,
 * which writes the caption and week through DBManager.updatePhoto. The profile checkbox instead
 * writes the photo's filename to the profile_photo_path preference. Spinner position p stands for
 * week p + 2.
 */
package com.midevan.babybumpcore;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.midevan.babybumpcore.model.Photo;
import com.midevan.babybumpcore.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class EditPhoto extends BabyBumpBaseActivity {

	
	TextView mTitleTextView;
	ImageView mMainImageView;
	CheckBox mProfilePhotoCheckbox;
	Spinner mBodyWeekSpinner;
	EditText mCaptionEditText;
	Button mSelectDateButton;
	Photo mPhoto;
	Date mDate;
	
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.photo_edit);
    setTitle(R.string.photo_details);
    
    mTitleTextView = (TextView)findViewById(R.id.title);
    mMainImageView = (ImageView)findViewById(R.id.img);
    mProfilePhotoCheckbox = (CheckBox)findViewById(R.id.profilePhoto);
    mBodyWeekSpinner = (Spinner)findViewById(R.id.bodyWeek);
    mCaptionEditText = (EditText)findViewById(R.id.caption);
    mSelectDateButton = (Button)findViewById(R.id.selDate);
    
    // Photo id 0 is used when the extra is missing.
    int photoId = getIntent().getIntExtra("photoId", 0);
    mPhoto = DBManager.getPhotoById(this, photoId);
    
    mMainImageView.setImageBitmap(mPhoto.getBitmap(this));
    // A caption stored as the literal text "null" is shown as empty, like a null or empty caption.
    if (mPhoto.getCaption() != null && !mPhoto.getCaption().isEmpty() && !mPhoto.getCaption().equals("null")) {
    	mCaptionEditText.setText(mPhoto.getCaption());
    } else {
    	mCaptionEditText.setText("");
    }
    
    mCaptionEditText.addTextChangedListener(new TextWatcher() {
		@Override
		public void afterTextChanged(Editable arg0) {
			save();
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	});
    
    
    // mDate holds the photo's current date and is updated by each date pick; the button shows it
    // with the full month name.
    mDate = new Date(mPhoto.getPhotoDate());
    
    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy", Locale.US);
    mSelectDateButton.setText(sdf.format(mDate));
    mSelectDateButton.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
				@Override
				public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
					// GregorianCalendar also uses a 0-based month, so the picked values pass
					// straight through and give local midnight of that day.
					GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
					mPhoto.setPhotoDate(cal.getTime().getTime());
					mSelectDateButton.setText(sdf.format(cal.getTime()));
					mDate = cal.getTime();
					save();
				}
			};
			// Fills the picker by formatting mDate as MM-dd-yyyy and splitting it. The month in
			// that text is 1-based, so "03" becomes 2 for DatePickerDialog's 0-based month.
			SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy", Locale.US);
			String date_str = sdf.format(mDate);
			String[] split_date = date_str.split("-");
			int year = Integer.parseInt(split_date[2]);
			int monthOfYear = Integer.parseInt(split_date[0]);
			int dayOfMonth = Integer.parseInt(split_date[1]);
			DatePickerDialog dp = new DatePickerDialog(EditPhoto.this, listen, year, monthOfYear-1, dayOfMonth);
			dp.setTitle(null);
			dp.show();
		}
	});
    
    // Position 0 is "None" and positions 1 to 38 are weeks 3 to 40, so week 10 is position 8.
    ArrayAdapter<CharSequence> adapterCategory = new ArrayAdapter<CharSequence>(this, R.layout.dropd);
    adapterCategory.add("None");
    for(int i = 3; i < 41; i++){
    	adapterCategory.add("Week " + i);
    }
    mBodyWeekSpinner.setAdapter(adapterCategory);
	// Week 0 leaves the spinner on "None".
	if(mPhoto.getWeekNumber() != 0){
		mBodyWeekSpinner.setSelection(mPhoto.getWeekNumber() - 2, true);
	}
	mBodyWeekSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			// The first layout reports the week already shown; only another week is saved.
			if (position != Math.max(mPhoto.getWeekNumber() - 2, 0)) {
				save();
			}
		}
		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	});
	
	// The checkbox starts checked only when the stored profile path equals this photo's filename.
	// The listener is attached afterwards, so this initial check does not write the preference.
	if(Preferences.get(this,"profile_photo_path").equals(mPhoto.getFilename())){
    	mProfilePhotoCheckbox.setChecked(true);
    }
    mProfilePhotoCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(mProfilePhotoCheckbox.isChecked()){
				Preferences.put(EditPhoto.this,"profile_photo_path", mPhoto.getFilename());
			}else{
				Preferences.put(EditPhoto.this,"profile_photo_path", "");
			}
		}
	});
    
  }
  
  
  /**
   * The week is stored as position + 2, so "None" saves week 2, not 0. The date is not set here;
   * the date listener sets it on mPhoto just before calling save.
   */
  public void save() {
	  mPhoto.setCaption(mCaptionEditText.getText().toString());
	  mPhoto.setWeekNumber(mBodyWeekSpinner.getSelectedItemPosition()+2);
	  DBManager.updatePhoto(this, mPhoto); 
  }
}
