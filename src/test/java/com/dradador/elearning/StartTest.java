/*
 * Tests the app's start under Robolectric by building the splash activities, WelcomeActivity and
 * WelcomeActivityNew, and reading which screens they start from the application's queue of started
 * activities. Every test begins from the shared server's reset data and a wifi connection, set in
 * setUp. The opened helper drains the started-activity queue once the splash's delay has passed,
 * so one call sees every start. Two tests check the App's modules: they stay in place after low
 * memory and a connectivity broadcast, and they are gone after destroyModule or onTerminate.
 */
package com.dradador.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.guide.GuideActivity;
import com.dradador.module.guide.WelcomeActivity;
import com.dradador.module.guide.WelcomeActivityNew;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileOutputStream;

/** The start, through the launcher's path: App, then the splash, then where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		// Resetting the shared server first means records changed by an earlier test cannot alter
		// what the splash loads here.
		Screens.server().reset();
		Screens.wifi();
	}

	@Test
	public void theSplashLetsGoOfTheCachedWelcomePicture() throws Exception {
		String url = Screens.server().base() + "files/welcome.png";
		App.getPrefModule().setWelcomeImgUrlNotEmpty(url);
		// the picture as the image loader caches it, under the hash of its address
		File cached = new File(App.getImageModule().getImageCacheDirPath(), String.valueOf(url.hashCode()));
		// A real 4x4 PNG is written at the cache path so the splash finds a decodable picture at
		// the address saved above.
		try (FileOutputStream out = new FileOutputStream(cached)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// The test passes only if DownloadTest.opened reports that the cached file is no longer
		// open once the splash has been set up.
		assertFalse(DownloadTest.opened(cached.getPath()));
	}

	@Test
	public void withNoOrganisationTheSplashLeadsToTheGuide() throws Exception {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// The splash must at least show the app_name string before it moves on.
		assertTrue(Screens.texts(splash).contains(splash.getString(R.string.app_name)));
		// Screens.next returns the intent the splash started; with no organisation saved, it names
		// GuideActivity.
		Intent next = Screens.next(splash);
		assertNotNull(next);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withAnOrganisationSavedTheSplashLeadsToLogin() throws Exception {
		// Saving an organisation with setGuide is the only difference from the previous test, and
		// it switches the target from the guide to LoginActivity.
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = Screens.next(splash);
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withNoOrganisationTheNewSplashOpensOnlyTheGuide() throws Exception {
		Robolectric.buildActivity(WelcomeActivityNew.class).setup();
		// opened returns every start, so equality with a one-element list proves the guide opens
		// exactly once and nothing else is opened.
		assertEquals(Arrays.asList(GuideActivity.class.getName()), opened());
	}

	@Test
	public void onMobileDataTheSplashOpensLoginOnce() throws Exception {
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// The active network becomes a connected mobile one, so this checks that the splash still
		// opens login exactly once when it is not on wifi.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertEquals(Arrays.asList(LoginActivity.class.getName()), opened());
	}

	@Test
	public void aSplashLeftBeforeItsDelayOpensNothing() throws Exception {
		// Both splashes are destroyed at once, before their delays run out; opened then waits past
		// the delay and must find an empty list.
		Robolectric.buildActivity(WelcomeActivity.class).setup().pause().stop().destroy();
		Robolectric.buildActivity(WelcomeActivityNew.class).setup().pause().stop().destroy();
		assertEquals(Arrays.asList(), opened());
	}

	/** The screens the app opens, once the profile reply has come and the splash's delay has passed. */
	static List<String> opened() throws Exception {
		// The real sleep lets work on other threads finish; idleFor then moves the main looper's
		// virtual clock 3 s ahead, running the splash's delayed posts.
		Thread.sleep(2000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		List<String> out = new ArrayList<>();
		// Each getNextStartedActivity call removes the intent it returns, so the loop drains the
		// queue until null and keeps the class names in start order.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;)
			out.add(i.getComponent().getClassName());
		return out;
	}

	@Test
	public void lowMemoryLeavesTheAppAndItsModulesInPlace() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		app.onLowMemory();
		// A connectivity broadcast follows onLowMemory, and the main looper is idled so any
		// receiver runs before the checks.
		app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
		shadowOf(Looper.getMainLooper()).idle();
		// assertSame proves App.getInstance still returns the same application object, and the
		// account module is still reachable.
		assertSame(app, App.getInstance());
		assertNotNull(App.getAccountModule());
	}

	@Test
	public void aDestroyedModuleIsNoLongerFoundAndTheAppsEndDestroysTheRest() throws Exception {
		// After destroyModule the update module's getter returns null, so a destroyed module is no
		// longer found.
		Framework.destroyModule(App.getUpdateModule());
		assertNull(App.getUpdateModule());
		// onTerminate must destroy the modules that are left, so the account and net getters both
		// return null afterwards.
		RuntimeEnvironment.getApplication().onTerminate();
		assertNull(App.getAccountModule());
		assertNull(App.getNetModule());
	}
}
