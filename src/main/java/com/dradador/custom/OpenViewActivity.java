/*
 * Plays test.mp4 from the external storage root in a VideoView with standard playback controls,
 * starting as soon as the activity is created.
 */
package com.dradador.custom;

import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.widget.MediaController;
import android.widget.VideoView;

import com.dradador.elearning.R;
import com.dradador.module.main.BaseActivity;

public class OpenViewActivity extends BaseActivity{

	private VideoView mVideoView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	      setContentView(R.layout.yanshivideolayout);
	      setTitle("坚持应用驱动");

	      mVideoView =(VideoView) findViewById(R.id.videoview);
	      // The path is joined as plain text, so the resulting Uri has no scheme and points
	      // straight at the file.
	      Uri mUri = Uri.parse(Environment.getExternalStorageDirectory() + "/test.mp4");
	      MediaController mMediaController = new MediaController(this);
	       
	      // The MediaController lets the user pause and seek the video.
	      mVideoView.setMediaController(mMediaController);
	      mVideoView.setVideoURI(mUri);

	      mVideoView.start();
	}
}
