package com.dradador.elearning;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import com.dradador.module.App;
import com.dradador.module.common.DownloadHelper;
import com.dradador.module.main.OptionManager;
import com.dradador.module.play.PlayController;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.studyprocess.UpdateStudyTrackHelper;
import com.dradador.module.play.studyprocess.database.StudyHourSql;
import com.dradador.module.play.video.db.DBHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the launcher and the tests share: the stand-in server, waiting, following and showing screens. */
public class Screens {
	private static StubServer server;

	/**
	 * Starts the stand-in server once, on a free loopback port, and points the app's setting at it.
	 * Each Robolectric sandbox has its own copy of this class and so its own server: the setting
	 * follows the sandbox that asks.
	 */
	public static synchronized StubServer server() throws Exception {
		// Port 0 lets the server take any free port.
		if (server == null)
			server = new StubServer(0);
		// Written on every call: the property is JVM-wide, and another sandbox's server may have
		// set it last.
		System.setProperty("YXT_SERVICE", server.service());
		return server;
	}

	/**
	 * alice of organisation "demo" logs in through the app's own account module. An earlier test's
	 * session and cached screens go first, and the singletons that kept the modules of an earlier
	 * test's App start again, as in a new process.
	 */
	public static void login() throws Exception {
		// The earlier session is ended first, so login starts from no session.
		App.getAccountModule().logout();
		OptionManager.logout();
		// These static fields are reset by name; a renamed field fails here with
		// NoSuchFieldException.
		for (Class<?> c : new Class<?>[] { PlayController.class, DownloadHelper.class, PointSystemStudyTrackHelper.class,
				UpdateStudyTrackHelper.class, StudyHourSql.class })
			set(c, "instance", null);
		set(DBHelper.class, "dbInstance", null);
		set(PlayController.class, "downloadModule", App.getDownloadModule());
		// The organisation is chosen before login.
		App.getPrefModule().setGuide("org1", "demo", "演示企业大学");
		App.getAccountModule().login("alice", "123456");
		// waitFor gives up after 15 s, which fails the calling test here.
		if (!waitFor(() -> App.getAccountModule().isLogin()))
			throw new AssertionError("alice is not logged in");
	}

	static void set(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		// A null target works only for static fields.
		f.set(null, value);
	}

	/** The device is on Wi-Fi, as the app expects for requests without the mobile-data notice. */
	public static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Runs the main looper (its delayed messages too) and lets request threads answer, until done or 15 s. */
	public static boolean waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (System.currentTimeMillis() < end) {
			// Each round moves the looper clock 500 ms, so delayed posts run without real waiting.
			// At least 50 ms of real time per round allows up to 300 rounds in 15 s, about 150 s
			// of looper time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			if (done.getAsBoolean())
				return true;
			// Real sleep lets the request threads, which the looper does not drive, make progress.
			Thread.sleep(50);
		}
		return false;
	}

	/** Lets a new screen's first requests answer. */
	public static void settle() throws InterruptedException {
		// Five rounds of 100 ms each. idle() runs only messages that are already due and does not
		// advance the clock.
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
	}

	/** Waits for the activity to start another one, and returns that intent, or null. */
	public static Intent next(Activity activity) throws InterruptedException {
		Intent[] next = new Intent[1];
		// Taking the next started intent consumes it; the result stays null if none comes within
		// 15 s.
		waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Starts the activity an intent names, as the system would. */
	@SuppressWarnings("unchecked")
	public static Activity start(Intent intent) throws ClassNotFoundException {
		// The intent must name a component; an implicit intent fails here.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The visible texts of the screen, in layout order. */
	public static List<String> texts(Activity activity) {
		List<String> out = new ArrayList<>();
		collect(activity.getWindow().getDecorView(), out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		// A hidden view hides everything under it as well.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			out.add(((TextView) v).getText().toString());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	/** The first view of a type under v. */
	public static <T extends View> T find(View v, Class<T> type) {
		// v itself counts. The search is depth-first in child order, so the first match in layout
		// order wins.
		if (type.isInstance(v))
			return type.cast(v);
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	/** Draws the screen into target/screens/<name>.png. */
	public static File save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// A fixed 480 by 800 size, so the pictures do not depend on the test display.
		int w = 480, h = 800;
		root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, w, h);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		// The folder is made relative to the working directory when it is missing.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file;
	}
}
