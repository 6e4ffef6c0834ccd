/*
 * Builds its overlay bars in code and drives them with a Handler. show makes the bars visible,
 * schedules FADE_OUT and starts a SHOW_PROGRESS loop; the loop refreshes the position, play icon,
 * battery and clock about once a second until the bars hide. VideoView attaches the controller by
 * calling setMediaPlayer, setAnchorView and setVideoUrl in that order, and calls show and hide on
 * touches and player events. A manual pause also pauses PointSystemStudyTrackHelper and sets
 * pauseFromUser, which VideoView reads so that a newly prepared video does not start playing. The
 * download button pauses playback until confirmDownload arrives.
 */
package com.dradador.module.play.video.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dradador.module.App;
import com.dradador.module.common.DownloadHelper;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;
import com.dradador.module.play.video.CustomBatteryView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 视频控制条：顶部显示文件名、电量和时间，底部有播放/暂停、进度、时间和下载按钮，盖在VideoView上，
 * 几秒无操作后隐藏。
 * 用户暂停时学习计时也暂停；点下载时暂停播放并等待下载确认（isPopUp），
 * DownloadHelper通过confirmDownload告知结果。
 */
public class MediaController extends FrameLayout implements DownloadHelper.DownloadOrnotListener {
	/**
	 * Milliseconds before the bars hide after a call to show with no argument.
	 */
	private static final int DEFAULT_TIMEOUT = 3000;
	private static final int FADE_OUT = 1;
	private static final int SHOW_PROGRESS = 2;

	private VideoView mPlayer;
	/**
	 * mShowing tracks visibility so that show and hide change it only once; mDragging stops
	 * progress updates while the seek bar is held.
	 */
	private boolean mShowing = false;
	private boolean mDragging = false;
	/**
	 * Set only when the user pauses with the button; confirmDownload and VideoView check it before
	 * restarting playback.
	 */
	private boolean mPauseFromUser = false;
	/**
	 * True from the download click until confirmDownload, so VideoView does not auto-start
	 * playback during the prompt.
	 */
	private boolean mPopUp = false;
	/**
	 * Whether the download button is offered; it is cleared once a download is confirmed.
	 */
	private boolean mDownloadable = false;
	private DownloadItem mDownloadItem;

	/** 电量条的宽度（像素），满电时画满 */
	private static final int BATTERY_WIDTH = 45;

	private TextView mFileName;
	private CustomBatteryView mBattery;
	private TextView mTime;
	private ImageButton mPauseButton;
	private TextView mCurrentTime;
	private SeekBar mProgress;
	private TextView mEndTime;
	private Button mDownloadButton;

	public MediaController(Context context) {
		super(context);
		// 播放界面传来的下载记录，下载按钮使用
		if (context instanceof Activity) {
			Intent intent = ((Activity) context).getIntent();
			// Read once from the launching Activity's intent; a null item turns downloading off in
			// setVideoUrl.
			mDownloadItem = (DownloadItem) intent.getSerializableExtra("downloadItem");
		}
		initView(context);
		setVisibility(View.GONE);
	}

	private void initView(Context context) {
		// Translucent black: alpha 0x99 is 153 of 255, about 60 percent opaque.
		int bar = Color.argb(0x99, 0, 0, 0);

		// 顶部：文件名、电量和时间
		LinearLayout top = new LinearLayout(context);
		top.setGravity(Gravity.CENTER_VERTICAL);
		top.setBackgroundColor(bar);
		mFileName = new TextView(context);
		mFileName.setTextColor(Color.WHITE);
		mFileName.setSingleLine(true);
		mFileName.setPadding(20, 12, 20, 12);
		top.addView(mFileName, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		mBattery = new CustomBatteryView(context);
		top.addView(mBattery, new LinearLayout.LayoutParams(BATTERY_WIDTH, 27));
		mTime = new TextView(context);
		mTime.setTextColor(Color.WHITE);
		mTime.setPadding(12, 0, 20, 0);
		top.addView(mTime);
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));

		LinearLayout bottom = new LinearLayout(context);
		bottom.setOrientation(LinearLayout.HORIZONTAL);
		bottom.setGravity(Gravity.CENTER_VERTICAL);
		bottom.setBackgroundColor(bar);

		mPauseButton = new ImageButton(context);
		mPauseButton.setBackgroundColor(Color.TRANSPARENT);
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doPauseResume();
				// Restarts the hide timer, so the bars stay up for another three seconds after
				// each tap.
				show(DEFAULT_TIMEOUT);
			}
		});
		bottom.addView(mPauseButton);

		mCurrentTime = new TextView(context);
		mCurrentTime.setTextColor(Color.WHITE);
		bottom.addView(mCurrentTime);

		mProgress = new SeekBar(context);
		// Progress is measured in thousandths of the duration; setProgress and onProgressChanged
		// both scale by 1000.
		mProgress.setMax(1000);
		mProgress.setOnSeekBarChangeListener(mSeekListener);
		bottom.addView(mProgress, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

		mEndTime = new TextView(context);
		mEndTime.setTextColor(Color.WHITE);
		bottom.addView(mEndTime);

		mDownloadButton = new Button(context);
		mDownloadButton.setText("下载");
		mDownloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				download();
			}
		});
		bottom.addView(mDownloadButton);

		addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
	}

	void setMediaPlayer(VideoView player) {
		mPlayer = player;
		updatePausePlay();
	}

	/**
	 * 加到视频视图的父布局中，盖在视频上。
	 */
	void setAnchorView(View anchor) {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
		ViewGroup parent = (ViewGroup) anchor.getParent();
		if (parent != null) {
			// Added as a full-size sibling after the video in the same parent; an anchor with no
			// parent leaves the bars unattached.
			parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * 在线播放（http地址）且还未加入下载列表时才能下载。
	 */
	void setVideoUrl(String url) {
		// For example, an http URL with a downloadItem from the intent is downloadable unless the
		// download module holds that id with show other than 1; a local path such as /sdcard/a.mp4
		// never is.
		mDownloadable = url != null && url.startsWith("http") && mDownloadItem != null;
		if (mDownloadable) {
			DownloadItem stored = App.getDownloadModule().getItem(mDownloadItem.id);
			mDownloadable = stored == null || stored.show == 1;
		}
		mDownloadButton.setVisibility(mDownloadable ? View.VISIBLE : View.GONE);
	}

	public void setFileName(String name) {
		mFileName.setText(name);
	}

	public ImageButton getPauseButton() {
		return mPauseButton;
	}

	public boolean isPauseFromUser() {
		return mPauseFromUser;
	}

	public boolean isPopUp() {
		return mPopUp;
	}

	public void show() {
		show(DEFAULT_TIMEOUT);
	}

	/**
	 * 显示控制条，timeout毫秒后自动隐藏；0表示不自动隐藏。
	 */
	public void show(int timeout) {
		if (!mShowing) {
			setVisibility(View.VISIBLE);
			mShowing = true;
		}
		updatePausePlay();
		updateBatteryAndTime();
		// Starts the refresh loop; removing FADE_OUT before rescheduling it keeps only the newest
		// hide timer.
		mHandler.sendEmptyMessage(SHOW_PROGRESS);
		mHandler.removeMessages(FADE_OUT);
		if (timeout != 0) {
			mHandler.sendEmptyMessageDelayed(FADE_OUT, timeout);
		}
	}

	public void hide() {
		if (mShowing) {
			mHandler.removeMessages(SHOW_PROGRESS);
			setVisibility(View.GONE);
			mShowing = false;
		}
	}

	/**
	 * 关闭：停止刷新、隐藏并结束播放。可以重复调用。
	 */
	public void close() {
		// FADE_OUT is removed too, so no hide fires after the player has been stopped.
		mHandler.removeMessages(FADE_OUT);
		mHandler.removeMessages(SHOW_PROGRESS);
		hide();
		if (mPlayer != null) {
			mPlayer.stopPlayback();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch on the bars hides them; returning true consumes every touch event here.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hide();
		}
		return true;
	}

	@Override
	public void confirmDownload(boolean ornot) {
		// 下载确认结束，弹出状态解除
		mPopUp = false;
		// A confirmed download hides the button for the rest of this playback; either way,
		// playback resumes unless the user had paused it.
		if (ornot) {
			mDownloadable = false;
			mDownloadButton.setVisibility(View.GONE);
		}
		if (mPlayer != null && !mPauseFromUser) {
			mPlayer.start();
		}
		updatePausePlay();
	}

	private void download() {
		if (!mDownloadable) {
			return;
		}
		// 等待确认期间暂停播放
		mPopUp = true;
		if (mPlayer != null) {
			mPlayer.pause();
		}
		updatePausePlay();
		// Prefers the stored record for this id, so an existing download entry is reused;
		// otherwise the item from the intent is queued.
		DownloadItem item = App.getDownloadModule().getItem(mDownloadItem.id);
		if (item == null) {
			item = mDownloadItem;
		}
		// 0: 在下载列表中显示
		item.show = 0;
		DownloadHelper.getDownloadHelper().begin(getContext(), item, true);
	}

	private void doPauseResume() {
		if (mPlayer == null) {
			return;
		}
		PointSystemStudyTrackHelper helper = PointSystemStudyTrackHelper.getHelper();
		// The play state decides the action. Pausing marks the pause as the user's; resuming
		// clears that mark and restarts study tracking for the knowledgeID and viewUrl from the
		// Activity's intent.
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			mPauseFromUser = true;
			// 用户暂停，学习计时也暂停，恢复前不会重新开始
			helper.pause();
			PointSystemStudyTrackHelper.pauseFromUser = true;
		} else {
			mPauseFromUser = false;
			PointSystemStudyTrackHelper.pauseFromUser = false;
			if (getContext() instanceof Activity) {
				Intent intent = ((Activity) getContext()).getIntent();
				helper.start(getContext(), intent.getStringExtra("knowledgeID"),
						intent.getStringExtra("viewUrl"), PointSystemStudyTrackHelper.FileType.VIDEO);
			}
			mPlayer.start();
		}
		updatePausePlay();
	}

	/**
	 * 电量取系统最近一次的电池广播，时间为当前的时:分。
	 */
	private void updateBatteryAndTime() {
		// Registering a null receiver returns the sticky battery intent without subscribing, so
		// nothing needs to be unregistered.
		Intent battery = getContext().registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		// Level as a percent: for example, level 50 on scale 200 gives 25; max(1, ...) keeps a
		// zero scale from dividing by zero.
		int level = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
				/ Math.max(1, battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
		// The bar width runs from 5 px at 0 percent to 45 px at full; at 25 percent it is 5 +
		// 40*25/100 = 15.
		mBattery.setBatteryWidth(5 + (BATTERY_WIDTH - 5) * level / 100);
		mBattery.invalidate();
		mTime.setText(new SimpleDateFormat("HH:mm", Locale.CHINA).format(new Date()));
	}

	private void updatePausePlay() {
		boolean playing = mPlayer != null && mPlayer.isPlaying();
		mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause
				: android.R.drawable.ic_media_play);
	}

	private long setProgress() {
		// Returns 0 while dragging, so the user's thumb position is not overwritten.
		if (mPlayer == null || mDragging) {
			return 0;
		}
		long position = mPlayer.getCurrentPosition();
		long duration = mPlayer.getDuration();
		// An unknown duration, which is -1 before preparing, leaves the bar where it is; 30 s into
		// 120 s gives 1000*30000/120000 = 250.
		if (duration > 0) {
			mProgress.setProgress((int) (1000L * position / duration));
		}
		mEndTime.setText(stringForTime(duration));
		mCurrentTime.setText(stringForTime(position));
		return position;
	}

	/**
	 * For example, 3,725,000 ms is 3725 s and shows as 1:02:05; 65,000 ms shows as 01:05; a
	 * negative value shows as 00:00.
	 */
	private static String stringForTime(long millis) {
		if (millis < 0) {
			millis = 0;
		}
		long totalSeconds = millis / 1000;
		long seconds = totalSeconds % 60;
		long minutes = (totalSeconds / 60) % 60;
		long hours = totalSeconds / 3600;
		if (hours > 0) {
			return String.format("%d:%02d:%02d", hours, minutes, seconds);
		}
		return String.format("%02d:%02d", minutes, seconds);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FADE_OUT:
				hide();
				break;
			case SHOW_PROGRESS:
				long pos = setProgress();
				updatePausePlay();
				updateBatteryAndTime();
				if (!mDragging && mShowing) {
					// The next refresh lands near the next whole second of playback: at pos 2,300
					// it waits 700 ms.
					sendEmptyMessageDelayed(SHOW_PROGRESS, 1000 - (pos % 1000));
				}
				break;
			}
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		@Override
		public void onStartTrackingTouch(SeekBar bar) {
			// Holding the thumb keeps the bars up with no timeout and stops the refresh loop, so
			// the loop does not move the thumb during the drag.
			mDragging = true;
			show(0);
			mHandler.removeMessages(SHOW_PROGRESS);
		}

		@Override
		public void onProgressChanged(SeekBar bar, int progress, boolean fromuser) {
			if (!fromuser || mPlayer == null) {
				return;
			}
			// For example, progress 250 on a 120,000 ms video seeks to 30,000 ms; before
			// preparing, the duration is -1, so -250/1000 gives 0.
			long newposition = mPlayer.getDuration() * progress / 1000;
			mPlayer.setCurrentPosition(newposition);
			mCurrentTime.setText(stringForTime(newposition));
		}

		@Override
		public void onStopTrackingTouch(SeekBar bar) {
			mDragging = false;
			show(DEFAULT_TIMEOUT);
		}
	};
}
