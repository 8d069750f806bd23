/*
 * Flattens an ordered list of categories, and the tasks grouped under each category name, into one
 * scrolling list. Each category header row is followed by its tasks. getCount, getItem and
 * getItemViewType all walk the same flattened order, so a position always means the same row.
 * getView picks the header or task layout from the item's type. Toggling a task's checkbox writes
 * its status to the database at once. Tapping a task row opens the task detail screen with the
 * task id and the taskType given at construction.
 */
package com.midevan.babybumpcore.lists;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.midevan.babybumpcore.DBManager;
import com.midevan.babybumpcore.R;
import com.midevan.babybumpcore.activity.birth.BirthTaskDetailActivity;
import com.midevan.babybumpcore.model.Category;
import com.midevan.babybumpcore.model.Task;

import java.util.List;
import java.util.Map;

public class TaskListAdapter extends BaseAdapter {
	private static final String TAG = "TaskListAdapter";

	/**
	 * Sets the header order; groupedTasks must hold a non-null list for every category name here,
	 * or getCount and getItem throw a NullPointerException.
	 */
	List<Category> orderedCategories;
	Map<String, List<Task>> groupedTasks;
	LayoutInflater mInflator;
	private Activity mContext;
	int taskType;

	public TaskListAdapter(
			Activity context,
			List<Category> orderedCategories,
			Map<String, List<Task>> groupedTasks,
			int taskType) {
		super();
		this.mContext 			 = context;
		this.mInflator 			 = LayoutInflater.from(mContext);
		this.orderedCategories   = orderedCategories;
		this.groupedTasks        = groupedTasks;
		this.taskType 			 = taskType;
	}

	@Override
	public int getCount() {
		// One row per category plus one per task; for example, two categories holding 3 and 1
		// tasks give 6 rows.
		int count = orderedCategories.size();
		for (Category category : orderedCategories) {
			List<Task> tasks = groupedTasks.get(category.getName());
			count += tasks.size();
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		// Counts positions in the same order getCount sizes them. With category A (2 tasks) then B
		// (1 task), position 0 is A, positions 1 and 2 are A's tasks, 3 is B and 4 is B's task;
		// anything past the end returns null.
		int currentPos = -1;
		for (Category category : orderedCategories) {
			if(++currentPos == position)
				return category;

			List<Task> tasks = groupedTasks.get(category.getName());
			for (Task task : tasks) {
				if(++currentPos == position)
					return task;
			}
		}
		return null;
	}
	
	@Override
	public int getItemViewType(int position) {
		Object item = getItem(position);
		// 0 marks header rows and 1 marks task rows, matching the two types declared below, so a
		// recycled convertView always has the right layout.
		return item instanceof Category ? 0 : 1;
	}	
	
    @Override
    public int getViewTypeCount() {
        return 2;
    }	

	@Override
	public long getItemId(int position) {
		// The id is just the flat position, so it shifts whenever the lists change.
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View viewInner = null;
		
		// A plain Exception is logged and null is returned; any other Throwable triggers a
		// collection pass and one retry, and a second failure propagates to the caller.
		try {
			viewInner = getViewInner(position, convertView, parent);
		} catch (Exception e1) {
			Log.e(TAG, e1.getMessage(), e1);
			
		} catch (Throwable e) {
			// Likely out of memory: free what we can and retry once
			Log.e(TAG, e.getMessage());
			System.gc();
			System.runFinalization();
			System.gc();
			
			viewInner = getViewInner(position, convertView, parent);
		}			
			
		return viewInner;
	}	
	
	public View getViewInner(final int position, View convertView, ViewGroup parent) {
		Object item = getItem(position);
		if (item instanceof Category) {
			final Category category = (Category) item;

			if (convertView == null) {
				convertView = mInflator.inflate(R.layout.birth_list_category_view, parent, false);
			}
			TextView categoryNameTextView = (TextView) convertView.findViewById(R.id.category_name);
			categoryNameTextView.setText(category.getName());

		} else {
			final Task task = (Task) item;
			if (convertView == null) {
				convertView = mInflator.inflate(R.layout.birth_list_task_view, parent, false);
			}
			TextView taskDescriptionTextView = (TextView) convertView.findViewById(R.id.task_text);
			taskDescriptionTextView.setText(task.getDescription());
			CheckBox taskCheckBox = (CheckBox) convertView.findViewById(R.id.task_checkbox);
			// The listener is cleared before setChecked so that rebinding a recycled row does not
			// fire the previous task's listener and write a stale status.
			taskCheckBox.setOnCheckedChangeListener(null);
			taskCheckBox.setChecked(task.getStatus() == 1);
			taskCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// 1 means done and 0 not done; every toggle is saved immediately.
					task.setStatus(isChecked ? 1 : 0);
					DBManager.updateTaskStatus(mContext, task);
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only the position is captured, so editTask resolves whatever item sits at
					// that position when the row is tapped.
					editTask(position);
				}
			});
		}

		return convertView;
	}	
	

	protected void editTask(int position) {
		Object objectAtPosition = getItem(position);
		if(objectAtPosition != null && objectAtPosition instanceof Task) {
			Task task = (Task)objectAtPosition;
			
			Intent intent = new Intent(mContext, BirthTaskDetailActivity.class);
			intent.putExtra("taskId", task.getId());
			intent.putExtra("taskType", taskType);
			mContext.startActivity(intent);	
		}
	}
}
