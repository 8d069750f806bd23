/*
 * Shows the tasks of one type grouped under their categories, with a filter between all tasks and
 * checked tasks only, an add action and an email export. On each resume, filterTasks reloads the
 * tasks from DBManager. categorizeTasks then groups them by category name and cuts the category
 * list down to the non-empty categories, and a fresh TaskListAdapter is installed.
 * orderedCategories and groupedTasks are shared state that the email export reads, so an export
 * reflects the last load.
 */
package com.midevan.babybumpcore.activity.birth;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.midevan.babybumpcore.BabyBumpBaseListActivity;
import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.lists.TaskListAdapter;
import com.midevan.babybumpcore.model.Category;
import com.midevan.babybumpcore.model.Task;
import com.midevan.community.util.SystemServices;
import com.midevan.community.util.ViewUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BirthListActivity extends BabyBumpBaseListActivity {

	/**
	 * Replaced in onCreate by the "taskType" extra; getInt gives 0 if that key is absent.
	 */
	protected int taskType = 1;
	protected ListView tasksListView;
	protected TaskListAdapter taskListAdapter;
	protected List<Task> tasksList;
	/**
	 * False shows all tasks and true shows only checked ones; this flag also drives the filter
	 * title in the menu.
	 */
	protected boolean loadCheckedTasks = false;
	protected ActionBar.Tab mAllTab;
	protected ActionBar.Tab mCheckedTab;
	
	List<Category> orderedCategories;
	protected Map<String, List<Task>> groupedTasks;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewUtils.setContentView(this, R.layout.birth_list);

        setTitle(R.string.birth);
        
        taskType = getIntent().getExtras().getInt("taskType");
        
     // Setup UI
        tasksListView = (ListView) findViewById(android.R.id.list);
        
        // Overrides the generic title set just above; any type other than 0 gets the newborn
        // essentials title.
        if (taskType == 0) {
        	setTitle(getString(R.string.birth_plan));
        } else {
        	setTitle(getString(R.string.newborn_essentials));
        }
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {
		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.add_item) {
	    	addTask();
			handled = true;
		} else if (itemId == R.id.email_tasks) {
			emailTasksList();
			handled = true;
		}
		// Items not handled here fall through to the base class.
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	// --------------------------------------
	// Options menu
	// --------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.birth_list_activity_actions, menu);
		
        MenuItem displayFilterItem = menu.findItem(R.id.display_filter);
        // The title shows the current filter, for example "Show: All".
        displayFilterItem.setTitle(getString(R.string.show) + ": " + (loadCheckedTasks ? getString(R.string.checked) : getString(R.string.all)));

		return super.onCreateOptionsMenu(menu);
	}
	
	public void onShowAllPressed(MenuItem menuItem) {
		// After the reload, the menu is invalidated so that onCreateOptionsMenu runs again and
		// rebuilds the filter title.
		loadCheckedTasks = false;
		filterTasks();
		supportInvalidateOptionsMenu();
	}
	
	public void onShowCheckedPressed(MenuItem menuItem) {
		loadCheckedTasks = true;
		filterTasks();
		supportInvalidateOptionsMenu();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		filterTasks();
	}
	
	protected void filterTasks() {
		// The list view is assigned in onCreate; without it, nothing is loaded.
		if (tasksListView != null) {
			if (loadCheckedTasks) {
				tasksList = DBManager.loadTasksOfType(this, taskType, true);
			} else {
				tasksList = DBManager.loadTasksOfType(this, taskType, false);
			}
			categorizeTasks();
			taskListAdapter = new TaskListAdapter(this, orderedCategories, groupedTasks, taskType);
			tasksListView.setAdapter(taskListAdapter);
			tasksListView.setCacheColorHint(0);
		}
	}
	
	protected void categorizeTasks() {
		orderedCategories = DBManager.categoriesForTaskType(this, taskType);
		
		// Tasks are grouped by their category name string. Tasks whose category is not among the
		// type's categories stay in the map but are neither shown nor emailed.
		groupedTasks = new HashMap<String, List<Task>>();
		for (Task task : tasksList) {
			List<Task> tmpTasks = groupedTasks.get(task.getCategory());
			if (tmpTasks == null) {
				tmpTasks = new ArrayList<Task>();
				groupedTasks.put(task.getCategory(), tmpTasks);
			}
			tmpTasks.add(task);
		}
		
		List<Category> categoriesThatExist = new ArrayList<Category>();
		for (Category category : orderedCategories) {
			List<Task> tmpTasks = groupedTasks.get(category.getName());
			if (tmpTasks != null && tmpTasks.size() > 0) {
				categoriesThatExist.add(category);
				// Each shown group is sorted in place by Task's natural ordering.
				Collections.sort(tmpTasks);
			}
		}
		// The database order of categories is kept, but empty ones are dropped: with categories
		// [A, B, C] and tasks only in A and C, the result is [A, C].
		orderedCategories = categoriesThatExist;
	}
	
	public void emailTasksList() {
		String tasksTypeStr;
		// Type 1 uses the newborn essentials name as the email subject, and any other type uses
		// the birth plan name.
		if (taskType == 1) {
			tasksTypeStr = getString(R.string.newborn_essentials);
		} else {
			tasksTypeStr = getString(R.string.birth_plan);
		}
        SystemServices.Email.send(this, 
        		tasksTypeStr, 
        		Html.fromHtml(tasksAsEmailString()));
	}
	
	protected String tasksAsEmailString() {
		StringBuffer emailBody = new StringBuffer();
		// Every category left in orderedCategories has a non-empty group, so the lookup below does
		// not return null. String.valueOf turns a null name or description into the text "null"
		// before it is HTML-encoded.
		for (Category category : orderedCategories) {
			emailBody.append("<div style='font-weight: bold;'><b>");
			emailBody.append(TextUtils.htmlEncode(String.valueOf(category.getName())));
			emailBody.append("</b></div>\n");
			
			List<Task> tmpTasks = groupedTasks.get(category.getName());
			for (Task task : tmpTasks) {
				emailBody.append("<div>");
				// Status 1 marks a checked task with a check-mark entity; other tasks get three
				// non-breaking spaces in its place.
				if (task.getStatus() == 1) {
					emailBody.append("&#10004;");
				} else {
					emailBody.append("&nbsp;&nbsp;&nbsp;");
				}
				emailBody.append("&nbsp;");
				emailBody.append(TextUtils.htmlEncode(String.valueOf(task.getDescription())));
			}
			emailBody.append("<br/>\n");		
		}
		return emailBody.toString();
	}
	
	protected void addTask() {
		Intent intent = new Intent(this, BirthTaskDetailActivity.class);
		// A taskId of 0 tells the detail screen to create a new task rather than load one.
		intent.putExtra("taskId", 0);
		intent.putExtra("taskType", taskType);
		startActivity(intent);
	}
}
