/*
 * Shows the detail of one plan or to-do message handed over through the static appMessageWrapper,
 * and closes at once if it is missing. It binds the views, then requests the plan whose ID is in
 * the message's first parameter. On success the handler stores the PlanInfo, and showData fills
 * the sender, title and time from the message. It also fills the plan's name, end date, score,
 * hours, knowledge count and finished and unfinished counts. The enter button opens the plan
 * detail screen only once the plan is loaded.
 */
package com.dradador.module.im.appmessage;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.ImageModule;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.im.appmessage.domain.KnowledgeRecommend;
import com.dradador.module.main.BaseActivity;
import com.dradador.module.studyplan.PlanDetailActivity;
import com.dradador.module.studyplan.domain.PlanInfo;
import com.dradador.module.studyplan.request.GetUserStudyPlanInfoRequest;

/**
 * 
 * 类名称：TipTaskActivity
 * 类描述：计划、待办明细界面
 * 
 */
public class TipTaskActivity extends BaseActivity {


	private ImageModule imageModule;
	private ImageView ivHead;
	private TextView tvTitle, tvName, tvTime;
	private Button btnEnter;
	/**
	 * Plan figures, written only by showData after a successful reply.
	 */
	private TextView Name,PlannedEndDate,StandardStudyScore,StandardStudyHours,TotalKnowledgeCount,PlanFinishedCount,PlanUnFinishedCount;

	private PlanInfo taskinfo;

	/**
	 * Set by TipActivity just before it starts this screen, and only for messages with at least
	 * one msgparam entry.
	 */
	public static AppMessageWrapper appMessageWrapper;

	public TipTaskActivity() {
		this.imageModule = App.getImageModule();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the hand-off (a restart after the process was gone, or no list screen set it)
		// there is nothing to show.
		if (appMessageWrapper == null) {
			finish();
			return;
		}
		setTitle("任务明细");
		setContentView(R.layout.message_tip_task_layout);
		// Views must exist before the request starts, since the reply fills them.
		initMainView();
		sendRequest();
	}
	public void sendRequest(){
		GetUserStudyPlanInfoRequest  request = new GetUserStudyPlanInfoRequest(handler, appMessageWrapper.msgparam.get(0).ID);
		request.start();
	}
	private void showData() {
		imageModule.displayImageWithDefault(appMessageWrapper.appMessage.url, ivHead, com.dradador.R.drawable.ic_head_default);

		KnowledgeRecommend knowledgeRecommend = appMessageWrapper.msgparam.get(0);
		tvTitle.setText(knowledgeRecommend.Title);
		tvName.setText(appMessageWrapper.appMessage.fromname);
		tvTime.setText(TimeUtils.getTimeRemain(appMessageWrapper.appMessage.starttime));
		
		Name.setText(taskinfo.Name);
		PlannedEndDate.setText("要求完成时间："+taskinfo.PlannedEndDate);
		StandardStudyScore.setText("总学分："+taskinfo.StandardStudyScore);
		StandardStudyHours.setText("总学时："+taskinfo.StandardStudyHours);
		TotalKnowledgeCount.setText("知识数："+taskinfo.TotalKnowledgeCount);
		// Appending "" turns the count into text; a bare int passed to setText would be read as a
		// string resource id.
		PlanFinishedCount.setText(taskinfo.PlanFinishedCount+"");
		// Unfinished is executors minus finished, e.g. 12 executors with 5 finished shows 7.
		PlanUnFinishedCount.setText((taskinfo.PlanExcutorCount-taskinfo.PlanFinishedCount)+"");
		
	}

	private void initMainView() {
		ivHead = (ImageView) findViewById(com.dradador.R.id.image_head);
		tvTitle = (TextView) findViewById(com.dradador.R.id.text_title);
		tvName = (TextView) findViewById(com.dradador.R.id.text_name);
		tvTime = (TextView) findViewById(com.dradador.R.id.text_time);
		btnEnter = (Button) findViewById(com.dradador.R.id.button_enter);
		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a loaded plan there is no name or ID to pass, so the click is ignored.
				if(taskinfo!=null){
					Intent intent=new Intent(TipTaskActivity.this, PlanDetailActivity.class);
					intent.putExtra("name", taskinfo.Name);
					intent.putExtra("id",taskinfo.ID);
					TipTaskActivity.this.startActivity(intent);
				}
			}
		});
		
		Name=(TextView) findViewById(R.id.Name);
		PlannedEndDate=(TextView) findViewById(R.id.PlannedEndDate);
		StandardStudyScore=(TextView) findViewById(R.id.StandardStudyScore);
		StandardStudyHours=(TextView) findViewById(R.id.StandardStudyHours);
		TotalKnowledgeCount=(TextView) findViewById(R.id.TotalKnowledgeCount);
		PlanFinishedCount=(TextView) findViewById(R.id.PlanFinishedCount);
		PlanUnFinishedCount=(TextView) findViewById(R.id.PlanUnFinishedCount);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
					taskinfo= (PlanInfo)msg.obj;
					showData();
				break;
			case -10:				
				String errormsg=(String) msg.obj;
				if (!TextUtils.isEmpty(errormsg)) {
					// Texts containing the no-data phrase are not toasted, and neither are empty
					// ones.
					if(!errormsg.contains("暂无数据"))Toast.makeText(App.getContext(),errormsg, Toast.LENGTH_SHORT).show();
				}
				break;
				
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
