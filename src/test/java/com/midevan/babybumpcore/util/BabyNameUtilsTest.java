/*
 * Checks the baby-name lookups against the bundled names database. The first exact-name lookup
 * must leave a copy of the database in the app's database directory. Later calls, which all read
 * that copy, cover origin loading, advanced search and ranking lists sorted two ways.
 */
package com.midevan.babybumpcore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.midevan.babybumpcore.model.BabyName;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BabyNameUtilsTest {

	@Test
	public void namesDatabaseIsCopiedFromAssetAndSearched() {
		Context ctx = RuntimeEnvironment.getApplication();
		// The test expects the match to ignore letter case: asking for "EMMA" returns the row
		// spelled "Emma" with gender 1.
		BabyName emma = BabyNameUtils.getBabyNameByExactName(ctx, "EMMA");
		assertTrue(ctx.getDatabasePath("babynames.jpg").exists());
		assertEquals("Emma", emma.getName());
		assertEquals(1, emma.getGender());

		// Multi-origin entries are split, so Italian comes from "Hebrew,Italian,Spanish" too.
		List<String> origins = BabyNameUtils.loadOrigins(ctx);
		assertTrue(origins.contains("Italian") && origins.contains("Spanish"));
		// This asks for gender 1 and origin "Hebrew" with the last three filters empty. Two rows
		// are expected, the second being the multi-origin entry, whose friendly form puts a space
		// after each comma.
		List<BabyName> hebrewGirls = BabyNameUtils.searchBabyNamesAdvancedSearch(ctx, 1, "Hebrew", "", "", "");
		assertEquals(2, hebrewGirls.size());
		assertEquals("Abigail", hebrewGirls.get(0).getName());
		assertEquals("Hebrew, Italian, Spanish", hebrewGirls.get(1).getFriendlyOrigins());
		// A null origin is passed here, next to three non-empty filters, and exactly one row must
		// match.
		assertEquals(1, BabyNameUtils.searchBabyNamesAdvancedSearch(ctx, 0, null, "w", "m", "protector").size());

		// The country and gender arguments stay fixed while the last argument picks the order:
		// "ranking" puts Noah first for gender 0, and "name" puts Abigail first for gender 1.
		assertEquals("Noah", BabyNameUtils.loadBabyNameRankings(ctx, "US", 0, "ranking").get(0).getName());
		assertEquals("Abigail", BabyNameUtils.loadBabyNameRankings(ctx, "US", 1, "name").get(0).getName());
	}
}
