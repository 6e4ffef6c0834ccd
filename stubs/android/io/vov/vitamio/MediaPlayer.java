/*
 * Stand-in for io.vov.vitamio.MediaPlayer from the Vitamio player library (no jar on any
 * registry). It has only the members that the project's player calls (play.video.widget.VideoView
 * and PlayVideoActivity), and playback is done by the platform's android.media.MediaPlayer.
 * Vitamio's extra information is worked out here:
 * - MEDIA_INFO_DOWNLOAD_RATE_CHANGED: sent once a second during a buffering stall, with the
 *   app's receive rate in KB/s.
 * - getBufferProgress(): how full the buffer (setBufferSize, in bytes) is since the stall began.
 */
package io.vov.vitamio;

import android.net.TrafficStats;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.view.SurfaceHolder;

import java.io.IOException;

public class MediaPlayer {
	public static final int MEDIA_INFO_BUFFERING_START = 701;
	public static final int MEDIA_INFO_BUFFERING_END = 702;
	public static final int MEDIA_INFO_DOWNLOAD_RATE_CHANGED = 901;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mp);
	}

	public interface OnCompletionListener {
		void onCompletion(MediaPlayer mp);
	}

	public interface OnInfoListener {
		boolean onInfo(MediaPlayer mp, int what, int extra);
	}

	public interface OnErrorListener {
		boolean onError(MediaPlayer mp, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(MediaPlayer mp, int width, int height);
	}

	private static final long RATE_INTERVAL = 1000;

	private final android.media.MediaPlayer player = new android.media.MediaPlayer();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnInfoListener onInfoListener;
	private long bufferSize;
	/** 平台报告的已缓冲百分比 */
	private int bufferedPercent;
	private boolean buffering;
	private long stallStartBytes;
	private long lastBytes;
	private long lastTime;

	public MediaPlayer() {
		player.setOnBufferingUpdateListener(new android.media.MediaPlayer.OnBufferingUpdateListener() {
			@Override
			public void onBufferingUpdate(android.media.MediaPlayer mp, int percent) {
				bufferedPercent = percent;
			}
		});
		player.setOnInfoListener(new android.media.MediaPlayer.OnInfoListener() {
			@Override
			public boolean onInfo(android.media.MediaPlayer mp, int what, int extra) {
				if (what == MEDIA_INFO_BUFFERING_START) {
					startStall();
				} else if (what == MEDIA_INFO_BUFFERING_END) {
					endStall();
				}
				return onInfoListener != null && onInfoListener.onInfo(MediaPlayer.this, what, extra);
			}
		});
	}

	private final Runnable rateTick = new Runnable() {
		@Override
		public void run() {
			if (!buffering) {
				return;
			}
			long now = System.currentTimeMillis();
			long bytes = receivedBytes();
			int kbPerSecond = 0;
			if (bytes >= 0 && now > lastTime) {
				kbPerSecond = (int) ((bytes - lastBytes) * 1000 / 1024 / (now - lastTime));
			}
			lastBytes = bytes;
			lastTime = now;
			if (onInfoListener != null) {
				onInfoListener.onInfo(MediaPlayer.this, MEDIA_INFO_DOWNLOAD_RATE_CHANGED, kbPerSecond);
			}
			handler.postDelayed(this, RATE_INTERVAL);
		}
	};

	private void startStall() {
		buffering = true;
		stallStartBytes = receivedBytes();
		lastBytes = stallStartBytes;
		lastTime = System.currentTimeMillis();
		handler.removeCallbacks(rateTick);
		handler.postDelayed(rateTick, RATE_INTERVAL);
	}

	private void endStall() {
		buffering = false;
		handler.removeCallbacks(rateTick);
	}

	/** 本应用收到的字节数；系统不支持统计时为负 */
	private static long receivedBytes() {
		return TrafficStats.getUidRxBytes(Process.myUid());
	}

	public void setDataSource(String path) throws IOException {
		player.setDataSource(path);
	}

	public void setDisplay(SurfaceHolder sh) {
		player.setDisplay(sh);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		player.setScreenOnWhilePlaying(screenOn);
	}

	public void prepareAsync() {
		player.prepareAsync();
	}

	public void start() {
		player.start();
	}

	public void pause() {
		player.pause();
	}

	public boolean isPlaying() {
		return player.isPlaying();
	}

	public void seekTo(long msec) {
		player.seekTo((int) msec);
	}

	public long getCurrentPosition() {
		return player.getCurrentPosition();
	}

	public long getDuration() {
		return player.getDuration();
	}

	public int getVideoWidth() {
		return player.getVideoWidth();
	}

	public int getVideoHeight() {
		return player.getVideoHeight();
	}

	/**
	 * 缓冲区大小（字节）：卡顿后收到这么多数据算缓冲满。
	 */
	public void setBufferSize(long bufSize) {
		bufferSize = bufSize;
	}

	/**
	 * 卡顿期间缓冲区的填充百分比；没有卡顿时为100。系统不支持流量统计时用平台的已缓冲百分比。
	 */
	public int getBufferProgress() {
		if (!buffering) {
			return 100;
		}
		long bytes = receivedBytes();
		if (bytes < 0 || stallStartBytes < 0) {
			return bufferedPercent;
		}
		if (bufferSize <= 0) {
			return 100;
		}
		return (int) Math.min(100, (bytes - stallStartBytes) * 100 / bufferSize);
	}

	public void release() {
		endStall();
		player.release();
	}

	public void setOnPreparedListener(final OnPreparedListener listener) {
		player.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(android.media.MediaPlayer mp) {
				listener.onPrepared(MediaPlayer.this);
			}
		});
	}

	public void setOnCompletionListener(final OnCompletionListener listener) {
		player.setOnCompletionListener(new android.media.MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(android.media.MediaPlayer mp) {
				endStall();
				listener.onCompletion(MediaPlayer.this);
			}
		});
	}

	public void setOnErrorListener(final OnErrorListener listener) {
		player.setOnErrorListener(new android.media.MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(android.media.MediaPlayer mp, int what, int extra) {
				endStall();
				return listener.onError(MediaPlayer.this, what, extra);
			}
		});
	}

	public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener) {
		player.setOnVideoSizeChangedListener(new android.media.MediaPlayer.OnVideoSizeChangedListener() {
			@Override
			public void onVideoSizeChanged(android.media.MediaPlayer mp, int width, int height) {
				listener.onVideoSizeChanged(MediaPlayer.this, width, height);
			}
		});
	}

	public void setOnInfoListener(OnInfoListener listener) {
		onInfoListener = listener;
	}
}
