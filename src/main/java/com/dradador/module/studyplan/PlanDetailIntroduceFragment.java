/*
 * Shows the summary of one study plan. onCreateView reads the plan id from the host activity's
 * intent, inflates and binds the labels, then starts a GetUserStudyPlanInfoRequest that replies
 * through the handler. A message with what 10 stores the PlanInfo and fills the labels through
 * showData; the error codes only show toasts. The continue-study label switches the host pager
 * back to its first tab.
 */
package com.dradador.module.studyplan;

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
import com.dradador.module.studyplan.domain.PlanInfo;
import com.dradador.module.studyplan.request.GetUserStudyPlanInfoRequest;

import java.util.Date;

public class PlanDetailIntroduceFragment extends AbsTipFragment {

	private TextView createtime;
	private PlanDetailActivity activity;
	private TextView createname;
	private TextView participatecount;
	private TextView studyHours;
	private TextView totalstudyscore;
	private TextView gotstudyscore;
	private TextView continuestudy;
	private TextView order;
	private TextView description;

	private TextView laststudytime;
	private TextView progress;
	private String id;
	/**
	 * Set only by the handler, and showData reads it, so showData must not run before a what-10
	 * message has arrived.
	 */
	private PlanInfo taskinfo;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case 10:

				taskinfo = (PlanInfo) msg.obj;
				showData();
				break;
			// Server error text is toasted unless it is empty or contains the no-data marker, so a
			// plan without data stays silent.
			case -10:
				String errormsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errormsg)
						&& !errormsg.contains("暂无数据")) {
					Toast.makeText(App.getContext(), errormsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
				break;

			default:
				break;
			}
		}

	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Read before sendRequest, which sends this id; StudyPlanFragment puts this extra when it
		// opens the plan.
		id=getActivity().getIntent().getStringExtra("id");
		initView(inflater, container);
		sendRequest();

		return view;
	}

	public void sendRequest() {
		GetUserStudyPlanInfoRequest request = new GetUserStudyPlanInfoRequest(
				handler, id);
		request.start();
	}


	private void showData(){
		createname.setText(taskinfo.CreateUserName);
		Date date=new Date(taskinfo.CreateDate);
		createtime.setText(TimeUtils.getTimeForNewsFeed(date.getTime()));
		studyHours.setText("共"+taskinfo.StandardStudyHours+"分钟");
		participatecount.setText("共"+taskinfo.PlanExcutorCount+"人参与");
		String prog=MathsUtils.subZeroAndDot(taskinfo.Progress);
		progress.setText(prog+"%");
		//如果双精度型数值为整数，就以整数的形式显示
		if((int)taskinfo.ActualStudyScore==taskinfo.ActualStudyScore){
			gotstudyscore.setText((int)taskinfo.ActualStudyScore+"");
		}else{
			gotstudyscore.setText(taskinfo.ActualStudyScore+"");
		}

		String StandardStudyScore=MathsUtils.subZeroAndDot(taskinfo.StandardStudyScore);
		totalstudyscore.setText(StandardStudyScore+"");
		order.setText(taskinfo.StudyOrderIndex+"");
		description.setText(taskinfo.Description);
		// Any exception while converting or formatting the last study time is only printed, which
		// leaves that label unchanged while the other labels are already filled.
		try {
			 date=new Date(taskinfo.LastStudyTime);
			laststudytime.setText("上次学习时间"+ TimeUtils.getTimeForNewsFeed(date.getTime()));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	private void initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.taskintroduce, container, false);
		createtime=(TextView) view.findViewById(R.id.createtime);
		createname=(TextView) view.findViewById(R.id.createname);
		participatecount=(TextView) view.findViewById(R.id.participatecount);
		studyHours=(TextView) view.findViewById(R.id.studyHours);
		progress=(TextView) view.findViewById(R.id.progress);
		gotstudyscore=(TextView) view.findViewById(R.id.gotstudyscore);
		totalstudyscore=(TextView) view.findViewById(R.id.totalstudyscore);
		continuestudy=(TextView) view.findViewById(R.id.continuestudy);
		order=(TextView) view.findViewById(R.id.order);
		description=(TextView) view.findViewById(R.id.description);
		laststudytime=(TextView) view.findViewById(R.id.laststudytime);
		continuestudy.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Index 0 is PlanDetailKnowledgeListFragment in the host's fragment array; the
				// cast requires this fragment to be hosted by PlanDetailActivity.
				activity=(PlanDetailActivity) getActivity();
				activity.getSwipeViewPager().setCurrentItem(0);
			}
		});

	}
}
