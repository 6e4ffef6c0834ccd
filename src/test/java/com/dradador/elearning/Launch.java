package com.dradador.elearning;

import android.app.Activity;
import android.content.Intent;

import com.dradador.module.guide.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric against the stand-in server: the real App and
 * WelcomeActivity, then each activity the app starts, printing each screen's texts and saving
 * it under target/screens/. Run: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
	@Test
	public void run() throws Exception {
		Screens.server();
		Screens.wifi();
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		for (int step = 1; screen != null && step <= 10; step++) {
			Screens.settle();
			show(step, screen);
			Intent next = Screens.next(screen);
			screen = next == null ? null : Screens.start(next);
		}
	}

	private static void show(int step, Activity screen) throws Exception {
		String name = step + "-" + screen.getClass().getSimpleName();
		System.out.println("== " + name + ": " + Screens.texts(screen) + " -> " + Screens.save(screen, name));
	}
}
