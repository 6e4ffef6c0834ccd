/*
 * Robolectric tests of choosing an organisation, logging in by form, auto-login from the splash,
 * offline login, login by another app, and logging out or exiting. Each test resets the server
 * data and turns wifi on, and tests that need a session build it through logInAs, which goes
 * through the guide and login screens. The static helpers also serve other test classes: they type
 * into the login form, read the next started intent, drain the started-activity queue, and press
 * dialog buttons. Lifecycle steps are run by hand with ActivityController to mimic what the system
 * would do when a screen finishes.
 */
package com.dradador.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.TextView;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.dradador.module.MainActivity;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.guide.ExternalLoginActivity;
import com.dradador.module.guide.GuideActivity;
import com.dradador.module.guide.WelcomeActivity;
import com.dradador.module.platform.Yxt;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Issue 3: choose the organisation, log in, stay logged in, offline login, external login, log out and exit. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	@Before
	public void setUp() throws Exception {
		// Unlike KnowledgeDetailTest, setUp does not log in, because most tests here exercise the
		// login itself.
		Screens.server().reset();
		Screens.wifi();
	}

	@Test
	public void choosingAKnownCodeSavesTheOrganisationAndOpensLogin() throws Exception {
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		AutoCompleteTextView domain = guide.findViewById(R.id.edit_guide_domain);
		domain.setText("nosuch");
		guide.findViewById(R.id.btn_guide_next).performClick();
		assertTrue(toast("企业大学网址不存在，如果您还没有企业大学请免费注册！"));
		// An unknown code must leave the guide module unconfigured, so no organisation is saved.
		assertFalse(App.getGuideModule().isConfiged());
		domain.setText("demo.");
		// Typing "demo." makes the adapter offer the code joined with the guide suffix, and that
		// suggestion is what gets submitted.
		String suggested = (String) domain.getAdapter().getItem(0);
		assertEquals("demo" + App.getGuideModule().getGuideSuffix(), suggested);
		domain.setText(suggested);
		guide.findViewById(R.id.btn_guide_next).performClick();
		Activity login = Screens.start(expect(guide, LoginActivity.class));
		assertEquals("org1", App.getPrefModule().getOrgID());
		assertEquals("demo", App.getPrefModule().getOrgCode());
		assertTrue(Screens.texts(login).contains("演示企业大学"));
	}

	@Test
	public void loggingInOpensMainAndKeepsTheAccountEncrypted() throws Exception {
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		ActivityController<LoginActivity> first = Robolectric.buildActivity(LoginActivity.class).setup();
		Activity login = first.get();
		logIn(login, "", "123456");
		assertEquals(login.getString(R.string.login_empty_account), ShadowToast.getTextOfLatestToast());
		logIn(login, "alice", "");
		assertEquals(login.getString(R.string.login_empty_password), ShadowToast.getTextOfLatestToast());
		logIn(login, "alice", "wrong");
		assertTrue(toast("用户名或密码错误"));
		// No ticket, no login
		Screens.server().data.withArray("clients").removeAll();
		logIn(login, "alice", "123456");
		assertTrue(toast(login.getString(R.string.error_server)));
		// The reset restores the clients array before the successful login.
		Screens.server().reset();
		// The spaced, capitalised input " Alice " still logs in, and the account id ends up as
		// "alice".
		logIn(login, " Alice ", "123456");
		expect(login, MainActivity.class);
		String stored = RuntimeEnvironment.getApplication().getSharedPreferences("account_shared", 0).getString("accountName", "");
		assertFalse(stored.isEmpty());
		// The stored name is neither empty nor the plain account name, so the preference holds an
		// encoded form.
		assertNotEquals("alice", stored);
		assertEquals("alice", App.getPrefModule().getAccountID());
		close(first);
		Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// A fresh login screen fills in the account from that stored value.
		assertEquals("alice", ((TextView) again.findViewById(R.id.edit_account)).getText().toString());
	}

	@Test
	public void theNextStartLogsInUntilThePasswordIsNoLongerAccepted() throws Exception {
		logInAs("demo", "alice", "123456");
		assertEquals(MainActivity.class.getName(), splash().getComponent().getClassName());
		// Changing the password on the server makes the next splash fall back to the login screen
		// with the failure toast.
		account("alice").put("Password", "changed");
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
		assertEquals(App.getInstance().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void offlineOnlyTheSavedAccountLogsIn() throws Exception {
		logInAs("demo", "alice", "123456");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is how offline is simulated.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Offline, a password other than the saved one is refused with the server error.
		logIn(login, "alice", "654321");
		assertTrue(toast(login.getString(R.string.error_server)));
		logIn(login, "alice", "123456");
		// The saved password switches the account module into offline mode and opens a dialog,
		// cancelled below.
		assertTrue(App.getAccountModule().isOfflineModel());
		// 取消离线登录：转圈消失，可以再登录
		cancel();
		assertFalse(spinning());
		logIn(login, "alice", "123456");
		confirm();
		expect(login, MainActivity.class);
	}

	@Test
	public void aLoginReplyThatCannotBeReadIsALoginFailure() throws Exception {
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		// putObject replaces CnName with an empty object, which the login has to reject with error
		// code 10.
		account("alice").putObject("CnName");
		try {
			Yxt.login("alice", "123456");
			fail("an unreadable reply logged in");
		} catch (CommonException e) {
			assertEquals(10, e.getErrorCode());
		}
	}

	@Test
	public void anotherAppLogsInWithAKnownNameAndKey() throws Exception {
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		// The known appKey logs straight into main, and the unknown one at 431 falls back to login
		// with the failure toast.
		Intent known = new Intent().putExtra("userName", "alice").putExtra("appKey", "oa-demo-key");
		ActivityController<ExternalLoginActivity> external = Robolectric.buildActivity(ExternalLoginActivity.class, known).setup();
		expect(external.get(), MainActivity.class);
		close(external);
		Intent unknown = new Intent().putExtra("userName", "alice").putExtra("appKey", "other");
		Activity refused = Robolectric.buildActivity(ExternalLoginActivity.class, unknown).setup().get();
		expect(refused, LoginActivity.class);
		assertEquals(refused.getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void anExternalLoginLeftBeforeItsDelayOpensNothing() throws Exception {
		// The screen is destroyed right after setup, so whatever it would start later must not be
		// started.
		Robolectric.buildActivity(ExternalLoginActivity.class).setup().pause().stop().destroy();
		assertEquals(Arrays.asList(), StartTest.opened());
	}

	@Test
	public void aRecreatedLoginScreenShowsOneForm() throws Exception {
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup().recreate();
		// After recreate, layout_content must hold exactly one child; this id comes from
		// com.dradador.R, not from the test package's R.
		assertEquals(1, ((ViewGroup) login.get().findViewById(com.dradador.R.id.layout_content)).getChildCount());
	}

	@Test
	public void logOutLeadsBackToLoginAndExitFinishes() throws Exception {
		logInAs("demo", "alice", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchOption(R.string.nav_logout);
		confirm();
		reach(LoginActivity.class);
		// Logging out must also turn off auto-login, so the next splash does not log back in.
		assertFalse(App.getPrefModule().isLoginAuto());
		assertFalse(App.getAccountModule().isLogin());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchOption(R.string.nav_exit);
		confirm();
		// Exit confirms and finishes main without opening another screen.
		assertTrue(main.isFinishing());
	}

	@Test
	public void logOutOnMobileDataOpensOneLoginScreenAndAForcedLogOutStartsANewTask() throws Exception {
		logInAs("demo", "alice", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		main.dispatchOption(R.string.nav_logout);
		confirm();
		assertTrue(Screens.waitFor(main::isFinishing));
		Screens.settle();
		int logins = 0;
		// Every started activity is drained and only LoginActivity starts are counted, so a second
		// login start would fail the test.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			if (LoginActivity.class.getName().equals(i.getComponent().getClassName()))
				logins++;
		assertEquals(1, logins);
		// 在别处登录被迫注销（XMPPService）：登录页开新任务并清掉旧界面
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.logout();
		// The mask checks that both flags are set, whatever other flags the intent carries.
		int task = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(task, reach(LoginActivity.class).getFlags() & task);
	}

	/* ---- what the binding and QR tests share ---- */

	/** Saves the organisation and logs the account in through the login screen, which is then closed. */
	static void logInAs(String org, String user, String password) throws Exception {
		// The guide and login screens are both driven here; only the login controller is closed
		// afterwards.
		Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		((TextView) guide.findViewById(R.id.edit_guide_domain)).setText(org);
		guide.findViewById(R.id.btn_guide_next).performClick();
		ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, expect(guide, LoginActivity.class)).setup();
		logIn(login.get(), user, password);
		expect(login.get(), MainActivity.class);
		close(login);
	}

	static ObjectNode account(String name) throws Exception {
		// This is a linear scan of the server's accounts, returning the live node so callers can
		// change it in place, or null when no UserName matches.
		for (JsonNode a : Screens.server().data.withArray("accounts"))
			if (a.path("UserName").asText().equals(name))
				return (ObjectNode) a;
		return null;
	}

	/**
	 * Both fields are set before the click, even when empty, so each call replaces the previous
	 * attempt's text.
	 */
	static void logIn(Activity screen, String user, String password) {
		((TextView) screen.findViewById(R.id.edit_account)).setText(user);
		((TextView) screen.findViewById(R.id.edit_password)).setText(password);
		screen.findViewById(R.id.login_button).performClick();
	}

	/** The splash's next screen; the splash is then closed, as the system would. */
	static Intent splash() throws Exception {
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Reading the next intent before closing means the splash's decision is captured while it
		// is still alive.
		Intent next = Screens.next(splash.get());
		close(splash);
		return next;
	}

	/** The screen the activity starts next, which must be of that class. */
	static Intent expect(Activity from, Class<? extends Activity> cls) throws Exception {
		// When nothing was started, null is compared with the class name, so the assertion fails
		// instead of a null pointer being thrown.
		Intent next = Screens.next(from);
		assertEquals(cls.getName(), next == null ? null : next.getComponent().getClassName());
		return next;
	}

	/** Waits until the app starts an activity of that class, passing over those it starts before. */
	static Intent reach(Class<? extends Activity> cls) throws Exception {
		// A one-slot array lets the lambda record the match, since locals it captures must be
		// effectively final.
		Intent[] found = new Intent[1];
		Screens.waitFor(() -> {
			// Each poll drains the whole queue and keeps the last matching intent, so earlier
			// starts of other screens are skipped.
			for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
				if (cls.getName().equals(i.getComponent().getClassName()))
					found[0] = i;
			return found[0] != null;
		});
		assertNotNull(found[0]);
		return found[0];
	}

	static boolean toast(String text) throws Exception {
		// Only the latest toast is compared, so a later toast with other text hides an earlier
		// match.
		return Screens.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Whether a loading spinner is still up. */
	static boolean spinning() {
		// Any shown ProgressDialog counts, whichever screen opened it.
		for (Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof ProgressDialog && d.isShowing())
				return true;
		return false;
	}

	static void cancel() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void close(ActivityController<?> screen) {
		// The calls follow the order the system uses to tear down a resumed screen, so its
		// listeners are released as well.
		screen.pause().stop().destroy();
	}
}
