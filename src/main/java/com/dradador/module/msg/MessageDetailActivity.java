/*
 * Shows one push message. init loads the url extra in a JavaScript-enabled WebView. markReaded
 * then looks up the message by msgID for the current account, copies its title and sender, marks
 * it read and notifies JpushMessageModule. The reply button is shown only when that lookup found a
 * sender, so markReaded must run before the button's visibility is set. Tapping the button opens
 * LeaveMessageActivity with the sender's name.
 */
package com.dradador.module.msg;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.msg.bean.MessageBean;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * 推送消息详情：在网页中打开消息页面（extra "url"），并把该消息（extra "msgID"）记为已读；
 * 有发送人的消息可以给发送人留言。
 */
public class MessageDetailActivity extends AbsActivity {
	private static final String TAG = MessageDetailActivity.class.getSimpleName();

	private String fromname;

	@Override
	public void init() {
		setContentView(R.layout.message_detail_web_layout);
		mTitle = "消息详情";
		setTitle(mTitle);
		initActionbar();

		String url = getIntent().getStringExtra("url");
		String msgID = getIntent().getStringExtra("msgID");

		WebView webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的跳转仍在本页面打开
		webView.setWebViewClient(new WebViewClient());
		if (!TextUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}

		markReaded(msgID);

		Button btnReply = (Button) findViewById(R.id.btn_reply);
		btnReply.setVisibility(TextUtils.isEmpty(fromname) ? View.GONE : View.VISIBLE);
		btnReply.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MessageDetailActivity.this, LeaveMessageActivity.class);
				intent.putExtra("fromname", fromname);
				startActivity(intent);
			}
		});
	}

	/** 把当前账号的这条消息记为已读，并通知未读数减一 */
	private void markReaded(String msgID) {
		// Without a msgID there is no lookup, so the title stays "消息详情" and fromname stays null,
		// which hides the reply button.
		if (TextUtils.isEmpty(msgID)) {
			return;
		}
		Dao<MessageBean, Integer> dao = JpushMessagesSqliteHelper.getHelper(this).getMessageDao();
		try {
			// SelectArg binds the values as query parameters. The match is limited to the
			// logged-in account's copy of the message.
			List<MessageBean> beans = dao.queryBuilder().where().eq("msgID", new SelectArg(msgID)).and()
					.eq("owner", new SelectArg(App.getPrefModule().getAccountID())).query();
			// If several rows match, the last one's title and sender win.
			for (MessageBean bean : beans) {
				if (!TextUtils.isEmpty(bean.getTitle())) {
					setTitle(bean.getTitle());
				}
				fromname = bean.getFromname();
				// Only an unread row is updated and announced, so reopening a message does not
				// lower the unread count again.
				if (!bean.isReaded()) {
					bean.setReaded(true);
					dao.update(bean);
					// The stored type is text parsed as the notification type. A non-numeric type
					// lands in the NumberFormatException branch after the row has already been
					// saved as read.
					JpushMessageModule.getModule().notify(Integer.parseInt(bean.getType()),
							JpushMessageModule.STATUS_REMOVE, msgID);
				}
			}
		} catch (SQLException e) {
			Log.e(TAG, "更新消息状态失败", e);
		} catch (NumberFormatException e) {
			Log.e(TAG, "消息类型错误", e);
		}
	}
}
