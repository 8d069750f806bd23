/*
 * Shows the journal as two swipeable pages, a JournalDay fragment at position 0 and a JournalMonth
 * fragment at position 1, linked to a sliding tab strip. Back, forward and share presses in the
 * action bar go only to the delegate whose getKind() equals currentFragmentKind. The page-change
 * listener updates that value when a tab is selected. The back and forward items are shown only on
 * the day page, and selecting a page rebuilds the menu so they follow it. The selected day, month,
 * year and current Journal are held here behind public getters and setters.
 */
package com.midevan.babybumpcore.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.BabyBumpLeftNav;
import com.midevan.babybumpcore.JournalDay;
import com.midevan.babybumpcore.JournalMonth;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.fragment.JournalFragmentDelegate;
import com.midevan.babybumpcore.model.Journal;
import com.midevan.community.ui.SlidingTabLayout;
import com.midevan.community.util.SlipConfig;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;

public class JournalActivity extends BabyBumpBaseActivity {

	private JournalDay journalDay = null;
	private JournalMonth journalMonth = null;

	/**
	 * Filled in onCreate in a fixed order, day first and then month; the menu handlers scan it to
	 * find the delegate that matches currentFragmentKind.
	 */
	private ArrayList<JournalFragmentDelegate> delegates = new ArrayList<JournalFragmentDelegate>();
	/**
	 * Only onPageSelected changes this, so until a page is first selected this initial value alone
	 * decides which delegate receives menu presses.
	 */
	private int currentFragmentKind = 1; 

	private Journal currentJournal;

	private int selectedDay;
	private int selectedMonth;
	private int selectedYear;

	private ViewPager viewPager;
	
	public static void callJournalActivityWithoutLeftNav(final Context context) {
		Intent intent = new Intent(context, JournalActivity.class);
		intent.putExtra("NavBaseIntentDoNotShowLeftNav", true);
		context.startActivity(intent);

	}

	@Override
	protected void onCreate(Bundle loadedInstanceState) {
		super.onCreate(loadedInstanceState);

		ViewUtils.setContentView(this, R.layout.journal);

		setTitle(R.string.lnv_journal);

		// FragmentPagerAdapter tags its fragments "android:switcher:<pagerId>:<position>". After
		// recreation the FragmentManager already holds those instances, so reusing them keeps the
		// delegates list and the adapter pointing at the fragments actually shown rather than at
		// new, unattached copies.
		Fragment restoredDay = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		journalDay = (restoredDay instanceof JournalDay) ? (JournalDay) restoredDay : new JournalDay();
		delegates.add(journalDay);
		
		Fragment restoredMonth = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":1");
		journalMonth = (restoredMonth instanceof JournalMonth) ? (JournalMonth) restoredMonth : new JournalMonth();
		delegates.add(journalMonth);
		
		viewPager = (ViewPager) findViewById(R.id.pager);
	    // The adapter receives the same two instances stored in the fields, so the listener, the
	    // delegates and the pager all act on one pair of fragments.
	    viewPager.setAdapter(new JournalFragmentAdapter(getSupportFragmentManager(), this, journalDay, journalMonth));

	    SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
	    tabLayout.setViewPager(viewPager);
	    tabLayout.setOnPageChangeListener(new PageChangeListener());

	}
	
	@Override
	protected void onResume() {

		super.onResume();

		setPressedLeftNav();
	}	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Stays true for back, forward and share even when no delegate's kind matches, so those
		// items are always reported as handled.
		boolean consumed = true;
		if (item.getItemId() == R.id.back){
			for(JournalFragmentDelegate d : delegates){
				if(currentFragmentKind == d.getKind())d.onBackwardPressed();
			}
		}else if (item.getItemId() == R.id.forward){
			for(JournalFragmentDelegate d : delegates){
				if(currentFragmentKind == d.getKind())d.onForwardPressed();
			}
		}else if (item.getItemId() == R.id.share){
			for(JournalFragmentDelegate d : delegates){
				if(currentFragmentKind == d.getKind())d.onSharePressed();
			}
		}else{
			consumed = super.onOptionsItemSelected(item);
		}
		
		return consumed;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater mi = getMenuInflater();
		mi.inflate(R.menu.journal_activity_actions, menu);
		MenuItem mm = null;
		mm = menu.findItem(R.id.back);	
		// Depends on viewPager being set in onCreate; getCurrentItem() == 0 means the day page, so
		// on the month page both back and forward are hidden.
		if(mm != null) mm.setVisible(viewPager.getCurrentItem() == 0);
		mm = menu.findItem(R.id.forward);	
		if(mm != null) mm.setVisible(viewPager.getCurrentItem() == 0);
		return super.onCreateOptionsMenu(menu);
	}

	public void onBackPressed() {

		// Uses == rather than a bit test, so this is true only when FLAG_ACTIVITY_CLEAR_TOP is the
		// sole flag; with any extra flag set it is false.
		boolean goToHomeOnConfirm = getIntent().getFlags() == Intent.FLAG_ACTIVITY_CLEAR_TOP;
		ViewUtils.warnOnBack(goToHomeOnConfirm, JournalActivity.this, new ViewUtils.ConfirmedBack(){
			public void onConfirmedBack() {
				// Calls the superclass handler directly; calling onBackPressed() here would
				// re-enter this override and prompt again.
				JournalActivity.super.onBackPressed();
			}
		});
	}

	private void setPressedLeftNav() {
		if (SlipConfig.isNavLeft(R.layout.journal, getIntent())) BabyBumpLeftNav.setPressedJournal(this);
	}

	public int getSelectedDay() {
		return selectedDay;
	}

	public void setSelectedDay(int selectedDay) {
		this.selectedDay = selectedDay;
	}

	public int getSelectedMonth() {
		return selectedMonth;
	}

	public void setSelectedMonth(int selectedMonth) {
		this.selectedMonth = selectedMonth;
	}

	public int getSelectedYear() {
		return selectedYear;
	}

	public void setSelectedYear(int selectedYear) {
		this.selectedYear = selectedYear;
	}


	public Journal getCurrentJournal() {
		return currentJournal;
	}

	public void setCurrentJournal(Journal currentJournal) {
		this.currentJournal = currentJournal;
	}

	public void setCurrentFragmentKind(int currentFragmentKind) {
		this.currentFragmentKind = currentFragmentKind;
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Any position other than 0 is treated as the month page, matching the adapter's
			// getCount() of 2.
			if(position == 0){
				setCurrentFragmentKind(journalDay.getKind());
				journalDay.tabWasSelected(JournalActivity.this);
				journalDay.refreshUI();
			}else{
				setCurrentFragmentKind(journalMonth.getKind());
				journalMonth.tabWasSelected(JournalActivity.this);
				journalMonth.refreshCalendar();
			}
			// Makes onCreateOptionsMenu run again so the back and forward visibility follows the
			// page just selected.
			supportInvalidateOptionsMenu();
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}
		
	}
	
	public void switchToDayTab(){
		viewPager.setCurrentItem(0);
	}
	
	/**
	 * Static, so it holds no reference to the activity beyond the fields passed in. getItem hands
	 * back the stored instances instead of creating fragments, which keeps the pager's fragments
	 * identical to the ones found by tag in onCreate.
	 */
	private static class JournalFragmentAdapter extends FragmentPagerAdapter {
		
		private Context context;
		private JournalDay journalDay;
		private JournalMonth journalMonth;
		
		public JournalFragmentAdapter(FragmentManager fragmentManager, Context context, JournalDay journalDay, JournalMonth journalMonth) {
			super(fragmentManager);
			this.context = context;
			this.journalDay = journalDay;
			this.journalMonth = journalMonth;
		}

		@Override
		public int getCount() {
			return 2;
		}

		@Override
		public Fragment getItem(int position) {
			return (position == 0) ? journalDay : journalMonth;
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			return (position == 0) ? context.getString(R.string.day) : context.getString(R.string.month);
		}
		
	}

}
