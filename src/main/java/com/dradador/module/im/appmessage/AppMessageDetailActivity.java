package com.dradador.module.im.appmessage;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dradador.android.widget.HtmlImageGetter;
import com.dradador.common.ImageModule;
import com.dradador.common.util.TimeUtils;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.appmessage.domain.AppMessageWrapper;
import com.dradador.module.main.BaseActivity;

/**
 * Shows one message; its data comes only from the static wrapper set by the list screen before
 * launch.
 */
public class AppMessageDetailActivity extends BaseActivity {

	/**
	 * Static hand-off from the list screen; it is cleared when this screen finishes, so reopening
	 * it needs it set again.
	 */
	public static AppMessageWrapper wrapper;
	
	public View lvHead;
	public ImageView ivHead, ivContent;
	public TextView tvName, tvTitle, tvContent, tvTime;

	private ImageModule imageModule = App.getImageModule();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without the hand-off (a restart after the process was gone) there is nothing to show.
		if (wrapper == null) {
			finish();
			return;
		}
		setTitle("消息明细");
		setContentView(R.layout.message_detail_layout);
		initUI();
	}

	private void initUI() {
		lvHead = findViewById(com.dradador.R.id.layout_head);
		ivHead = (ImageView) findViewById(com.dradador.R.id.image_head);
		ivContent = (ImageView) findViewById(com.dradador.R.id.image_content);
		tvName = (TextView) findViewById(com.dradador.R.id.text_name);
		tvTitle = (TextView) findViewById(com.dradador.R.id.text_title);
		tvContent = (TextView) findViewById(com.dradador.R.id.text_content);
		tvTime = (TextView) findViewById(com.dradador.R.id.text_time);
		
		// these message types show no sender header
		switch (wrapper.appMessage.msgtype) {
		case 300:
		case 500:
			lvHead.setVisibility(View.GONE);
			break;
		default:
			lvHead.setVisibility(View.VISIBLE);
			imageModule.displayImage(wrapper.appMessage.url, ivHead);
			break;
		}
		tvName.setText(wrapper.appMessage.fromname);
		tvTitle.setText(wrapper.appMessage.title);
		// The body is rendered as HTML, and inline images are fetched into tvContent.
		tvContent.setText(Html.fromHtml(wrapper.appMessage.body, new HtmlImageGetter(tvContent, this), null));
		tvTime.setText(TimeUtils.getTimeForChat(wrapper.appMessage.starttime));
	}

	@Override
	protected void onDestroy() {
		// Drops the static reference so the message does not outlive this screen; a screen
		// destroyed only to be recreated (a rotation) keeps it for the new one.
		if (isFinishing()) {
			wrapper = null;
		}
		super.onDestroy();
	}

}
