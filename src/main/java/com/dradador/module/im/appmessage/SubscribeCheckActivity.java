/*
 * Shows one plan message passed in through the static appMessageWrapper, and closes at once if
 * none was set. Otherwise it binds the views and requests the plan whose ID is in the message's
 * first parameter. The handler keeps the returned PlanInfo and fills the views from the message
 * and the plan. The enter button does nothing until that plan has arrived; after that it opens the
 * plan detail screen.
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
* 类名称：SubscribeCheckActivity   
* 类描述：class=“Subscribe”  订阅计划审核
 */
@SuppressLint("HandlerLeak")
public class SubscribeCheckActivity extends BaseActivity {
	
	/**
	 * Static hand-off from the screen that opens this one. It needs an appMessage and at least one
	 * msgparam entry, because both sendRequest and showData read entry 0.
	 */
	public static AppMessageWrapper appMessageWrapper;
	private ImageModule imageModule;
	private ImageView ivHead;
	private TextView tvTitle, tvName, tvTime, tvContent;
	private Button btnEnter;
	
	/**
	 * Plan name and planned end date, filled only after the plan request succeeds.
	 */
	private TextView Title,Size;
	private PlanInfo taskinfo;

	public SubscribeCheckActivity() {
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
		// Views are bound before the request starts so the handler finds them when the reply
		// arrives.
		initMainView();
		sendRequest();
	}
	public void sendRequest(){
		GetUserStudyPlanInfoRequest  request = new GetUserStudyPlanInfoRequest(handler, appMessageWrapper.msgparam.get(0).ID);
		request.start();
	}
	/**
	 * Called only from the handler's success case, so taskinfo is already set here. The header
	 * fields come from the message; the last two lines come from the plan.
	 */
	private void showData() {
		imageModule.displayImageWithDefault(appMessageWrapper.appMessage.url, ivHead, com.dradador.R.drawable.ic_head_default);
		
		KnowledgeRecommend knowledgeRecommend = appMessageWrapper.msgparam.get(0);
		tvTitle.setText(knowledgeRecommend.Title);
		tvName.setText(appMessageWrapper.appMessage.fromname);
		tvTime.setText(TimeUtils.getTimeRemain(appMessageWrapper.appMessage.starttime));
		tvContent.setText(appMessageWrapper.appMessage.body);
		
		Title.setText(taskinfo.Name);//taskinfo为学习计划
		Size.setText("要求完成时间："+taskinfo.PlannedEndDate);	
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
				// A click before the plan reply, or after a failed one, does nothing.
				if(taskinfo!=null){
					Intent intent=new Intent(SubscribeCheckActivity.this, PlanDetailActivity.class);
					intent.putExtra("name", taskinfo.Name);
					intent.putExtra("id",taskinfo.ID);
					SubscribeCheckActivity.this.startActivity(intent);
				}
			}
		});

		tvContent = (TextView) findViewById(com.dradador.R.id.text_content);
		
		Title=(TextView) findViewById(R.id.Title);//计划名称
		Size=(TextView) findViewById(R.id.Size);//计划结束日期
		
	}

	/**
	 * Created with the activity, so its messages run on that thread and may touch the views.
	 * Replies arrive as 10 (plan loaded), -10 (message text) or -18 (network failure).
	 */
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
					// An empty text, or one containing the no-data phrase, is dropped silently;
					// any other text is toasted.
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
