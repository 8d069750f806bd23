/*
 * Drives the baby-name screens on a freshly migrated database, moving from one screen to the next
 * by building each activity from the intent the previous one started. The searches rely on the
 * names in the bundled data: two female names starting with "em", one Scandinavian name, and the
 * popularity rankings. The favourites test keeps its screen's controller so that pausing and
 * resuming it reloads the list after each edit.
 */
package com.midevan.babybumpcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.midevan.babybumpcore.activity.babynames.BabyNamesActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesAdvancedSearchActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesDetailActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesEditFavoriteActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesFavoritesActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesFunFinderActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesOriginsActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesPopularityActivity;
import com.midevan.babybumpcore.activity.babynames.BabyNamesSearchResultsActivity;
import com.midevan.babybumpcore.model.BabyName;
import com.midevan.babybumpcore.model.BabyNameFavorite;
import com.midevan.babybumpcore.model.BabyNameRanking;
import com.midevan.babybumpcore.util.BabyNameUtils;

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

/** Baby names: search and browse, favourites and their editing, the fun finder. */
@RunWith(RobolectricTestRunner.class)
public class BabyNamesTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DBManager.initAndMigrateToLatestSchema(app, app.getAssets());
	}

	@After
	public void tearDown() {
		DBManager.closeDB(app);
	}

	/**
	 * Returns the intent the click started, or null when the click started nothing.
	 */
	private static Intent clickAndNext(Activity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * The row view is built from the adapter, and the position is passed as both position and id,
	 * so the list's item click listener sees the row as if it had been tapped.
	 */
	private static Intent clickRow(Activity a, int pos) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void searchOriginsPopularityAndDetail() {
		BabyNamesActivity hub = Robolectric.buildActivity(BabyNamesActivity.class).setup().get();
		BabyNamesAdvancedSearchActivity adv = Robolectric.buildActivity(BabyNamesAdvancedSearchActivity.class,
				clickAndNext(hub, R.id.advanced_search_button)).setup().get();
		adv.findViewById(R.id.female_button).performClick();
		((EditText) adv.findViewById(R.id.starts_with_edittext)).setText("em");
		BabyNamesSearchResultsActivity results = Robolectric.buildActivity(BabyNamesSearchResultsActivity.class,
				clickAndNext(adv, R.id.get_names_button)).setup().get();
		ListView list = (ListView) results.findViewById(android.R.id.list);
		// Female plus starts-with "em" matches exactly two names, sorted so that Emily comes
		// before Emma.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Emily", ((BabyName) list.getAdapter().getItem(0)).getName());

		// Row 1 is Emma, the second of the two results.
		BabyNamesDetailActivity detail = Robolectric.buildActivity(BabyNamesDetailActivity.class, clickRow(results, 1)).setup().get();
		assertEquals("Emma", ((TextView) detail.findViewById(R.id.baby_name_textview)).getText().toString());
		assertEquals("Meaning: whole, universal", ((TextView) detail.findViewById(R.id.meaning_textview)).getText().toString());
		assertEquals("Gender: Female", ((TextView) detail.findViewById(R.id.gender_textview)).getText().toString());

		// Origins split the combined ones; Scandinavian lists Mia.
		BabyNamesOriginsActivity origins = Robolectric.buildActivity(BabyNamesOriginsActivity.class, clickAndNext(hub, R.id.origins_button)).setup().get();
		List<String> all = BabyNameUtils.loadOrigins(app);
		// The origin rows are assumed to be in the same order as loadOrigins returns them, so the
		// index of "Scandinavian" there is also its row in the list.
		results = Robolectric.buildActivity(BabyNamesSearchResultsActivity.class, clickRow(origins, all.indexOf("Scandinavian"))).setup().get();
		list = (ListView) results.findViewById(android.R.id.list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Mia", ((BabyName) list.getAdapter().getItem(0)).getName());

		BabyNamesPopularityActivity pop = Robolectric.buildActivity(BabyNamesPopularityActivity.class, clickAndNext(hub, R.id.popularity_button)).setup().get();
		list = (ListView) pop.findViewById(android.R.id.list);
		// By default the popularity list starts with a boy's name ranked first.
		assertEquals("Noah", ((BabyNameRanking) list.getAdapter().getItem(0)).getName());
		pop.findViewById(R.id.female_toggle_button).performClick();
		pop.findViewById(R.id.alpha_toggle_button).performClick();
		// The list is found again after the two toggles, so the assertion reads it as it stands
		// once girls' names are sorted alphabetically.
		list = (ListView) pop.findViewById(android.R.id.list);
		assertEquals("Abigail", ((BabyNameRanking) list.getAdapter().getItem(0)).getName());
	}

	@Test
	public void addEditMoveAndRemoveFavourites() {
		// The name is given in lower case here, yet the favourite is stored and shown as Emma.
		Intent detailIntent = new Intent(app, BabyNamesDetailActivity.class).putExtra("babyName", "emma");
		BabyNamesDetailActivity detail = Robolectric.buildActivity(BabyNamesDetailActivity.class, detailIntent).setup().get();
		ActivityController<BabyNamesFavoritesActivity> fc = Robolectric.buildActivity(BabyNamesFavoritesActivity.class,
				clickAndNext(detail, R.id.add_to_favorites_button)).setup();
		BabyNamesFavoritesActivity favs = fc.get();

		// A new girl's name from the add button.
		BabyNamesEditFavoriteActivity edit = Robolectric.buildActivity(BabyNamesEditFavoriteActivity.class, clickAndNext(favs, R.id.add_button)).setup().get();
		((EditText) edit.findViewById(R.id.name_edittext)).setText(" Ava ");
		shadowOf(edit).clickMenuItem(R.id.save);
		assertTrue(edit.isFinishing());
		// Pausing and resuming the favourites screen makes it reload its rows, which now include
		// the saved name.
		fc.pause().resume();
		// Gender 1 holds the girls' names here; the fun-finder test below maps a male name to 0.
		assertEquals("[Emma, Ava]", names(BabyNameUtils.loadFavoriteBabyNamesForGender(app, 1)));

		// Move Ava up, then rename her.
		clickRow(favs, 1);
		// The row's dialog items are used by index: 0 renames, 1 removes and 2 moves the row up,
		// so Ava ends up before Emma.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals("[Ava, Emma]", names(BabyNameUtils.loadFavoriteBabyNamesForGender(app, 1)));
		clickRow(favs, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// The rename starts the edit screen, and its intent is read from the favourites screen's
		// started intents.
		edit = Robolectric.buildActivity(BabyNamesEditFavoriteActivity.class, shadowOf(favs).getNextStartedActivity()).setup().get();
		((EditText) edit.findViewById(R.id.name_edittext)).setText("Avery");
		shadowOf(edit).clickMenuItem(R.id.save);
		fc.pause().resume();
		clickRow(favs, 1);
		// After the rename the order is [Avery, Emma], so row 1 is Emma, and removing it leaves
		// Avery alone.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("[Avery]", names(BabyNameUtils.loadFavoriteBabyNamesForGender(app, 1)));
		// The shown list drops the removed row at once, with no pause and resume.
		assertEquals(1, ((ListView) favs.findViewById(android.R.id.list)).getAdapter().getCount());
	}

	/**
	 * Formats the names the way List.toString would, for example "[Emma, Ava]".
	 */
	private static String names(List<BabyNameFavorite> favs) {
		StringBuilder b = new StringBuilder();
		for (BabyNameFavorite f : favs) b.append(b.length() == 0 ? "" : ", ").append(f.getName());
		return "[" + b + "]";
	}

	@Test
	public void funFinderSearchesAndOffersTappedNames() {
		BabyNamesFunFinderActivity finder = Robolectric.buildActivity(BabyNamesFunFinderActivity.class).setup().get();
		WebView web = (WebView) finder.findViewById(R.id.web_view);
		// On start the finder loads its page from a path ending in baby_names/mobile_fun_finder.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("baby_names/mobile_fun_finder"));
		((EditText) finder.findViewById(R.id.quick_search_edittext)).setText("Ava");
		finder.findViewById(R.id.quick_search_button).performClick();
		// A quick search reloads the same page with the typed name as its id parameter.
		assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("baby_names/mobile_fun_finder?id=Ava"));

		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "babybump://Liam?male"));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent next = shadowOf(finder).getNextStartedActivity();
		assertEquals(BabyNamesFavoritesActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("Liam", next.getStringExtra("newFavoriteName"));
		// Item 0 of the dialog opens the favourites with the name prefilled and "male" mapped to
		// gender 0.
		assertEquals(0, next.getIntExtra("newFavoriteGender", -1));
	}
}
