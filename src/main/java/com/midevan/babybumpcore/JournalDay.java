/*
 * A form fragment for one day's journal entry: weight and waist with unit toggles, several
 * free-text fields, a notes box and a button that opens the charts screen. onCreateView binds the
 * widgets and builds shared listeners, defaults the selected date to today, then calls refreshUI.
 * refreshUI looks up the Journal for the selected date, fills the widgets through
 * setCurrentJournal and reattaches the listeners. Edits flow back through updateJournalFromUI,
 * followed by a save, on focus changes, key releases, unit clicks, key-up, pause and before moving
 * to another day.
 */
package com.midevan.babybumpcore;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.midevan.babybumpcore.activity.JournalActivity;
import com.midevan.babybumpcore.fragment.JournalFragment;
import com.midevan.babybumpcore.fragment.JournalFragmentDelegate;
import com.midevan.babybumpcore.model.Journal;
import com.midevan.babybumpcore.model.Prefs;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.ViewUtils;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class JournalDay extends JournalFragment implements JournalFragmentDelegate {

	/**
	 * Every widget is stored in a field before refreshUI runs, because refreshUI and
	 * setCurrentJournal use those fields. The listeners built here are single instances reused on
	 * every refresh.
	 */
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.journalday, container, false);
		
		weight = (EditText) view.findViewById(R.id.weight);
		weightLb = (RadioButton) view.findViewById(R.id.weightLb);
		weightKg = (RadioButton) view.findViewById(R.id.weightKg);
		
		waist = (EditText) view.findViewById(R.id.waist);
		waistIn = (RadioButton) view.findViewById(R.id.waistIn);
		waistCm = (RadioButton) view.findViewById(R.id.waistCm);
		
		viewCharts = (Button) view.findViewById(R.id.viewCharts);
		
		mood = (EditText) view.findViewById(R.id.mood);
		energy = (EditText) view.findViewById(R.id.energy);
		appetite = (EditText) view.findViewById(R.id.appetite);
		cravings = (EditText) view.findViewById(R.id.cravings);
		morningSickness = (EditText) view.findViewById(R.id.morningSickness);
		otherNotes = (EditText) view.findViewById(R.id.otherNotes);
		
		scroller = (ScrollView) view.findViewById(R.id.scroller);
		
		mWeightSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.weightSegmentedGroup);
		mWaistSegmentedGroup = (SegmentedGroup) view.findViewById(R.id.waistSegmentedGroup);
		
		mWeightSegmentedGroup
				.setTintColor(ViewUtils.colorFromThemeAttribute(getActivity(), R.attr.actionBarBackground));
		mWaistSegmentedGroup
				.setTintColor(ViewUtils.colorFromThemeAttribute(getActivity(), R.attr.actionBarBackground));

		// Runs on both gaining and losing focus, so moving from one field to another saves the
		// entry twice. For fields other than weight and waist, it records the field and, after 800
		// ms on a background thread, scrolls the view down 50 pixels.
		focusChangeListener = new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				updateJournalFromUI();
				getCurrentJournal().save(getJournalActivity());
				if (v != weight && v != waist) {
					currentView = v;
					new Thread() {

						public void run() {
							try {
								Thread.sleep(800);
							} catch (Exception e) {
							}
							// The sleep happens off the UI thread, and the scroll is posted back
							// because views may only be touched on the UI thread.
							scroller.post(new Runnable() {
								public void run() {
									scroller.smoothScrollBy(0, 50);
								}

							});

						}

					}.start();

				}
			}
		};
		
		// Saves on every action other than ACTION_DOWN, so a normal key press saves once, on
		// release. Returning false lets the key still reach the EditText.
		keyListener = new View.OnKeyListener() {
		    @Override
		    
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		    	if ((event.getAction() != KeyEvent.ACTION_DOWN)) {
		    		updateJournalFromUI();
					getCurrentJournal().save(getJournalActivity());
		    	}

		      return false;
		    }
		  };

		// All three at zero means no date has been chosen yet. Today's date is taken in the
		// device's local time zone.
		if ((getSelectedYear() == 0) && (getSelectedMonth() == 0) && (getSelectedDay() == 0)) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.setTimeZone(TimeZone.getDefault());

			setSelectedYear(cal.get(GregorianCalendar.YEAR));
			setSelectedMonth(cal.get(GregorianCalendar.MONTH));
			setSelectedDay(cal.get(GregorianCalendar.DAY_OF_MONTH));
		}

		// The unit is stored on the UI thread, and the save is posted to run on the UI thread.
		weightLb.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The field is also read by updateJournalFromUI, so later saves keep this unit.
				weightUnits = "Lb";
				scroller.post(new Runnable() {
					public void run() {
						getCurrentJournal().setWeightUnits(weightUnits);
						getCurrentJournal().save(getJournalActivity());
					}
				});
			}
		});

		weightKg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				weightUnits = "Kg";
				scroller.post(new Runnable() {
					public void run() {
						getCurrentJournal().setWeightUnits(weightUnits);
						getCurrentJournal().save(getJournalActivity());
					}
				});
			}
		});

		waistIn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				waistUnits = "in";
				scroller.post(new Runnable() {
					public void run() {
						getCurrentJournal().setWaistUnits(waistUnits);
						getCurrentJournal().save(getJournalActivity());
					}
				});
			}
		});

		waistCm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				waistUnits = "cm";
				scroller.post(new Runnable() {
					public void run() {
						getCurrentJournal().setWaistUnits(waistUnits);
						getCurrentJournal().save(getJournalActivity());
					}
				});
			}
		});

		// Kept as a field so refreshUI can remove this exact instance before the notes text is
		// reloaded. The null check skips saving when no entry is loaded.
		otherNotesTextWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// do nothing
			}

			public void afterTextChanged(Editable s) {
				if (getCurrentJournal() != null) {
					getCurrentJournal().setNotes(s.toString());
					getCurrentJournal().save(getJournalActivity());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				// Uses the same 1200-pixel scroll as the notes focus listener and onKeyUp.
				scroller.smoothScrollBy(0, 1200);
			}				
		};

		// Must come after the listeners are created, because refreshUI attaches them.
		refreshUI();

		viewCharts.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent i=new Intent(getJournalActivity(), Graphs.class);
				startActivity(i);
			}

		});
		
		// Posted so that it runs once the view is attached and has a window token; before that,
		// getWindowToken returns null.
		final InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		weight.post(new Runnable() {
			public void run() {
				imm.hideSoftInputFromWindow(weight.getWindowToken(), 0);
			}
		});
		
		return view;
	}

	/**
	 * Copies every widget into the activity's current journal and does nothing if there is none.
	 * Text that fails to parse as a number is stored as 0: "62.5" becomes 62.5, while "" or "abc"
	 * becomes 0.0. The caller is responsible for saving.
	 */
	public void updateJournalFromUI() {
		Journal journal = getJournalActivity().getCurrentJournal();
		if (journal != null) {
			journal.setWeightUnits(weightUnits);
			try {
				journal.setWeight(Double.parseDouble(weight.getText().toString()));
			} catch (NumberFormatException e) {
				journal.setWeight(0.);
			}

			journal.setWaistUnits(waistUnits);
			try {
				journal.setWaist(Double.parseDouble(waist.getText().toString()));
			} catch (NumberFormatException e) {
				journal.setWaist(0.);
			}

			journal.setMood(mood.getText().toString());
			journal.setEnergy(energy.getText().toString());
			journal.setAppetite(appetite.getText().toString());
			journal.setMorningSickness(morningSickness.getText().toString());
			journal.setCravings(cravings.getText().toString());
			journal.setNotes(otherNotes.getText().toString());
		}
	}

	/**
	 * Fills the widgets from the given entry after the superclass stores it. For each unit, the
	 * entry's own value is used when it is non-null; otherwise the default comes from the prefs.
	 * The unit field is always set. A unit other than lb/kg or in/cm, compared case-insensitively,
	 * leaves both radio buttons as they were.
	 */
	protected void setCurrentJournal(Journal journal) {
		super.setCurrentJournal(journal);

		Prefs prefs = DBManager.loadPrefs(getJournalActivity());
		mood.setText(journal.getMood());
		energy.setText(journal.getEnergy());
		appetite.setText(journal.getAppetite());
		morningSickness.setText(journal.getMorningSickness());
		cravings.setText(journal.getCravings());
		otherNotes.setText(journal.getNotes());
		weight.setText(journal.getWeight() + "");

		{
			String units;
			if (journal.getWeightUnits() != null)
				units = journal.getWeightUnits();
			else {
				units = prefs.getWeightUnits();
			}
			weightUnits = units;
			// Locale.US keeps lower-casing independent of the device language, so "LB" always
			// becomes "lb".
			if (units.toLowerCase(Locale.US).equals("lb")) {
				weightLb.setChecked(true);
			} else if (units.toLowerCase(Locale.US).equals("kg")) {
				weightKg.setChecked(true);
			}
		}

		waist.setText(journal.getWaist() + "");

		{
			String units;
			if (journal.getWaistUnits() != null)
				units = journal.getWaistUnits();
			else {
				units = prefs.getLengthUnits();
			}
			waistUnits = units;
			if (units.toLowerCase(Locale.US).equals("in")) {
				waistIn.setChecked(true);
			} else if (units.toLowerCase(Locale.US).equals("cm")) {
				waistCm.setChecked(true);
			}
		}

		scroller.scrollBy(0, 0);
	}

	/**
	 * Does nothing while the fragment has no activity. Detaching comes first so that setText
	 * during the load does not fire the notes watcher and save half-loaded data. Because
	 * addTextChangedListener adds rather than replaces, removing the watcher also keeps it from
	 * being registered twice across onCreateView and onResume.
	 */
	public void refreshUI() {
		if (getJournalActivity()!=null) {
			weight.setOnFocusChangeListener(null);
			weight.setOnEditorActionListener(null);
			weight.setOnKeyListener(null);
			waist.setOnFocusChangeListener(null);
			waist.setOnKeyListener(null);
			mood.setOnFocusChangeListener(null);
			mood.setOnKeyListener(null);
			energy.setOnFocusChangeListener(null);
			energy.setOnKeyListener(null);
			appetite.setOnFocusChangeListener(null);
			appetite.setOnKeyListener(null);
			cravings.setOnFocusChangeListener(null);
			cravings.setOnKeyListener(null);
			morningSickness.setOnFocusChangeListener(null);
			morningSickness.setOnKeyListener(null);
			otherNotes.setOnFocusChangeListener(null);
			otherNotes.removeTextChangedListener(otherNotesTextWatcher);
			// The month is stored zero-based, like Calendar.MONTH, so 1 is added for display: a
			// stored 0 shows as 1.
			getJournalActivity().getSupportActionBar().setTitle(
					(1 + getSelectedMonth()) + "/" + getSelectedDay() + "/" + getSelectedYear());

			Journal journal = Journal.find(getJournalActivity(), getSelectedYear(), getSelectedMonth(),
					getSelectedDay());
			this.setCurrentJournal(journal);

			weight.setSingleLine();

			weight.setOnFocusChangeListener(focusChangeListener);
			// Hides the keyboard on the IME action. Returning false leaves the default handling of
			// the action in place.
			weight.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					try {
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					}
					catch (Exception e) {
						
					}
					return false;
				}
			});
			weight.setOnKeyListener(keyListener);
			
			waist.setOnFocusChangeListener(focusChangeListener);
			waist.setOnKeyListener(keyListener);
			
			mood.setOnFocusChangeListener(focusChangeListener);
			mood.setOnKeyListener(keyListener);
			
			energy.setOnFocusChangeListener(focusChangeListener);
			energy.setOnKeyListener(keyListener);
			
			appetite.setOnFocusChangeListener(focusChangeListener);
			appetite.setOnKeyListener(keyListener);
			
			cravings.setOnFocusChangeListener(focusChangeListener);
			cravings.setOnKeyListener(keyListener);
			
			morningSickness.setOnFocusChangeListener(focusChangeListener);
			morningSickness.setOnKeyListener(keyListener);				

			// The notes field gets its own focus listener, which does not save. It waits 1000 ms,
			// then scrolls 1200 pixels down.
			otherNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				public void onFocusChange(View v, boolean hasFocus) {
					currentView = v;
					new Thread() {
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (Exception e) {
							}
							scroller.post(new Runnable() {
								public void run() {
									scroller.smoothScrollBy(0, 1200);
								}
							});
						}
					}.start();
				}
			});

			otherNotes.addTextChangedListener(otherNotesTextWatcher);

			scroller.post(new Runnable() {
				public void run() {
					scroller.smoothScrollBy(0, 0);
				}
			});

		}
	}

	EditText appetite;
	RadioButton waistIn;
	/**
	 * Currently chosen waist unit, written by the unit clicks and setCurrentJournal and read by
	 * updateJournalFromUI. weightUnits works the same way for weight.
	 */
	String waistUnits;
	EditText mood;
	RadioButton waistCm;
	EditText waist;
	Button viewCharts;
	EditText otherNotes;
	RadioButton weightKg;
	EditText energy;
	ScrollView scroller;
	EditText morningSickness;
	EditText cravings;
	SegmentedGroup mWaistSegmentedGroup;
	EditText weight;
	RadioButton weightLb;
	String weightUnits;
	SegmentedGroup mWeightSegmentedGroup;
	Handler handler;
	/**
	 * Last field that took focus; onKeyUp checks whether it is the notes field.
	 */
	View currentView;

	private TextWatcher otherNotesTextWatcher;
	private View.OnFocusChangeListener focusChangeListener;
	private View.OnKeyListener keyListener;

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the entry for whatever date is selected when the fragment resumes.
		refreshUI();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Writes pending edits to the current entry before the fragment leaves the foreground.
		updateJournalFromUI();
		getCurrentJournal().save(getJournalActivity());
	}

	/**
	 * Asks for confirmation first. On "Yes", it deletes the current entry and refreshUI looks up
	 * the same date again, so the form shows whatever Journal.find then returns.
	 */
	public void deleteJournalDay() {
		new AlertDialog.Builder(getActivity()).setTitle("Please confirm")
				.setMessage("Are you sure you want to clear the current day?")
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int wich) {
						getCurrentJournal().delete(getJournalActivity());
						refreshUI();
					}
				}).setNegativeButton("No", null).create().show();
	}

	/**
	 * Shows a toast, then runs the email send on a new thread instead of the UI thread.
	 */
	public void openEmail() {
		Toast.makeText(getActivity(), "Please wait...", Toast.LENGTH_SHORT).show();
		new Thread() {
			public void run() {
				SystemServices.Email.send(getActivity(), "", DBManager.getJournalEmail(getActivity()));
			}
		}.start();
	}
	
    /**
     * Saves on every key-up. If the notes field last had focus, it scrolls toward the notes and
     * reports the event as handled; otherwise it returns false.
     */
    public boolean onKeyUp (int keyCode, KeyEvent evnt) {
		updateJournalFromUI();
		getCurrentJournal().save(getJournalActivity());

		boolean eventHandled = false;
		if (currentView == otherNotes) {
			scroller.post(new Runnable() {
				public void run() {
					scroller.smoothScrollBy(0, 1200);
				}
			});
			eventHandled = true;
		}
		return eventHandled;
    }


	@Override
	public void tabWasSelected(JournalActivity journalActivity) {
		
	}

	@Override
	public int getKind() {
		return 1;
	}
	
	/**
	 * Saving comes before decDay, so the edits go to the day being left. refreshUI then loads the
	 * new day.
	 */
	@Override
	public void onBackwardPressed() {
		if (isAdded()) {
			updateJournalFromUI();
			getCurrentJournal().save(getJournalActivity());
			decDay();
			refreshUI();
		}
	}

	@Override
	public void onForwardPressed() {
		// Same order as backward: save, move one day, reload.
		if (isAdded()) {
			updateJournalFromUI();
			getCurrentJournal().save(getJournalActivity());
			incDay();
			refreshUI();
		}
	
	}

	@Override
	public void onSharePressed() {
		openEmail();
	}	
}
