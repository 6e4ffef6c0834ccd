// Stand-in for the camera QR-code screen com.mining.app.zxing.MipcaActivityCapture (no published
// jar). Instead of the camera it reads the picture from a file: the intent extra "path", else the
// system property "qr.image". It decodes the picture's pixels with ZXing; on success it opens
// LoginByQRcodeActivity with the decoded text in the extra "result" and finishes, otherwise it
// shows a short message.
package com.mining.app.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import com.dradador.module.bind.LoginByQRcodeActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EnumMap;
import java.util.Map;

public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String path = getIntent().getStringExtra("path");
		if (TextUtils.isEmpty(path)) {
			path = System.getProperty("qr.image");
		}
		Bitmap bitmap = TextUtils.isEmpty(path) ? null : readPicture(path);
		if (bitmap == null) {
			showMessage("没有可识别的图片");
			return;
		}
		String text = decode(bitmap);
		if (text == null) {
			showMessage("未发现二维码");
			return;
		}
		Intent intent = new Intent(this, LoginByQRcodeActivity.class);
		intent.putExtra("result", text);
		startActivity(intent);
		finish();
	}

	/** 读取图片文件，读不到或不是图片时返回 null */
	private static Bitmap readPicture(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					// 已读完，关闭失败不影响结果
				}
			}
		}
	}

	/** 识别图片中的二维码，没有时返回 null */
	private static String decode(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		try {
			return new MultiFormatReader().decode(binaryBitmap, hints).getText();
		} catch (NotFoundException e) {
			return null;
		}
	}

	private void showMessage(String message) {
		TextView textView = new TextView(this);
		textView.setGravity(Gravity.CENTER);
		textView.setText(message);
		setContentView(textView);
	}
}
