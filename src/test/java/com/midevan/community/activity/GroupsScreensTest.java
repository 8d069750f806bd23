/*
 * Covers the groups screens: the All and Mine tabs, the Mine tab's layout of fixed rows followed
 * by joined groups, searching groups, and creating a group that then shows its info screen.
 * positionOf finds a group's row in lists that mix group rows with other rows, such as category
 * titles.
 */
package com.midevan.community.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.model.Group;
import com.midevan.community.util.ApiProxy;

import org.junit.Test;

public class GroupsScreensTest extends ScreenTestCase {

	private static int positionOf(ListAdapter aAdapter, String aGroupName) {
		for (int i = 0; i < aAdapter.getCount(); i++) {
			// Rows that are not Group objects, such as the "Pregnancy" category title, are
			// skipped. The method returns -1 when no group has that name.
			if (aAdapter.getItem(i) instanceof Group && ((Group) aAdapter.getItem(i)).getName().equals(aGroupName)) {
				return i;
			}
		}
		return -1;
	}

	@Test
	public void browseAllAndMineTabsThenOpenAGroup() throws Exception {
		signIn("ann");
		// The group is favorited through the API before the screen opens, so the Mine tab lists it
		// on its first load.
		assertTrue(ApiProxy.favoriteGroup(context, group("Second Trimester").getId()).isStatusSuccess());
		CategorizedGroupsActivity groups = start(CategorizedGroupsActivity.class);
		ListView all = (ListView) groups.findViewById(R.id.groupsList);
		await(() -> all.getAdapter() != null);
		// The All list starts with the category title string, not a group.
		assertEquals("Pregnancy", all.getAdapter().getItem(0));
		int position = positionOf(all.getAdapter(), "First Trimester");
		all.getAdapter().getView(position, null, all).performClick();
		assertEquals(GeneralFeedActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());

		((ViewPager) groups.findViewById(R.id.pager)).setCurrentItem(1);
		// The Mine list fills only after the pager moves to tab 1 and its request answers.
		ListView mine = (ListView) groups.findViewById(R.id.mineList);
		await(() -> mine.getAdapter() != null);
		// The value must be above 0 because row 0 holds something other than this group.
		assertTrue(positionOf(mine.getAdapter(), "Second Trimester") > 0);

		int rows = mine.getAdapter().getCount();
		// After a post in First Trimester, the Mine tab is expected to gain exactly one row, that
		// group. The test relies on moving to tab 0 and back to refresh the tab.
		post("First Trimester", "Kicks", 1);
		((ViewPager) groups.findViewById(R.id.pager)).setCurrentItem(0);
		((ViewPager) groups.findViewById(R.id.pager)).setCurrentItem(1);
		await(() -> mine.getAdapter().getCount() == rows + 1 && positionOf(mine.getAdapter(), "First Trimester") > 0);
	}

	@Test
	public void mineTabHeadsJoinedGroupsWithoutFavorites() throws Exception {
		signIn("ann");
		post("First Trimester", "Kicks", 1);
		CategorizedGroupsActivity groups = start(CategorizedGroupsActivity.class);
		((ViewPager) groups.findViewById(R.id.pager)).setCurrentItem(1);
		ListView mine = (ListView) groups.findViewById(R.id.mineList);
		await(() -> mine.getAdapter() != null);
		// The wrapped adapter leaves out the list's header views, so the row indices below count
		// only the adapter's own rows.
		ListAdapter rows = ((HeaderViewListAdapter) mine.getAdapter()).getWrappedAdapter();
		// Row 6 is the joined group, and its name view shows the item's string.
		assertEquals(rows.getItem(6), ((TextView) rows.getView(6, null, mine).findViewById(R.id.tv_group_name)).getText().toString());
		assertEquals(8, rows.getCount()); // the profile, the 5 items, the header and the group
		// Rows 3 and 5 are among the fixed item rows, titled "Replies" and "Favorites".
		assertEquals("Replies", ((TextView) rows.getView(3, null, mine).findViewById(R.id.tv_item_title)).getText().toString());
		assertEquals("Favorites", ((TextView) rows.getView(5, null, mine).findViewById(R.id.tv_item_title)).getText().toString());
	}

	@Test
	public void searchGroupsThenCreateOneAndSeeItsInfo() throws Exception {
		signIn("ann");
		MoreGroupsActivity more = start(MoreGroupsActivity.class);
		await(() -> more.getListView().getAdapter() != null);
		((SearchView) menuItem(more, R.id.search).getActionView()).setQuery("trimester", true);
		// Submitting "trimester" in the search action view must narrow the list to three groups.
		await(() -> more.getListView().getAdapter().getCount() == 3);

		shadowOf(more).clickMenuItem(R.id.create);
		CreateGroupActivity create = next(more, CreateGroupActivity.class);
		((EditText) create.findViewById(R.id.et_group_name)).setText("Twins");
		// The description is typed through the compose screen that its text view opens, and the
		// result is handed back to the create screen.
		compose(create, create.findViewById(R.id.tv_group_description), "Expecting two");
		click(create, R.id.bn_create_group);
		await(create::isFinishing);

		// Returning the finished create screen's result to the groups screen makes it open the new
		// group's info.
		returnResult(more, create);
		GroupInfoActivity info = next(more, GroupInfoActivity.class);
		// The info screen's title becomes the group's name once its data loads.
		await(() -> "Twins".equals(info.getTitle().toString()));
	}
}
