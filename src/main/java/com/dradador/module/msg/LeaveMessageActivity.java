package com.dradador.module.msg;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsActivity;

public class LeaveMessageActivity extends AbsActivity {
	
	
	@InjectView(R.id.content)
	EditText content;
	@InjectView(R.id.btn_submit)
	Button btn_submit;

	
	
	@Override
	public void init() {
		setContentView(R.layout.leavemessge_layout);
		ButterKnife.inject(LeaveMessageActivity.this);
		mTitle = "留言";
		setTitle(mTitle);
		initActionbar();
	}

	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				Toast.makeText(App.getContext(), "留言成功！", Toast.LENGTH_SHORT)
				.show();
				finish();
				break;
			case -10:
				Toast.makeText(App.getContext(), "留言失败！", Toast.LENGTH_SHORT)
				.show();
				break;

			default:
				break;
			}
		}
	};
	
	
	
	@OnClick(R.id.btn_submit)
	public void submit(Button submit){
		String contentStr = content.getText().toString();
		if(TextUtils.isEmpty(contentStr)){
			Toast.makeText(App.getContext(), "留言不可为空！", Toast.LENGTH_SHORT)
			.show();
		}else{
			String fromname = getIntent().getStringExtra("fromname");
			SendMessageToUserRequest request = new SendMessageToUserRequest(contentStr,fromname, handler);
			request.start();
		}
		
	}
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		ButterKnife.reset(LeaveMessageActivity.this);
	}

}
