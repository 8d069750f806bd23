/*
 * Walks the account screens. It covers registration through the welcome screen with a birth date
 * picked a given number of years back, the verify dialog and sign-out, the under-18 gate, and
 * refusal of a future birth date. It also covers password sign-in with the reset prompt, and
 * sign-in through Facebook. fillRegistration is shared by the three registration tests, and each
 * test then asserts on the dialog or activity that follows the sign-up click.
 */
package com.midevan.community.activity.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Session;
import com.midevan.babybumpcore.Main;
import com.midevan.community.R;
import com.midevan.community.ScreenTestCase;
import com.midevan.community.activity.CategorizedGroupsActivity;
import com.midevan.community.activity.force.GeneralForceActivity;
import com.midevan.community.model.CommunitySharedPreferences;
import com.midevan.community.util.ApiProxy;

import java.util.Calendar;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class AccountScreensTest extends ScreenTestCase {

	/** The Facebook SDK keeps the active session in a static field, so the login started here would outlive the test. */
	@After
	public void endFacebookSession() {
		Session.setActiveSession(null);
	}

	/**
	 * Sets the picker to January 1 of the current year minus aYearsOld. So 30 gives January 1
	 * thirty years back, and -1 gives next January 1, which lies in the future.
	 */
	private RegisterActivity fillRegistration(String aUsername, int aYearsOld) {
		WelcomeActivity welcome = start(WelcomeActivity.class);
		click(welcome, R.id.welcomeFirstRegisterButton);
		RegisterActivity register = next(welcome, RegisterActivity.class);
		((EditText) register.findViewById(R.id.welcomeUsername)).setText(aUsername);
		((EditText) register.findViewById(R.id.welcomePassword)).setText("secret1");
		((EditText) register.findViewById(R.id.welcomeEmail)).setText(aUsername + "@example.org");
		click(register, R.id.welcomeBirthdate);
		// The birth-date field opens a date picker dialog instead of taking typed text, so the
		// date is set on the latest dialog.
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		Calendar birth = Calendar.getInstance();
		picker.updateDate(birth.get(Calendar.YEAR) - aYearsOld, 0, 1);
		clickPositive(picker);
		click(register, R.id.sign_up_button);
		return register;
	}

	@Test
	public void registerThenSignOut() throws Exception {
		RegisterActivity register = fillRegistration("newmom", 30);
		AlertDialog verify = awaitDialog();
		assertEquals(register.getString(R.string.verify_account), shadowOf(verify).getTitle().toString());
		assertEquals("newmom", CommunitySharedPreferences.getUsername(register));
		clickPositive(verify);
		// Accepting the verify dialog closes the registration screen, and the next started
		// activity is the app's main one.
		assertTrue(register.isFinishing());
		assertEquals(Main.class.getName(), shadowOf(register).getNextStartedActivity().getComponent().getClassName());

		CategorizedGroupsActivity groups = start(CategorizedGroupsActivity.class);
		// Shows the sign-in/out dialog over the groups screen. With a user signed in, its positive
		// button signs out and starts the welcome screen.
		SigninActivity.showSignInOut(groups);
		clickPositive(awaitDialog());
		assertFalse(CommunitySharedPreferences.isLoggedIn(groups));
		assertEquals(WelcomeActivity.class.getName(), shadowOf(groups).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void underEighteenMeetsTheAgeGateAndNoAccountIsMade() throws Exception {
		RegisterActivity register = fillRegistration("teen", 15);
		GeneralForceActivity gate = next(register, GeneralForceActivity.class);
		assertEquals(gate.getString(R.string.general_force_activity_under_18_description),
				((TextView) gate.findViewById(R.id.forceDescription)).getText().toString());
		assertTrue(register.isFinishing());
		// Looking up the username fails, so the gate stopped registration before any account was
		// made.
		assertFalse(ApiProxy.RESTUser.getUser("teen").isStatusSuccess());
	}

	@Test
	public void aBirthdayInTheFutureIsRefusedNotTakenAsToday() throws Exception {
		RegisterActivity register = fillRegistration("early", -1);
		// The birth date lies after today, so the under-age message shows and the screen stays
		// open.
		assertEquals(register.getString(R.string.age_description_under_age), shadowOf(awaitDialog()).getMessage().toString());
		assertFalse(register.isFinishing());
	}

	@Test
	public void signInAndResetPassword() throws Exception {
		account("ann");
		SigninActivity signin = start(SigninActivity.class);
		((EditText) signin.findViewById(R.id.welcomeUsername)).setText("ann");
		// The forgot-password request uses the username already typed, and it answers with the
		// password_reset dialog.
		click(signin, R.id.welcomeForgotPassword);
		assertEquals(signin.getString(R.string.password_reset), shadowOf(awaitDialog()).getTitle().toString());

		((EditText) signin.findViewById(R.id.welcomePassword)).setText("wrong");
		shadowOf(signin).clickMenuItem(R.id.sign_in);
		// This message is compared as literal text rather than as a string resource.
		assertEquals("Invalid username or password.", shadowOf(awaitDialog()).getMessage().toString());
		((EditText) signin.findViewById(R.id.welcomePassword)).setText("secret");
		shadowOf(signin).clickMenuItem(R.id.sign_in);
		assertEquals(signin.getString(R.string.signed_in_as, "ann"), shadowOf(awaitDialog()).getMessage().toString());
		assertEquals("ann", CommunitySharedPreferences.getUsername(signin));
	}

	@Test
	public void facebookSignInOpensTheSdksLoginAndTheServerSignsInItsUser() throws Exception {
		SigninActivity signin = start(SigninActivity.class);
		click(signin, R.id.welcomeFacebookSignin);
		assertEquals("com.facebook.LoginActivity", shadowOf(signin).getNextStartedActivity().getComponent().getClassName());

		// Facebook can't be reached from here: its answer to "me" is handed on as the SDK would
		signin.handleMeResponse(signin, "{\"id\":\"1001\",\"name\":\"Ann\"}");
		// The first attempt fails because no server account is linked to that Facebook id yet.
		assertEquals(signin.getString(R.string.could_not_login), shadowOf(awaitDialog()).getTitle().toString());
		// Links the Facebook id to a new server account. The same response then signs in as that
		// account and stores its username and Facebook id.
		ApiProxy.RESTFacebook.register(null, "token", "0", "1001", "annfb");
		signin.handleMeResponse(signin, "{\"id\":\"1001\",\"name\":\"Ann\"}");
		await(() -> "annfb".equals(CommunitySharedPreferences.getUsername(signin)));
		assertEquals("1001", CommunitySharedPreferences.getFbUserId(signin));
	}
}
