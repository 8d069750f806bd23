/*
 * Lets the user edit one photo's caption, date, pregnancy week and profile-photo flag, and writes
 * each change back through DBManager as it happens. The Photo arrives as a serializable intent
 * extra under "photo". onCreate fills each widget from it and then attaches listeners. The
 * caption, date and week listeners call save(), which copies the caption and spinner week into the
 * photo before updating the database. The profile flag is not stored on the photo; it lives in
 * Preferences as a filename under "profile_photo_path".
 */
package com.midevan.babybump;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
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

import com.midevan.babybump.model.Photo;
import com.midevan.babybump.util.Preferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;

public class EditPhoto extends BaseActivity {

  TextView title = null;
  ImageView mainImage = null;
  CheckBox profilePhoto = null;
  Spinner bodyWeek = null;
  EditText caption = null;
  Button selDate = null;
  /**
   * The photo being edited; every listener changes this same instance and passes it to
   * DBManager.updatePhoto.
   */
  Photo p = null;
  /**
   * Mirrors p.photoDate so the picker can open on the currently shown day.
   */
  Date dat = null;
  
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    setContentView(R.layout.editphoto);
    
    title = (TextView)findViewById(R.id.title);
    mainImage = (ImageView)findViewById(R.id.img);
    profilePhoto = (CheckBox)findViewById(R.id.profilePhoto);
    bodyWeek = (Spinner)findViewById(R.id.bodyWeek);
    caption = (EditText)findViewById(R.id.caption);
    selDate = (Button)findViewById(R.id.selDate);
    
    p = (Photo)this.getIntent().getSerializableExtra("photo");
    
    mainImage.setImageBitmap(p.getBitmap());
    caption.setText(p.url);
    
    // Attached after setText, so filling the caption from the photo does not trigger a save; every
    // later edit saves the whole photo.
    caption.addTextChangedListener(new TextWatcher() {
		public void afterTextChanged(Editable arg0) {
			save();
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		}

		public void onTextChanged(CharSequence s, int start, int before,
			int count) {
		}
	});
    
    // photoDate is read as epoch milliseconds, as Date(long) expects.
    dat = new Date(p.photoDate);
    final SimpleDateFormat sdf = new SimpleDateFormat("MMMM dd, yyyy");
    selDate.setText(sdf.format(dat));
    
    selDate.setOnClickListener(new View.OnClickListener() {

		public void onClick(View v) {
			DatePickerDialog.OnDateSetListener listen = new DatePickerDialog.OnDateSetListener() {
				
				public void onDateSet(DatePicker view, int year, int monthOfYear,
						int dayOfMonth) {
					// GregorianCalendar also counts months from zero, so the picker's month passes
					// straight through; the time of day is midnight in the default time zone.
					GregorianCalendar cal = new GregorianCalendar(year, monthOfYear, dayOfMonth);
					p.photoDate = cal.getTime().getTime();
					selDate.setText(sdf.format(cal.getTime()));
					dat = cal.getTime();
					save();
				}
			};
			
			// Recovers year, month and day by formatting dat as MM-dd-yyyy and splitting on the
			// dashes; the parsed month is lowered by one below because DatePickerDialog counts
			// months from zero, so a month part of "03" opens the picker on index 2.
			SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd-yyyy");
			String[] parts = sdf2.format(dat).split("-");
			int year = Integer.parseInt(parts[2]);
			int monthOfYear = Integer.parseInt(parts[0]);
			int dayOfMonth = Integer.parseInt(parts[1]);
			DatePickerDialog dp = new DatePickerDialog(EditPhoto.this, listen, year, monthOfYear - 1, dayOfMonth);
			dp.setTitle(null);
			dp.show();
			
		}
	});
    
    // Position 0 is "None" and positions 1 to 38 are Week 3 to Week 40, so a week's position is
    // the week minus 2.
    ArrayAdapter<CharSequence> adapterCategory = new ArrayAdapter<CharSequence>(this, R.layout.dropd);
    adapterCategory.add("None");
    for (int i = 3; i < 41; i++)
    	adapterCategory.add("Week " + i);
    bodyWeek.setAdapter(adapterCategory);
    
    // A weekNumber of 0 leaves the spinner on "None"; week 10 selects position 8, which is "Week
    // 10".
    if (p.weekNumber != 0)
    	bodyWeek.setSelection(p.weekNumber - 2, true);
    
    bodyWeek.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// The first layout reports the week already shown; only another week is saved.
			if (position != Math.max(p.weekNumber - 2, 0))
				save();
		}

		public void onNothingSelected(AdapterView<?> parent) {
		}
	});
    
    // Checked only when the stored profile path equals this photo's filename; this is set before
    // the listener is attached, so it does not write the preference.
    if (Preferences.get(this, "profile_photo_path").equals(p.filename)) {
    	profilePhoto.setChecked(true);
    }
    profilePhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Checking stores this photo's filename; unchecking stores an empty string, which
			// clears the preference whatever photo it named.
			if (profilePhoto.isChecked()) {
				Preferences.put(EditPhoto.this, "profile_photo_path", p.filename);
			} else {
				Preferences.put(EditPhoto.this, "profile_photo_path", "");
			}
		}
	});
    
    
  }
  
  public void save() {
	  p.url = caption.getText().toString();
	  // Inverse of the selection mapping: position 8 stores week 10, and position 0 ("None")
	  // stores 2.
	  p.weekNumber = bodyWeek.getSelectedItemPosition() + 2;
	  DBManager.updatePhoto(EditPhoto.this, p);
  }
  
}
