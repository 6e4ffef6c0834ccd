/*
 * Presents an animated panel for choosing a new head picture from the camera or from local images.
 * A click plays the exit animation and starts the chosen picker for a result. When the result
 * comes back, the image URI or the saved photo path is passed on to CutHeadPicActivity, along with
 * which source was used.
 */
package com.dradador.module.setting.headpic;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dradador.elearning.R;

import java.io.File;
import java.util.Date;

public class HeadActivity extends Activity implements OnClickListener{
	private LinearLayout headlayout;
	private TextView fromcamera, fromlocal, undo;
	private Animation anim_in, anim_out;
	/**
	 * These two values serve both as request codes and as the "from" extra that is passed to the
	 * cropping screen.
	 */
	public final static int fromCamare = 1;
	public final static int fromLocal = 0;
	/**
	 * Set in onClick and read in onActivityResult, because the camera writes to this file and
	 * returns no path of its own.
	 */
	private String capture_imageFilePath;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.changeheadimage);
		initView();
		anim_in= AnimationUtils.loadAnimation(this, R.anim.changeheadin);
		anim_out= AnimationUtils.loadAnimation(this, R.anim.changeheadout);
	}
	
	private void initView(){
		headlayout = (LinearLayout) findViewById(R.id.headlayout);
		fromcamera = (TextView) findViewById(R.id.fromcamera);
		fromlocal = (TextView) findViewById(R.id.fromlocal);
		undo = (TextView) findViewById(R.id.undo);
		fromcamera.setOnClickListener(this);
		fromlocal.setOnClickListener(this);
		undo.setOnClickListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The entry animation runs on every resume, including the return from a picker.
		headlayout.setAnimation(anim_in);
		anim_in.startNow();
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		headlayout.setAnimation(anim_out);
		switch(v.getId()){
		   case R.id.fromcamera:
			   Date date = new java.util.Date();
			   // The file name is the day of the month, from 1 to 31, so on the 7th the photo goes
			   // to "7.jpg" in the root of external storage.
			   capture_imageFilePath = Environment.getExternalStorageDirectory()
							.getAbsolutePath() + "/" + date.getDate() + ".jpg";
			   File imageFile = new File(capture_imageFilePath);
			   Uri imageFileUri;
			   imageFileUri = Uri.fromFile(imageFile);
			   intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			   // EXTRA_OUTPUT makes the camera app write the full image to this file.
			   intent.putExtra(MediaStore.EXTRA_OUTPUT,imageFileUri);
			   startActivityForResult(intent, fromCamare);
			   break;
		   case R.id.fromlocal:
			   intent = new Intent();  
			   intent.setType("image/*");  
			   intent.setAction(Intent.ACTION_GET_CONTENT);           
			   startActivityForResult(intent, fromLocal);
			   break;
		   case R.id.undo:
			   anim_out.startNow();
			   finish();
			   break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		Intent intent = null;
		// A gallery pick returns a content URI, which is forwarded as the data of an ACTION_VIEW
		// intent.
		if(requestCode == fromLocal){
			if(resultCode == RESULT_OK){
				Uri uri = data.getData();
				intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.putExtra("from", fromLocal);
			}
		}else
		if (requestCode == fromCamare) {
			if (resultCode == RESULT_OK) {
				intent = new Intent();
				intent.putExtra("from", fromCamare);
				intent.putExtra("path", capture_imageFilePath);
			}
		}
		// A cancelled or failed pick leaves intent null, so nothing is started.
		if(intent != null){
			intent.setClass(this, CutHeadPicActivity.class);
			startActivity(intent);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
