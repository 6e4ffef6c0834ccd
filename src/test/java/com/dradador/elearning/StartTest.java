package com.dradador.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.dradador.module.App;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.guide.GuideActivity;
import com.dradador.module.guide.WelcomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** The start, through the launcher's path: App, then the splash, then where it leads. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
	}

	@Test
	public void theSplashLetsGoOfTheCachedWelcomePicture() throws Exception {
		String url = Screens.server().base() + "files/welcome.png";
		App.getPrefModule().setWelcomeImgUrlNotEmpty(url);
		// the picture as the image loader caches it, under the hash of its address
		File cached = new File(App.getImageModule().getImageCacheDirPath(), String.valueOf(url.hashCode()));
		try (FileOutputStream out = new FileOutputStream(cached)) {
			Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		assertFalse(DownloadTest.opened(cached.getPath()));
	}

	@Test
	public void withNoOrganisationTheSplashLeadsToTheGuide() throws Exception {
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(Screens.texts(splash).contains(splash.getString(R.string.app_name)));
		Intent next = Screens.next(splash);
		assertNotNull(next);
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void withAnOrganisationSavedTheSplashLeadsToLogin() throws Exception {
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		Activity splash = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent next = Screens.next(splash);
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}
}
