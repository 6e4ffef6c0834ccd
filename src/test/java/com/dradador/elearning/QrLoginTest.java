/*
 * Tests of logging a web page in by scanning its QR code. setUp resets the server, puts the device
 * on Wi-Fi, grants phone-state permission, binds this device and logs alice in through LoginTest.
 * Each scan reads a real QR image drawn with ZXing, passed either through the "qr.image" system
 * property or the capture screen's "path" extra. Confirming must fill the matching "qrcodes"
 * record on the server with the user and device. An unknown code is refused, and cancelling leaves
 * the record's user empty.
 */
package com.dradador.elearning;

import static com.dradador.elearning.LoginTest.expect;
import static com.dradador.elearning.LoginTest.logInAs;
import static com.dradador.elearning.LoginTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import com.dradador.module.MainActivity;
import com.dradador.module.bind.LoginByQRcodeActivity;
import com.fasterxml.jackson.databind.JsonNode;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.mining.app.zxing.MipcaActivityCapture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Issue 16: scan a web page's QR code to log it in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrLoginTest {
	@Before
	public void setUp() throws Exception {
		Screens.server().reset();
		Screens.wifi();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		BindingTest.device(BindingTest.THIS);
		logInAs("demo", "alice", "123456");
	}

	@After
	public void tearDown() {
		// Clears the image so a later test cannot scan this test's code.
		System.clearProperty("qr.image");
	}

	@Test
	public void scanningAnIssuedCodeLogsTheWebPageIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Set before the scan button is tapped, so the capture screen reads this picture.
		System.setProperty("qr.image", qr("QR-DEMO-0001"));
		// The scan button is looked up with the string resource id as its view id.
		main.findViewById(R.string.nav_scan).performClick();
		Activity scan = Screens.start(expect(main, MipcaActivityCapture.class));
		Activity confirm = Screens.start(expect(scan, LoginByQRcodeActivity.class));
		assertTrue(Screens.texts(confirm).contains("确认在电脑上登录？"));
		confirm.findViewById(R.id.login_button).performClick();
		assertTrue(toast("登录成功"));
		assertTrue(confirm.isFinishing());
		JsonNode code = code("QR-DEMO-0001");
		assertEquals("u1", code.path("UserID").asText());
		assertEquals(BindingTest.THIS, code.path("EquipmentNo").asText());
		// The device name stored is the brand and model joined with no separator.
		assertEquals(Build.BRAND + Build.MODEL, code.path("EquipmentName").asText());
	}

	@Test
	public void anUnknownCodeIsRefusedAndCancelSendsNothing() throws Exception {
		Activity confirm = scan("QR-UNKNOWN");
		confirm.findViewById(R.id.login_button).performClick();
		assertTrue(toast("登录失败"));
		// A refused code keeps the confirm screen open for another try.
		assertFalse(confirm.isFinishing());
		confirm = scan("QR-BIND-0002");
		confirm.findViewById(R.id.cacel_button).performClick();
		assertTrue(confirm.isFinishing());
		// Lets any request started by cancel complete, so the empty UserID below shows nothing was
		// sent.
		Screens.settle();
		assertEquals("", code("QR-BIND-0002").path("UserID").asText());
	}

	/** The confirm screen the scan of a picture of that code leads to. */
	private static Activity scan(String text) throws Exception {
		// The picture's path goes in the "path" extra, so no system property is needed.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MipcaActivityCapture.class).putExtra("path", qr(text));
		Activity scan = Robolectric.buildActivity(MipcaActivityCapture.class, intent).setup().get();
		return Screens.start(expect(scan, LoginByQRcodeActivity.class));
	}

	/** A PNG of the text's QR code, as the camera would see it. */
	private static String qr(String text) throws Exception {
		// The size hint is 200 by 200, but the loops use the matrix's own width and height.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
		Bitmap bitmap = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				bitmap.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
		// A new temp file per call, so each scan reads its own code.
		File file = File.createTempFile("code", ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/**
	 * Linear search of the server's "qrcodes" by CodeNo. Returns null when no record has that
	 * number.
	 */
	private static JsonNode code(String no) throws Exception {
		for (JsonNode c : Screens.server().data.withArray("qrcodes"))
			if (c.path("CodeNo").asText().equals(no))
				return c;
		return null;
	}
}
