/*
 * Covers two signed-in settings paths. Picking the Friends notification category opens its
 * settings screen, which fills with rows. Saving a new slogan in the profile editor reached from
 * the Mine screen changes it on the server, which is checked by reading the user back through the
 * API.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.model.User;
import com.midevan.community.util.ApiProxy;

import org.junit.Test;

public class CommunitySettingsScreensTest extends ScreenTestCase {

	@Test
	public void notificationCategoriesOpenOneCategorysSettings() throws Exception {
		signIn("ann");
		NotificationsActivity categories = start(NotificationsActivity.class);
		await(() -> categories.getListView().getAdapter() != null);
		ListAdapter adapter = categories.getListView().getAdapter();
		int friends = 0;
		// Scans the adapter for the row whose item is the string "Friends"; that position serves
		// as both the position and the id of the click.
		while (!adapter.getItem(friends).equals("Friends")) {
			friends++;
		}
		categories.getListView().performItemClick(null, friends, friends);
		EditNotificationsActivity settings = next(categories, EditNotificationsActivity.class);
		ViewGroup rows = (ViewGroup) settings.findViewById(R.id.ll_notifications);
		await(() -> rows.getChildCount() > 0);
	}

	@Test
	public void editMyProfileFromTheMineScreen() throws Exception {
		User ann = signIn("ann");
		MineActivity mine = start(MineActivity.class);
		await(() -> mine.getListView().getAdapter() != null);
		// Row 0 of the Mine list holds the settings button that opens the profile editor.
		mine.getListView().getAdapter().getView(0, null, mine.getListView()).findViewById(R.id.settings_button).performClick();
		EditProfileActivity edit = next(mine, EditProfileActivity.class);
		// Clicking save too early would do nothing, so the test waits until the button has a click
		// listener.
		await(() -> edit.findViewById(R.id.bn_save).hasOnClickListeners());
		((EditText) edit.findViewById(R.id.et_slogan)).setText("Almost there");
		edit.findViewById(R.id.bn_save).performClick();
		// The editor finishes once the save has answered, and only then is the slogan read back
		// from the server.
		await(edit::isFinishing);
		assertEquals("Almost there", ((User) ApiProxy.RESTUser.getInfo(ann.getId()).getObj()).getUserProfile().getSlogan());
	}
}
