/*
 * Shows a picked picture cut to a square head picture and, on confirm, writes it as a JPEG and
 * returns its path. onCreate reads the source through loadSource, which decodes either a camera
 * file path or a gallery URI at a reduced sample size. cutSquare then takes the centred square and
 * scales it. The result stays in head until onClick saves it or cancels. A source that cannot be
 * read ends the screen at once with RESULT_CANCELED.
 */
package com.dradador.module.setting.headpic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 裁剪头像：读取相册选择的图片(Intent data)或拍照图片(extra "path")，截取中间的正方形并缩放，
 * 确定后保存为jpg，以extra "path"返回结果。
 */
public class CutHeadPicActivity extends Activity implements View.OnClickListener {
	/** 头像边长(像素) */
	private static final int HEAD_SIZE = 200;
	/** 读取原图时的最大边长，避免大图占用过多内存 */
	private static final int MAX_SOURCE_SIZE = 1024;

	private ImageView ivPicture;
	private Bitmap head;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The no-title feature is requested before setContentView, because window features must be
		// set before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cutheadpic_layout);
		ivPicture = (ImageView) findViewById(R.id.cut_image);
		((Button) findViewById(R.id.cut_ok)).setOnClickListener(this);
		((Button) findViewById(R.id.cut_cancel)).setOnClickListener(this);

		Bitmap source = loadSource(getIntent());
		if (source == null) {
			Toast.makeText(this, "读取图片失败", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		head = cutSquare(source);
		ivPicture.setImageBitmap(head);
	}

	private Bitmap loadSource(Intent intent) {
		// Without a "from" extra, the source is read as a gallery URI from the intent's data.
		int from = intent.getIntExtra("from", HeadActivity.fromLocal);
		try {
			if (from == HeadActivity.fromCamare) {
				String path = intent.getStringExtra("path");
				if (path == null) {
					return null;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels, so
				// the sample size is known before the real decode.
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(path, options);
				options.inSampleSize = sampleSize(options);
				options.inJustDecodeBounds = false;
				return BitmapFactory.decodeFile(path, options);
			} else {
				Uri uri = intent.getData();
				if (uri == null) {
					return null;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				InputStream is = getContentResolver().openInputStream(uri);
				BitmapFactory.decodeStream(is, null, options);
				is.close();
				options.inSampleSize = sampleSize(options);
				options.inJustDecodeBounds = false;
				is = getContentResolver().openInputStream(uri);
				Bitmap bm = BitmapFactory.decodeStream(is, null, options);
				is.close();
				return bm;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	private int sampleSize(BitmapFactory.Options options) {
		int sample = 1;
		// Doubles until the longer side divided by the sample is at most 1024. For 4000x3000, 4000
		// and 2000 exceed it but 1000 does not, giving 4. A failed bounds decode sets the sizes to
		// -1, which keeps the sample at 1.
		while (Math.max(options.outWidth, options.outHeight) / sample > MAX_SOURCE_SIZE) {
			sample *= 2;
		}
		return sample;
	}

	/** 截取中间的正方形并缩放为头像大小 */
	private Bitmap cutSquare(Bitmap source) {
		// For 800x600, size is 600 and the crop starts at x 100, y 0, before it is scaled to
		// 200x200.
		int size = Math.min(source.getWidth(), source.getHeight());
		int x = (source.getWidth() - size) / 2;
		int y = (source.getHeight() - size) / 2;
		Bitmap square = Bitmap.createBitmap(source, x, y, size, size);
		return Bitmap.createScaledBitmap(square, HEAD_SIZE, HEAD_SIZE, true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cut_ok:
			// The file name is fixed, so each confirm overwrites the previous head picture.
			File file = new File(App.getFileModule().getExternalDir("headpic"), "head.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				head.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
				Intent data = new Intent();
				data.putExtra("path", file.getAbsolutePath());
				setResult(RESULT_OK, data);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "保存图片失败", Toast.LENGTH_SHORT).show();
				setResult(RESULT_CANCELED);
			}
			finish();
			break;
		case R.id.cut_cancel:
			setResult(RESULT_CANCELED);
			finish();
			break;
		}
	}
}
