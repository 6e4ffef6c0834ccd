/*
 * Shows one position's study summary: hours, completion percent, credits and last study time.
 * onCreateView reads the "positionID" extra, inflates the views and then starts
 * GetPositionStudyInfoRequest, whose reply arrives on handler. Code 10 stores the PositionInfo and
 * fills the views through showData, which is why the views are created before the request starts.
 * The continue button switches the host pager back to the knowledge list tab.
 */
package com.dradador.module.studymap.detail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.util.MathsUtils;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsTipFragment;
import com.dradador.module.studymap.detail.domain.PositionInfo;
import com.dradador.module.studymap.request.GetPositionStudyInfoRequest;

import java.util.Date;

public class PositionIntroduceFragment extends AbsTipFragment {

	private TextView description;
	private TextView order;
	private TextView continuestudy;
	private String positionid;
	private TextView studyHours;
	private TextView progress;
	private TextView gotstudyscore;
	private TextView totalstudyscore;
	private PositionDetailActivity activity;
	private TextView laststudytime;
	private PositionInfo positioninfo;


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// 取得传递过来的ID
		positionid = getActivity().getIntent().getStringExtra("positionID");
		initView(inflater, container);
		sendRequest();
		return view;
	}

	public void sendRequest() {
		GetPositionStudyInfoRequest request = new GetPositionStudyInfoRequest(positionid, handler);
		request.start();

	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				positioninfo = (PositionInfo) msg.obj;
				showData();
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case -1:
				break;
			case -10:
				String errormsg = (String) msg.obj;
				// The request classes post -10 without an obj, so errormsg is null here and
				// TextUtils.isEmpty suppresses the toast.
				if (!TextUtils.isEmpty(errormsg) && !errormsg.contains("暂无数据")) {
					Toast.makeText(App.getContext(), errormsg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
		};
	};

	private void showData() {
		// StandardStudyHours is shown as minutes, e.g. 90 gives "共90分钟".
		studyHours.setText("共" + positioninfo.StandardStudyHours + "分钟");
		progress.setText(MathsUtils.subZeroAndDot(positioninfo.TotalCompletePercent) + "%");
		gotstudyscore.setText(MathsUtils.subZeroAndDot(positioninfo.TotalObtainedScore));
		totalstudyscore.setText(MathsUtils.subZeroAndDot(positioninfo.TotalStandardScore));
		try {
			// LastStudyTime is a string parsed by the Date(String) constructor; if it cannot be
			// parsed, the exception is caught and the label keeps its layout text.
			Date d = new Date(positioninfo.LastStudyTime);
			laststudytime.setText("上次学习时间"+TimeUtils.getTimeForNewsFeed(d.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.positionintroduce, container, false);
		studyHours = (TextView) view.findViewById(R.id.studyHours);
		progress = (TextView) view.findViewById(R.id.progress);
		gotstudyscore = (TextView) view.findViewById(R.id.gotstudyscore);
		totalstudyscore = (TextView) view.findViewById(R.id.totalstudyscore);
		continuestudy = (TextView) view.findViewById(R.id.continuestudy);
		order = (TextView) view.findViewById(R.id.order);
		description = (TextView) view.findViewById(R.id.description);
		laststudytime = (TextView) view.findViewById(R.id.laststudytime);

		continuestudy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The cast requires the host to be PositionDetailActivity; page 0 is the knowledge
				// list fragment in that activity's getFragments order.
				activity = (PositionDetailActivity) getActivity();
				activity.getSwipeViewPager().setCurrentItem(0);
			}
		});
	}

}
