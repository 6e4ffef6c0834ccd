/*
 * Wraps a Vitamio MediaPlayer in a SurfaceView. setVideoPath stores the URI, and openVideo builds
 * a new player only once both the URI and the surface exist, so whichever of setVideoPath and
 * surfaceCreated runs last opens the video. The playback controls check mPrepared and fall back to
 * mSeekWhenPrepared until onPrepared runs. onPrepared applies the saved seek, sizes the view and
 * starts playing unless the controller reports a user pause or a download prompt. Destroying the
 * surface or an error releases the player, keeping a prepared player's position for the next
 * prepare.
 */
package com.dradador.module.play.video.widget;

import android.content.Context;
import android.graphics.PixelFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dradador.module.play.video.PlayVideoActivity;

import io.vov.vitamio.MediaPlayer;

/**
 * 基于Vitamio MediaPlayer的视频视图：打开路径或URL，surface就绪后准备并自动播放，
 * 记住未准备好时设置的播放位置，按视频尺寸缩放，点击显示/隐藏控制条。
 */
public class VideoView extends SurfaceView implements SurfaceHolder.Callback {
	private static final String TAG = VideoView.class.getSimpleName();

	/** Vitamio的低画质，用16位色 */
	public static final int VIDEOQUALITY_LOW = -16;

	private String mUri;
	private MediaPlayer mMediaPlayer;
	private SurfaceHolder mSurfaceHolder;
	/**
	 * True only between onPrepared and release; every method that touches mMediaPlayer checks it,
	 * so before then they do nothing or return defaults.
	 */
	private boolean mPrepared = false;
	/** 准备好之前设置的播放位置（毫秒） */
	private long mSeekWhenPrepared = 0;
	/**
	 * Kept so that a player built later in openVideo gets the same buffer size.
	 */
	private long mBufferSize = 0;
	private int mVideoWidth;
	private int mVideoHeight;
	private MediaController mMediaController;
	private MediaPlayer.OnCompletionListener mOnCompletionListener;
	private MediaPlayer.OnInfoListener mOnInfoListener;

	public VideoView(Context context) {
		super(context);
		init();
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		getHolder().addCallback(this);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public void setVideoPath(String path) {
		mUri = path;
		// A new path starts from the beginning, dropping any saved position.
		mSeekWhenPrepared = 0;
		openVideo();
		requestLayout();
		invalidate();
	}

	public String getVideoURI() {
		return mUri;
	}

	public void setBufferSize(int bufSize) {
		mBufferSize = bufSize;
		if (mMediaPlayer != null) {
			mMediaPlayer.setBufferSize(bufSize);
		}
	}

	public void setVideoQuality(int quality) {
		// A quality at or below -16 uses 16-bit RGB_565; anything higher uses 32-bit RGBA_8888.
		getHolder().setFormat(quality <= VIDEOQUALITY_LOW ? PixelFormat.RGB_565 : PixelFormat.RGBA_8888);
	}

	/**
	 * 挂上控制条；url是正在播放的地址，控制条据此判断是否可以下载。
	 */
	public void setMediaController(MediaController controller, String url) {
		if (mMediaController != null) {
			mMediaController.hide();
		}
		mMediaController = controller;
		controller.setMediaPlayer(this);
		controller.setAnchorView(this);
		controller.setVideoUrl(url);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
		mOnInfoListener = l;
	}

	private void openVideo() {
		if (mUri == null || mSurfaceHolder == null) {
			// surface创建后再打开
			return;
		}
		// Releases any earlier player first; if that player was prepared, its position is saved
		// and reused by onPrepared.
		release();
		try {
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setOnPreparedListener(mPreparedListener);
			mMediaPlayer.setOnVideoSizeChangedListener(mSizeChangedListener);
			mMediaPlayer.setOnCompletionListener(mCompletionListener);
			mMediaPlayer.setOnErrorListener(mErrorListener);
			mMediaPlayer.setOnInfoListener(mInfoListener);
			mMediaPlayer.setBufferSize(mBufferSize);
			mMediaPlayer.setDataSource(mUri);
			mMediaPlayer.setDisplay(mSurfaceHolder);
			mMediaPlayer.setScreenOnWhilePlaying(true);
			// Preparation runs in the background and finishes in mPreparedListener; setDisplay
			// before it ties the output to the current surface.
			mMediaPlayer.prepareAsync();
		} catch (Exception e) {
			Log.e(TAG, "无法打开视频: " + mUri, e);
			// Any setup failure goes through the same path as a playback error, with what 1, so
			// the user sees a toast and the completion listener runs.
			mErrorListener.onError(mMediaPlayer, 1, 0);
		}
	}

	/**
	 * 释放播放器，播放位置留给下次准备好时使用。
	 */
	private void release() {
		if (mMediaPlayer != null) {
			if (mPrepared) {
				// The position is read only from a prepared player; otherwise the value saved
				// earlier stays.
				mSeekWhenPrepared = mMediaPlayer.getCurrentPosition();
			}
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		mPrepared = false;
	}

	public void stopPlayback() {
		release();
	}

	public void start() {
		if (mPrepared) {
			mMediaPlayer.start();
		}
	}

	public void pause() {
		if (mPrepared && mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
		}
	}

	public boolean isPlaying() {
		return mPrepared && mMediaPlayer.isPlaying();
	}

	public long getDuration() {
		// Returns -1 before preparing; MediaController uses this to skip moving the progress bar.
		return mPrepared ? mMediaPlayer.getDuration() : -1;
	}

	public long getCurrentPosition() {
		// Before preparing, reports the position that will be applied, so the bar shows where
		// playback will resume.
		return mPrepared ? mMediaPlayer.getCurrentPosition() : mSeekWhenPrepared;
	}

	public void setCurrentPosition(long msec) {
		if (mPrepared) {
			mMediaPlayer.seekTo(msec);
		} else {
			// A seek made before preparing is stored and applied in onPrepared.
			mSeekWhenPrepared = msec;
		}
	}

	/**
	 * 按视频本身的宽高比等比缩放到父视图内。调用方只用这一种方式（layout 1，aspectRatio 0）。
	 */
	public void setVideoLayout(int layout, float aspectRatio) {
		ViewGroup.LayoutParams lp = getLayoutParams();
		View parent = (View) getParent();
		// Does nothing until the video size is known and the view has a parent.
		if (lp == null || parent == null || mVideoWidth == 0 || mVideoHeight == 0) {
			return;
		}
		int winWidth = parent.getWidth() > 0 ? parent.getWidth() : getResources().getDisplayMetrics().widthPixels;
		int winHeight = parent.getHeight() > 0 ? parent.getHeight() : getResources().getDisplayMetrics().heightPixels;
		float winRatio = (float) winWidth / winHeight;
		float videoRatio = (float) mVideoWidth / mVideoHeight;
		// For example, a 1280x720 video (ratio 1.78) in a 1080x1920 parent (ratio 0.56) is wider,
		// so it gets 1080 px wide and 1080/1.78 = 607 px high; a narrower video fills the height
		// instead.
		boolean wider = videoRatio > winRatio;
		lp.width = wider ? winWidth : (int) (winHeight * videoRatio);
		lp.height = wider ? (int) (winWidth / videoRatio) : winHeight;
		setLayoutParams(lp);
		// Fixes the surface buffer at the video's own pixel size, and the view's layout size
		// scales it for display.
		getHolder().setFixedSize(mVideoWidth, mVideoHeight);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN && mPrepared && mMediaController != null) {
			mMediaController.show();
		}
		return true;
	}

	private MediaPlayer.OnPreparedListener mPreparedListener = new MediaPlayer.OnPreparedListener() {
		@Override
		public void onPrepared(MediaPlayer mp) {
			mPrepared = true;
			mVideoWidth = mp.getVideoWidth();
			mVideoHeight = mp.getVideoHeight();
			// 准备好后去掉播放界面的加载提示
			if (getContext() instanceof PlayVideoActivity) {
				((PlayVideoActivity) getContext()).hideLoadLayout();
			}
			setVideoLayout(1, 0);
			// Applies any seek saved before preparing or across a release, then clears it.
			if (mSeekWhenPrepared > 0) {
				mp.seekTo(mSeekWhenPrepared);
			}
			mSeekWhenPrepared = 0;
			// 用户暂停或有弹出框时不自动播放
			if (mMediaController == null
					|| !(mMediaController.isPauseFromUser() || mMediaController.isPopUp())) {
				mp.start();
			}
			if (mMediaController != null) {
				mMediaController.show();
			}
		}
	};

	private MediaPlayer.OnVideoSizeChangedListener mSizeChangedListener = new MediaPlayer.OnVideoSizeChangedListener() {
		@Override
		public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
			mVideoWidth = width;
			mVideoHeight = height;
			setVideoLayout(1, 0);
		}
	};

	private MediaPlayer.OnCompletionListener mCompletionListener = new MediaPlayer.OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mp) {
			if (mMediaController != null) {
				mMediaController.show();
			}
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
		}
	};

	private MediaPlayer.OnErrorListener mErrorListener = new MediaPlayer.OnErrorListener() {
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.e(TAG, "播放出错: " + what + "," + extra);
			// Releases the player, so every control does nothing until a new path or a new surface
			// opens it again.
			release();
			if (mMediaController != null) {
				mMediaController.hide();
			}
			Toast.makeText(getContext(), "无法播放该视频", Toast.LENGTH_SHORT).show();
			// 出错后按播放结束处理
			if (mOnCompletionListener != null) {
				mOnCompletionListener.onCompletion(mp);
			}
			return true;
		}
	};

	private MediaPlayer.OnInfoListener mInfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra) {
			return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
		}
	};

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		// If a path was set earlier, this is where the video actually opens.
		openVideo();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// 视图大小由setVideoLayout决定，surface尺寸变化不需要处理
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Clearing the holder first makes any later openVideo call wait for a new surface.
		mSurfaceHolder = null;
		if (mMediaController != null) {
			mMediaController.hide();
		}
		release();
	}
}
