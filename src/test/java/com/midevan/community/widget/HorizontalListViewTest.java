/*
 * HorizontalListView lays out 100-pixel items in a 300-pixel strip. trackMotionScroll shifts the
 * visible items by the pixel amount it is given, and a scroll is stopped where the last item meets
 * the right edge.
 */
package com.midevan.community.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HorizontalListViewTest {

	@Test
	public void scrollsToThePositionAskedButNotPastTheEnd() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HorizontalListView list = new HorizontalListView(activity, null);
		list.setAdapter(new ArrayAdapter<String>(activity, 0, new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" }) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView item = new TextView(getContext());
				item.setText(getItem(position));
				item.setLayoutParams(new ViewGroup.LayoutParams(100, 50));
				return item;
			}
		});
		activity.setContentView(list, new ViewGroup.LayoutParams(300, 50));
		layout(list);

		// 250 = 2 × 100 + 50, so item 2 comes first, with 50 pixels cut off on the left.
		list.trackMotionScroll(250);
		layout(list);
		assertEquals("2", ((TextView) list.getChildAt(0)).getText());
		assertEquals(-50, list.getChildAt(0).getLeft());

		// Ten items make 1000 pixels, so at most 700 pixels can be scrolled. Asking for 5000
		// leaves item 9 ending exactly at 300.
		list.trackMotionScroll(5000);
		layout(list);
		assertEquals("9", ((TextView) list.getChildAt(list.getChildCount() - 1)).getText());
		assertEquals(300, list.getChildAt(list.getChildCount() - 1).getRight());
	}

	private static void layout(View view) {
		// Measures the view at exactly 300 × 50 before each layout, so children are placed for the
		// same size every time.
		view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(50, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 300, 50);
	}
}
