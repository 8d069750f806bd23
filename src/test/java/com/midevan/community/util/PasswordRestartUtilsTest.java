package com.midevan.community.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class PasswordRestartUtilsTest {

	private static boolean sRequirePassword;
	private static boolean sEntered;

	static class OtherActivity extends Activity {
	}

	private static void installConfig(boolean aRequirePassword) {
		sRequirePassword = aRequirePassword;
		sEntered = false;
		SlipConfig.setSlipConfig((SlipConfigInterface) Proxy.newProxyInstance(SlipConfigInterface.class.getClassLoader(),
				new Class<?>[] { SlipConfigInterface.class }, (proxy, method, args) -> {
					switch (method.getName()) {
						case "requirePassword": return sRequirePassword;
						case "getRequiredPassword": return "1234";
						case "onEnteredPassword": sEntered = true; return null;
						default: return null;
					}
				}));
	}

	@Test
	public void nothingIsAskedWhenThePreferencesDontRequireIt() {
		installConfig(false);
		Context appContext = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PasswordRestartUtils.storeExitedActivity(appContext, activity);
		PasswordRestartUtils.requirePasswordIfNecessary(appContext, activity);
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void comingBackAsksUntilThePasswordIsRightAndMovingOnAsksNothing() {
		installConfig(true);
		Context appContext = RuntimeEnvironment.getApplication();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		PasswordRestartUtils.storeExitedActivity(appContext, activity);
		PasswordRestartUtils.requirePasswordIfNecessary(appContext, activity);
		enterPassword("4321");
		assertFalse(sEntered);
		enterPassword("1234");
		assertTrue(sEntered);

		ShadowDialog.reset();
		PasswordRestartUtils.storeExitedActivity(appContext, activity);
		Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		PasswordRestartUtils.requirePasswordIfNecessary(appContext, other);
		assertNull(ShadowDialog.getLatestDialog());
	}

	private static void enterPassword(String aPassword) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		EditText passwordText = (EditText) org.robolectric.Shadows.shadowOf(dialog).getView();
		passwordText.setText(aPassword);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}
