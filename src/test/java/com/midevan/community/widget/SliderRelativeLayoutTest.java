/*
 * SliderRelativeLayout.setSlider puts the content and navigation views into one view, with the
 * panel hidden. onClickLeft shows the panel. startActivity hides the panel again, moves the
 * content back to no offset, and starts the screen with FLAG_ACTIVITY_CLEAR_TOP.
 */
package com.midevan.community.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SliderRelativeLayoutTest {

	@Test
	public void panelOpensAndClosesAndAPickedScreenComesUpWithClearTop() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		View content = new FrameLayout(activity);
		View nav = new FrameLayout(activity);
		activity.setContentView(SliderRelativeLayout.setSlider(activity, content, nav, null));
		assertEquals(View.INVISIBLE, nav.getVisibility());

		SliderRelativeLayout.onClickLeft(activity);
		assertEquals(View.VISIBLE, nav.getVisibility());

		SliderRelativeLayout.startActivity(activity, Activity.class);
		assertEquals(View.INVISIBLE, nav.getVisibility());
		// The content's horizontal offset, which is moved while the panel is open, is back to 0
		// once a screen is picked.
		assertEquals(0f, content.getTranslationX(), 0f);
		Intent started = Shadows.shadowOf(activity).getNextStartedActivity();
		assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
