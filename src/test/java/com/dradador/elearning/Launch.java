package com.dradador.elearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dradador.module.guide.WelcomeActivity;
import com.dradador.module.im.XMPPService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program under Robolectric against the stand-in server: the real App and
 * WelcomeActivity, then each activity the app starts, printing each screen's texts and saving
 * it under target/screens/. With -Dorg=<code> it types the organisation code on the guide
 * screen, and with -Duser=<account> -Dpassword=<password> the account on the login screen.
 * Run: mvn -q test -Dtest=Launch [-Dorg=demo -Duser=alice -Dpassword=123456]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void run() throws Exception {
		// Starts the messaging side against the same server data before the first screen opens.
		Prosody.start(Screens.server());
		Screens.wifi();
		ActivityController<? extends Activity> shown = Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Walks at most ten screens and stops early when a screen starts nothing.
		for (int step = 1; shown != null && step <= 10; step++) {
			Activity screen = shown.get();
			Screens.settle();
			show(step, screen);
			type(screen);
			Intent next = Screens.next(screen);
			// The instant-messaging service that a logged-in session starts runs, as the system would run it
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service != null && XMPPService.class.getName().equals(service.getComponent().getClassName()))
				Robolectric.buildService(XMPPService.class, service).create().startCommand(0, 1);
			// When nothing follows, the latest toast is printed as the reason the walk ends.
			if (next == null && ShadowToast.getTextOfLatestToast() != null)
				System.out.println("== " + ShadowToast.getTextOfLatestToast());
			// A screen that finished goes away, as the system would do, and its listeners with it
			if (screen.isFinishing())
				shown.pause().stop().destroy();
			shown = next == null ? null : Robolectric.buildActivity(screenClass(next), next).setup();
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> screenClass(Intent intent) throws ClassNotFoundException {
		// Unchecked: a component that is not an Activity fails later, in buildActivity.
		return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
	}

	/** Types the settings' organisation code or account into the screen's fields and presses its button. */
	private static void type(Activity screen) {
		// Only one form is filled per screen, and the organisation code wins. The password is
		// empty when unset.
		String org = System.getProperty("org"), user = System.getProperty("user");
		if (org != null && screen.findViewById(R.id.edit_guide_domain) != null) {
			((EditText) screen.findViewById(R.id.edit_guide_domain)).setText(org);
			screen.findViewById(R.id.btn_guide_next).performClick();
		} else if (user != null && screen.findViewById(R.id.edit_account) != null) {
			((EditText) screen.findViewById(R.id.edit_account)).setText(user);
			((EditText) screen.findViewById(R.id.edit_password)).setText(System.getProperty("password", ""));
			screen.findViewById(R.id.login_button).performClick();
		}
	}

	private static void show(int step, Activity screen) throws Exception {
		// Screen file names take the form "3-LoginActivity".
		String name = step + "-" + screen.getClass().getSimpleName();
		System.out.println("== " + name + ": " + Screens.texts(screen) + " -> " + Screens.save(screen, name));
	}
}
