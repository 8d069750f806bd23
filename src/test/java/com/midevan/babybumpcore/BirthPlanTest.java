/*
 * Robolectric tests of the birth screens that move from screen to screen by clicking a view or
 * menu item, then build the next activity from the intent the current one started. Each test gets
 * a freshly initialised and migrated database in setUp and closes it in tearDown, so the task rows
 * a test writes are read back through DBManager within that test only. The checklist test checks
 * its results both on screen and in the stored tasks.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.midevan.babybumpcore.activity.birth.BirthActivity;
import com.midevan.babybumpcore.activity.birth.BirthListActivity;
import com.midevan.babybumpcore.activity.birth.BirthTaskDetailActivity;
import com.midevan.babybumpcore.model.Task;
import com.midevan.babybumpcore.view.VideoPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** The birth video, and the birth plan and newborn essentials checklists with their task detail. */
@RunWith(RobolectricTestRunner.class)
public class BirthPlanTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Runs before every test so DBManager has an open database holding the seeded checklist
		// tasks.
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
	}

	@After
	public void tearDown() {
		// Closing here lets the next test's setUp open the database anew.
		DBManager.closeDB(app);
	}

	@Test
	public void birthVideoPlaysItsUrl() {
		BirthActivity birth = Robolectric.buildActivity(BirthActivity.class).setup().get();
		birth.findViewById(R.id.birth_video_imageview).performClick();
		Intent video = shadowOf(birth).getNextStartedActivity();
		VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, video).setup().get();
		// The player's only content child is expected to be the VideoView it plays.
		VideoView view = (VideoView) ((android.view.ViewGroup) player.findViewById(android.R.id.content)).getChildAt(0);
		// The player must play exactly the "url" extra that the birth screen put in the intent.
		assertEquals(video.getStringExtra("url"), shadowOf(view).getVideoURIString());
		assertTrue(view.isPlaying());
	}

	@Test
	public void checkAddAndEditBirthPlanTasks() {
		BirthActivity birth = Robolectric.buildActivity(BirthActivity.class).setup().get();
		birth.findViewById(R.id.newborn_essentials_button).performClick();
		BirthListActivity essentials = Robolectric.buildActivity(BirthListActivity.class, shadowOf(birth).getNextStartedActivity()).setup().get();
		assertEquals("Newborn essentials", essentials.getTitle().toString());
		// More than one row shows the essentials list was filled from the seeded tasks.
		assertTrue(((ListView) essentials.findViewById(android.R.id.list)).getAdapter().getCount() > 1);
		birth.findViewById(R.id.birth_plan_button).performClick();
		ActivityController<BirthListActivity> lc = Robolectric.buildActivity(BirthListActivity.class, shadowOf(birth).getNextStartedActivity()).setup();
		BirthListActivity list = lc.get();
		assertEquals("Birth plan", list.getTitle().toString());
		ListView lv = (ListView) list.findViewById(android.R.id.list);
		// Row 0 is a category header rather than a task, so the first task sits at position 1.
		assertEquals("Labor", ((TextView) lv.getAdapter().getView(0, null, lv).findViewById(R.id.category_name)).getText().toString());

		// Checking the first task stores it as done, and the "checked" filter then shows just it.
		View row = lv.getAdapter().getView(1, null, lv);
		((CheckBox) row.findViewById(R.id.task_checkbox)).setChecked(true);
		Task first = (Task) lv.getAdapter().getItem(1);
		// Task type 0 is the birth plan; with true the query is expected to return only checked
		// tasks, here the one just ticked.
		assertEquals(1, DBManager.loadTasksOfType(app, 0, true).size());
		list.onShowCheckedPressed(null);
		// Two rows: the "Labor" header plus the single checked task.
		assertEquals(2, lv.getAdapter().getCount());

		// A new task in the second category.
		shadowOf(list).clickMenuItem(R.id.add_item);
		BirthTaskDetailActivity detail = Robolectric.buildActivity(BirthTaskDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		detail.findViewById(R.id.choose_category_button).performClick();
		// Item 1 of the category dialog is the second category, which the check below expects to
		// be "Pain Relief".
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		((EditText) detail.findViewById(R.id.description_edit_text)).setText("Bring a birth ball");
		shadowOf(detail).clickMenuItem(R.id.save);
		assertTrue(detail.isFinishing());
		List<Task> tasks = DBManager.loadTasksOfType(app, 0, false);
		Task added = null;
		for (Task t : tasks) if (t.getDescription().equals("Bring a birth ball")) added = t;
		// If no saved task matched the description, added stays null and this line fails with a
		// NullPointerException.
		assertEquals("Pain Relief", added.getCategory());

		// Tapping the checked task opens it for editing.
		list.onShowAllPressed(null);
		// Back on the full list, position 1 is again the first task, the one ticked earlier.
		lv.getAdapter().getView(1, null, lv).performClick();
		detail = Robolectric.buildActivity(BirthTaskDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		EditText description = (EditText) detail.findViewById(R.id.description_edit_text);
		assertEquals(first.getDescription(), description.getText().toString());
		description.setText("My partner and my sister");
		shadowOf(detail).clickMenuItem(R.id.save);
		assertEquals("My partner and my sister", DBManager.loadTask(first.getId()).getDescription());
		// Editing must update the row in place, so the count equals the one taken right after the
		// add.
		assertEquals(tasks.size(), DBManager.loadTasksOfType(app, 0, false).size());
	}
}
