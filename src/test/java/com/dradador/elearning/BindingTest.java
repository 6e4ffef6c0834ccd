/*
 * Robolectric tests of logging in on a bound device. Each test resets the test server and calls
 * Screens.wifi, grants READ_PHONE_STATE, sets the phone's number and calls setGuide for org2
 * before any screen is built. The tests drive LoginDeviceActivity, AddDeviceActivity,
 * ChangeDeviceActivity and BindedListActivity with helpers from LoginTest. They then read the
 * server's devices and deviceRequests entries through row. The disabling push is delivered by
 * calling JpushMsgReceiver directly.
 */
package com.dradador.elearning;

import static com.dradador.elearning.LoginTest.close;
import static com.dradador.elearning.LoginTest.confirm;
import static com.dradador.elearning.LoginTest.expect;
import static com.dradador.elearning.LoginTest.logIn;
import static com.dradador.elearning.LoginTest.splash;
import static com.dradador.elearning.LoginTest.toast;
import static com.dradador.elearning.Screens.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.telephony.TelephonyManager;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.common.CommonException;
import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.bind.AddDeviceActivity;
import com.dradador.module.bind.BindedListActivity;
import com.dradador.module.bind.ChangeDeviceActivity;
import com.dradador.module.bind.LoginDeviceActivity;
import com.dradador.module.msg.JpushMsgReceiver;
import com.dradador.module.platform.Yxt;
import com.fasterxml.jackson.databind.JsonNode;

import cn.jpush.android.api.JPushInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 4: device binding — log in on a bound device, ask to add a device, replace one, the disabling push. */
@RunWith(RobolectricTestRunner.class)
public class BindingTest {
	/**
	 * THIS is the number setUp gives the phone. CAROLS is the number the account "carol" is bound
	 * under, so that account logs in only after device(CAROLS) or after its binding is replaced.
	 */
	static final String THIS = "860000000000999", CAROLS = "860000000000301";

	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		// The grant lets the app read the device number that device() sets.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		device(THIS);
		App.getPrefModule().setGuide("org2", "bind", "绑定设备大学");
	}

	@Test
	public void anUnboundAccountBindsThisDeviceAndOnlyTheBoundDeviceLogsIn() throws Exception {
		splash();
		ActivityController<LoginDeviceActivity> first = Robolectric.buildActivity(LoginDeviceActivity.class).setup();
		// "carol" is bound to another device, so this phone is refused.
		logIn(first.get(), "carol", "112233");
		assertTrue(toast("该账号已绑定其他设备，请申请新增或更换绑定设备"));
		// "bob" has no bound device, so the login asks to bind this one first.
		logIn(first.get(), "bob", "654321");
		assertTrue(Screens.waitFor(() -> App.getInstance().getString(R.string.firstbindTip).equals(dialogText())));
		confirm();
		expect(first.get(), MainActivity.class);
		// The server's device entry for u2 now holds this phone's number and its brand and model,
		// joined without a space.
		JsonNode bound = row("devices", "u2");
		assertEquals(THIS, bound.path("EquipmentNo").asText());
		assertEquals(Build.BRAND + Build.MODEL, bound.path("EquipmentName").asText());
		close(first);
		// The saved account logs in again on this device; log out leads to the device login
		ActivityController<LoginDeviceActivity> again = Robolectric.buildActivity(LoginDeviceActivity.class).setup();
		expect(again.get(), MainActivity.class);
		close(again);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.dispatchOption(R.string.nav_logout);
		confirm();
		LoginTest.reach(LoginDeviceActivity.class);
	}

	@Test
	public void noStartLogsInWithoutNamingTheDevice() throws Exception {
		// The splash logs in with plain Login before the profile says the organisation binds devices
		App.getPrefModule().setAccountPreferences("bob", "654321");
		App.getPrefModule().setLoginAuto(true);
		// The splash falls back to LoginActivity with the login-failed toast.
		assertEquals(LoginActivity.class.getName(), splash().getComponent().getClassName());
		assertEquals(App.getInstance().getString(R.string.login_failed), ShadowToast.getTextOfLatestToast());
		try {
			// Plain login is refused with error code 10 for an organisation that binds devices.
			Yxt.login("bob", "654321");
			fail("plain login passed the binding");
		} catch (CommonException e) {
			assertEquals(10, e.getErrorCode());
		}
		// Neither failed attempt created a device entry.
		assertNull(row("devices", "u2"));
	}

	@Test
	public void askingToAddThisDeviceIsStoredForTheManager() throws Exception {
		splash();
		Intent unbound = new Intent().putExtra("name", "bob").putExtra("pwd", "654321");
		Activity add = Robolectric.buildActivity(AddDeviceActivity.class, unbound).setup().get();
		// The tip text is shown joined directly to a contact number.
		assertTrue(Screens.texts(add).contains(add.getString(R.string.tip_text) + "400-000-0002"));
		// For an account with no device, adding goes through the first-bind dialog and returns to
		// device login with the name filled in, storing no request.
		add.findViewById(R.id.add_button).performClick();
		assertTrue(Screens.waitFor(() -> add.getString(R.string.firstbindTip).equals(dialogText())));
		confirm();
		assertEquals("bob", expect(add, LoginDeviceActivity.class).getStringExtra("accountName"));
		assertNull(row("deviceRequests", "u2"));
		Intent bound = new Intent().putExtra("name", "carol").putExtra("pwd", "112233");
		// An account that is already bound gets its request stored with this phone's number, and
		// the screen closes.
		Activity other = Robolectric.buildActivity(AddDeviceActivity.class, bound).setup().get();
		other.findViewById(R.id.add_button).performClick();
		assertTrue(toast("申请已提交，请等待管理员审核"));
		assertTrue(other.isFinishing());
		assertEquals(THIS, row("deviceRequests", "u3").path("EquipmentNo").asText());
	}

	@Test
	public void withNoNetworkTheBoundCheckSaysSo() throws Exception {
		Intent bob = new Intent().putExtra("name", "bob").putExtra("pwd", "654321");
		Activity add = Robolectric.buildActivity(AddDeviceActivity.class, bob).setup().get();
		Activity change = Robolectric.buildActivity(ChangeDeviceActivity.class, bob).setup().get();
		Activity login = Robolectric.buildActivity(LoginDeviceActivity.class).setup().get();
		// The network goes away only after all three screens have been built.
		offline();
		// Both screens use the same add_button id.
		for (Activity screen : new Activity[] { add, change }) {
			// Toasts are cleared for each screen, so each check sees that screen's own toast.
			ShadowToast.reset();
			screen.findViewById(R.id.add_button).performClick();
			assertTrue(toast("Net Error"));
			// Neither screen may leave its progress spinner showing.
			assertFalse(LoginTest.spinning());
		}
		ShadowToast.reset();
		logIn(login, "bob", "654321");
		assertTrue(toast("Net Error"));
	}

	@Test
	public void enterInThePasswordAsksBeforeBindingThisDevice() throws Exception {
		splash();
		Activity login = Robolectric.buildActivity(LoginDeviceActivity.class).setup().get();
		((TextView) login.findViewById(R.id.edit_account)).setText("bob");
		// Enter in the password field takes the same path as the login button, so the first-bind
		// question appears.
		enter(login, "654321");
		assertTrue(Screens.waitFor(() -> App.getInstance().getString(R.string.firstbindTip).equals(dialogText())));
		// Nothing is bound until the question is confirmed.
		assertNull(row("devices", "u2"));
	}

	@Test
	public void aRecreatedDeviceLoginShowsOneForm() throws Exception {
		// recreate destroys and rebuilds the activity, after which the content layout must hold a
		// single form, not one per creation.
		ActivityController<LoginDeviceActivity> login = Robolectric.buildActivity(LoginDeviceActivity.class).setup().recreate();
		assertEquals(1, ((ViewGroup) login.get().findViewById(com.dradador.R.id.layout_content)).getChildCount());
	}

	@Test
	public void offlineEnterLogsInTheSavedAccountAndCancelStopsTheSpinner() throws Exception {
		splash();
		App.getPrefModule().setAccountPreferences("bob", "654321");
		// With no network, the saved account is logged in offline.
		offline();
		Activity login = Robolectric.buildActivity(LoginDeviceActivity.class).setup().get();
		enter(login, "654321");
		assertTrue(App.getAccountModule().isOfflineModel());
		// Cancelling the confirmation must stop the spinner. A second Enter then goes through once
		// it is confirmed.
		LoginTest.cancel();
		assertFalse(LoginTest.spinning());
		enter(login, "654321");
		confirm();
		expect(login, MainActivity.class);
	}

	@Test
	public void replacingABoundDeviceLetsThisDeviceLogIn() throws Exception {
		splash();
		Intent carol = new Intent().putExtra("name", "carol").putExtra("pwd", "112233");
		Activity change = Robolectric.buildActivity(ChangeDeviceActivity.class, carol).setup().get();
		((TextView) change.findViewById(R.id.edit_reason)).setText("旧手机丢失");
		change.findViewById(R.id.add_button).performClick();
		Activity list = Screens.start(expect(change, BindedListActivity.class));
		assertTrue(Screens.waitFor(() -> Screens.texts(list).contains("XiaomiMI 3")));
		ListView rows = find(list.getWindow().getDecorView(), ListView.class);
		// Item positions include the list's headers, so the first bound device sits at the header
		// count.
		int first = rows.getHeaderViewsCount();
		rows.performItemClick(null, first, rows.getAdapter().getItemId(first));
		list.findViewById(R.id.changebtn).performClick();
		assertTrue(toast("更换绑定设备成功"));
		// The account's device entry now holds this phone's number, so its later login from this
		// phone passes.
		assertEquals(THIS, row("devices", "u3").path("EquipmentNo").asText());
		assertEquals("旧手机丢失", row("devices", "u3").path("Reason").asText());
		Activity login = Robolectric.buildActivity(LoginDeviceActivity.class).setup().get();
		logIn(login, "carol", "112233");
		expect(login, MainActivity.class);
	}

	@Test
	public void theDisablingPushForThisDeviceLogsOutToDeviceLogin() throws Exception {
		splash();
		// The phone takes the bound number, so the account logs in.
		device(CAROLS);
		ActivityController<LoginDeviceActivity> login = Robolectric.buildActivity(LoginDeviceActivity.class).setup();
		logIn(login.get(), "carol", "112233");
		expect(login.get(), MainActivity.class);
		close(login);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// A disabling push for a different number leaves the main screen running.
		push("{\"msgparamtype\":\"520\",\"equipmentno\":\"" + THIS + "\"}");
		assertFalse(main.isFinishing());
		push("{\"msgparamtype\":\"520\",\"equipmentno\":\"" + CAROLS + "\"}");
		assertEquals("当前设备已被禁用", ShadowToast.getTextOfLatestToast());
		// A push naming this phone's number disables it: it shows a toast, returns to device login
		// and turns auto-login off.
		expect(main, LoginDeviceActivity.class);
		assertTrue(main.isFinishing());
		assertFalse(App.getPrefModule().isLoginAuto());
	}

	/** The phone has no network. */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Robolectric's connectivity shadow then reports no active network.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	/** Types the password and presses Enter in it. */
	private static void enter(Activity screen, String password) {
		TextView field = screen.findViewById(R.id.edit_password);
		field.setText(password);
		// Only a key-down is sent. Idling the main looper then runs the work that the key handler
		// posted.
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The device number the phone reports. */
	static void device(String imei) {
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId(imei);
	}

	/** A push message reaches the receiver the manifest declares (Robolectric does not register manifest receivers). */
	private static void push(String extra) {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED).putExtra(JPushInterface.EXTRA_EXTRA, extra);
		new JpushMsgReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
	}

	private static String dialogText() {
		Dialog d = ShadowAlertDialog.getLatestDialog();
		// Returns null when the latest dialog is not an AlertDialog, so a waitFor that compares
		// with equals keeps polling instead of throwing.
		return d instanceof AlertDialog ? String.valueOf(shadowOf((AlertDialog) d).getMessage()) : null;
	}

	/** The stand-in's row of the list for the account, or null. */
	private static JsonNode row(String list, String userID) throws Exception {
		// Returns the first entry whose UserID matches. For an entry without UserID, path gives a
		// missing node whose text is empty.
		for (JsonNode d : Screens.server().data.withArray(list))
			if (d.path("UserID").asText().equals(userID))
				return d;
		return null;
	}
}
