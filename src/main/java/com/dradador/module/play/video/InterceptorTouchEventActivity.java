/*
 * Base activity that reports each touch to a listener before normal dispatch. onCreate fetches
 * that listener from the PointSystemStudyTrackHelper singleton, so touches that arrive before
 * onCreate are not reported.
 */
package com.dradador.module.play.video;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

import com.dradador.module.play.studyprocess.PointSystemStudyTrackHelper;

public class InterceptorTouchEventActivity extends Activity {
	private MonitorTouchListener listener;
	
	public interface MonitorTouchListener {
		public void monitorTouchScreenEvent(boolean isTouch);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (listener != null) {
			listener.monitorTouchScreenEvent(true);
		}
		// The listener always gets true, and the event still goes on to super, so views handle it
		// as usual.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		listener = PointSystemStudyTrackHelper.getHelper();
	}

}
