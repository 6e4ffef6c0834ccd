/*
 * Watches for a learner who has gone idle. After start, a handler ticks once a second, and when
 * the count reaches PhaseTrackIntervalTime minutes it shows a prompt built from scoretip_layout
 * with the configured tip. Showing the prompt stops the ticking. Tapping the confirm area or
 * pressing back dismisses it, shows a toast, tells the listener the prompt is gone and restarts
 * the count from zero. pause and stop both clear the pending tick and the count, and stop also
 * forgets the dialog.
 */
package com.dradador.module.play.studyprocess.pointsystem.controller;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.play.studyprocess.GlobaPointSystemConfig;

public class LeaveTrackController implements Controller{

	private static final int LEAVETRACK_WHAT = 0X224;
	
	private AlertDialog dialog = null;
	
	private RelativeLayout ihere;
	private TextView message;
	
	private LayoutInflater inflate;
	private View view;
	
	private Context context;
	
	private LeaveTipListener listener;
	
	private long intervalSeconds = 0L;
	
	private AlertDialog.Builder builder;
	
	private String tip;
	
	public LeaveTrackController(Context context){
		 this.context = context;
		 inflate = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 builder = new AlertDialog.Builder(context).setTitle("提示");
		 tip = GlobaPointSystemConfig.getInstance().TrackToolTip;
	}
	
	public void setListener(LeaveTipListener listener) {
		this.listener = listener;
	}
	
	@Override
	public void start() {
		// Resetting the count and removing any pending tick before posting keeps a single tick
		// chain, so calling start twice does not double the rate.
		intervalSeconds = 0L;
		handler.removeMessages(LEAVETRACK_WHAT);
		handler.sendEmptyMessageDelayed(LEAVETRACK_WHAT, 1000);
	}

	@Override
	public void pause() {
		handler.removeMessages(LEAVETRACK_WHAT);
		intervalSeconds = 0L;
	}
	
	@Override
	public void stop() {
		handler.removeMessages(LEAVETRACK_WHAT);
		dialog = null;
		intervalSeconds = 0L;
	}
	
	/**
	 * A new view and dialog are built each time, so the confirm listener always refers to the
	 * dialog now shown.
	 */
	private void alertTipDialog(){
		initDialogView();
		dialog = builder.create();
		dialog.setView(view);
		// The back key closes the prompt as the confirm area does, so counting starts again.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface d) {
				ihere.performClick();
			}
		});
		dialog.show();
		// The threshold branch posts no further tick, and pause also zeroes the count, so nothing
		// ticks while the prompt is open.
		pause();
		if(listener!=null){
			listener.popup(true);
		}
	}
	
	private void initDialogView(){
		view = inflate.inflate(R.layout.scoretip_layout, null);
		message = (TextView) view.findViewById(R.id.message);
		ihere = (RelativeLayout) view.findViewById(R.id.iherelayout);
		ihere.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// After stop sets dialog to null, a late click does nothing and does not restart
				// the count.
				if(dialog != null){
					intervalSeconds = 0L;
					dialog.dismiss();
					Toast.makeText(context, R.string.closeLeaveTrackToast, Toast.LENGTH_SHORT).show();
					dialog = null;
					if(listener!=null){
						listener.popup(false);
					}
					start();
				}
			}
		});
		// With an empty configured tip, the layout's own message text is kept.
		if(!TextUtils.isEmpty(tip)){
			message.setText(tip);
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case LEAVETRACK_WHAT:
				intervalSeconds++;
				Log.e("StudyTrack", intervalSeconds+"");
				// This is integer division: with an interval of 2 minutes the prompt appears on
				// tick 120, since 119/60 is still 1.
				if(intervalSeconds/60 >= GlobaPointSystemConfig.getInstance().PhaseTrackIntervalTime){
					alertTipDialog();
				}else{
					handler.removeMessages(LEAVETRACK_WHAT);
					handler.sendEmptyMessageDelayed(LEAVETRACK_WHAT, 1000);
				}
				break;
			}
		}
	};
	
	public interface LeaveTipListener{
		public void popup(boolean isShow);
	}
	
}
