/*
 * Form for adding or editing one task of the type passed in "taskType". A nonzero "taskId" extra
 * loads an existing task and fills the description field and the category button. The category is
 * picked from a dialog listing the DBManager categories for the type, and the chosen name is kept
 * only as the button's text, which savePressed reads back. The save action checks both fields,
 * then updates the loaded task or inserts a new one, and finishes.
 */
package com.midevan.babybumpcore.activity.birth;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.midevan.babybumpcore.BabyBumpBaseActivity;
import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.model.Category;
import com.midevan.babybumpcore.model.Task;
import com.midevan.community.util.ViewUtils;

import java.util.List;

public class BirthTaskDetailActivity extends BabyBumpBaseActivity {

	protected int taskType;
	protected Task task;
	protected AlertDialog categoriesPopup = null;
	protected Button chooseCategoryButton = null;
	protected EditText descriptionEditText = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ViewUtils.setContentViewWithGCRetry(this, R.layout.birth_task_detail);
        
        setTitle(R.string.add_item);
        
        descriptionEditText = (EditText) findViewById(R.id.description_edit_text);
        chooseCategoryButton = (Button) findViewById(R.id.choose_category_button);
        
        taskType = getIntent().getExtras().getInt("taskType");
        long taskId = getIntent().getExtras().getLong("taskId");
        // A taskId of 0 means a new task. If the load returns null, the form stays blank with the
        // add title, and saving then inserts a new task.
        if (taskId != 0L) {
        	// Gather details
        	task = DBManager.loadTask(taskId);
        	if (task != null) {
        		getSupportActionBar().setTitle(getString(R.string.edit_item));
        		descriptionEditText.setText(task.getDescription());
        		chooseCategoryButton.setText(task.getCategory());
        	}
        }
        
        chooseCategoryButton.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				chooseCategory();
			}
		});
	}
	
	
	/**
	 * Called when the save button of the details view is pressed, this saves
	 * the task out to the database, or shows an alert if the description or
	 * category is missing.
	 */
	private void savePressed() {
		String description = descriptionEditText.getText().toString();
		String category = chooseCategoryButton.getText().toString();
		
		// A button still showing the choose-category prompt means no category was picked. The
		// alert only informs the user; the screen stays open with the input kept.
		if (description == null || description.length() == 0 
				|| category == null || category.equals(getString(R.string.choose_category))) {
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
	        alert.setTitle(getString(R.string.cannot_save_item));
	        alert.setMessage(getString(R.string.category_description_required));
			alert.setCancelable(true);
			alert.setPositiveButton(getString(R.string.ok), null);
			alert.show();
			return;
		}
		
		if (task != null) {
			task.setCategory(category);
			task.setDescription(description);
			// For an existing task, only category and description are written, so its status and
			// type are kept.
			DBManager.updateTaskCategoryAndDescription(this, task);
		} else {
			task = new Task();
			task.setCategory(category);
			task.setDescription(description);
			// New tasks start unchecked (status 0) and take this screen's task type.
			task.setStatus(0);
			task.setTaskType(taskType);
			DBManager.insertTask(this, task);
		}
		
		// Closing returns to the list screen, which reloads its tasks in onResume.
		finish();
	}
	
	
	// --------------------------------------
	// Options menu
	// --------------------------------------
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.birth_task_detail_activity_actions, menu);
		return super.onCreateOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)  {

		boolean handled = false;
		int itemId = item.getItemId();
		if (itemId == R.id.save) {
			savePressed();
			handled = true;
		}
		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}
	
	
	// --------------------------------------
	// Actions
	// --------------------------------------
	
	protected void chooseCategory() {
		
		AlertDialog.Builder alert = new AlertDialog.Builder(BirthTaskDetailActivity.this);
        alert.setTitle(getString(R.string.choose_category));
        
        final List<Category> categories = DBManager.categoriesForTaskType(BirthTaskDetailActivity.this, taskType);        
        // The names array is built in the same order as categories, so the clicked index maps
        // straight back to a Category.
        CharSequence[] charSeqArray = new CharSequence[categories.size()];
        for (int i = 0; i < categories.size(); i++) {
        	Category category = categories.get(i);
        	charSeqArray[i] = category.getName();
        }        
        alert.setItems(charSeqArray, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Category category = categories.get(which);
				chooseCategoryButton.setText(category.getName());
			}
		});
        
        // Cancel leaves the button text, and so the current choice, unchanged.
        alert.setNegativeButton(getString(R.string.cancel), null);
        categoriesPopup = alert.show();
	}
}
