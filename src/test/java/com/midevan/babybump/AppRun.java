package com.midevan.babybump;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.midevan.babybump.community.model.GlobalConfig;
import com.midevan.babybumpcore.StartTest;
import com.midevan.server.CommunityServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command (not a test): starts the replacement community server, points the
 * app's server setting at it, starts the launcher as Android does, and prints what each screen
 * shows. On this first run the launcher opens setup; setup is filled in with a name and goes on
 * to the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {

	@Test
	public void run() throws Exception {
		CommunityServer server = CommunityServer.start();
		GlobalConfig.baseURL = server.url();
		try {
			Activity loader = Robolectric.buildActivity(Loader.class).setup().get();
			print(loader);
			Activity setup = Robolectric.buildActivity(NameDueDate2.class, StartTest.nextStarted(loader)).setup().get();
			print(setup);
			((EditText) setup.findViewById(R.id.motherName)).setText("Anna");
			setup.findViewById(R.id.backToProfile).performClick();
			print(Robolectric.buildActivity(com.midevan.babybumpcore.Main.class, StartTest.nextStarted(setup)).setup().get());
		} finally {
			server.stop();
		}
	}

	private static void print(Activity aActivity) {
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("==== " + aActivity.getClass().getName() + " (" + aActivity.getTitle() + ")");
		print(aActivity.getWindow().getDecorView());
	}

	private static void print(View aView) {
		if (aView.getVisibility() != View.VISIBLE) {
			return;
		}
		if (aView instanceof TextView) {
			CharSequence text = ((TextView) aView).getText();
			CharSequence hint = ((TextView) aView).getHint();
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			} else if (hint != null && hint.length() > 0) {
				System.out.println("  [" + hint + "]");
			}
		}
		if (aView instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) aView;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
