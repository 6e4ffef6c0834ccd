package com.dradador.module.msg;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.dradador.common.PrefModule;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.Framework;
import com.dradador.module.account.LoginActivity;
import com.dradador.module.bind.DevUtil;
import com.dradador.module.bind.LoginDeviceActivity;
import com.dradador.module.guide.GuideModule;
import com.dradador.module.msg.bean.MessageBean;

import java.util.Date;

import org.json.JSONObject;

public class JpushMsgReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	private PrefModule prefModule = Framework.getModule(PrefModule.class);
	private GuideModule module = App.getGuideModule();

	private static int NOTIFY_ID = -1;

	@Override
	@SuppressLint("NewApi")
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		Log.d(TAG,
				"[MyReceiver] onReceive - " + intent.getAction() + ", extras: "
						+ printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent
				.getAction())) {

			if (prefModule.isShowMsg()) {
				Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: "
						+ bundle.getString(JPushInterface.EXTRA_MESSAGE));
				try {
					JSONObject obj = new JSONObject(bundle
							.getString(JPushInterface.EXTRA_EXTRA));
					String msgparamtype = obj.getString("msgparamtype");
					if(msgparamtype.equals("520")){
						String equipmentno = obj.getString("equipmentno");
						if(!TextUtils.isEmpty(equipmentno)&&equipmentno.equals(DevUtil.getIMEI(App.getContext()))){
							Toast.makeText(App.getContext(), "当前设备已被禁用", Toast.LENGTH_SHORT).show();
							if(App.getGuideModule().IsDeviceBinding()){
								Intent it = new Intent(context, LoginDeviceActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(it);
								App.getMainActivity().finish();
							}else{
								Intent it = new Intent(context, LoginActivity.class);
								it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								context.startActivity(it);
								App.getMainActivity().finish();
							}
							App.getAccountModule().logout();
							return;
						}
					}
					String guid = obj.getString("guid");
					String title = obj.getString("title");
					String headpic = obj.getString("headpic");

					MessageBean bean = new MessageBean();
					bean.setCreateDate(new Date());
					bean.setMsgID(guid);
					bean.setType(msgparamtype);
					bean.setTitle(title);
					bean.setHeadpic(headpic);
					bean.setFromname(obj.getString("fromname"));
					
					bean.setOwner(prefModule.getAccountID());
					StringBuilder urlBuilder = new StringBuilder();

					urlBuilder.append(prefModule.getDomainUrl()
							+ "/Common/MobileLogin.ashx?from=/inboxmessage.htm&name=");
					urlBuilder.append(prefModule.getAccountID());
					urlBuilder.append("&");
					urlBuilder.append("orgcode=");
					urlBuilder.append(prefModule.getOrgCode());
					urlBuilder.append("&msgid=");
					urlBuilder.append(bean.getMsgID());
					Log.d(TAG, "详情页面地址：   " + urlBuilder.toString());
					bean.setContentUrl(urlBuilder.toString());

					int created = JpushMessagesSqliteHelper.getHelper(
							context).getMessageDao().create(bean);

					JpushMessageModule.getModule().notify(
							Integer.parseInt(msgparamtype),
							JpushMessageModule.STATUS_ADD, guid);
					if (created == 1) {
						NOTIFY_ID++;
						NotificationManager nManager = (NotificationManager) context
								.getSystemService(Context.NOTIFICATION_SERVICE);
						Notification n = new Notification();
						n.icon = R.drawable.logo;
						n.tickerText = title;
						n.flags |= Notification.FLAG_AUTO_CANCEL;

						// opens the message detail page
						Intent detailIntent = new Intent(context,
								MessageDetailActivity.class);
						Bundle intentBundle = new Bundle();
						intentBundle.putString("url", bean.getContentUrl());
						intentBundle.putString("msgID", bean.getMsgID());

						detailIntent.putExtras(intentBundle);
						// PendingIntent
						PendingIntent pendingIntent = PendingIntent
								.getActivity(context, NOTIFY_ID, detailIntent,
										PendingIntent.FLAG_UPDATE_CURRENT);

						n.setLatestEventInfo(context, title, title,
								pendingIntent);
						nManager.notify(NOTIFY_ID, n);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知 EXTRA: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notifactionId = bundle
					.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

			String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的message: " + message);

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户点击打开了通知");

		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent
				.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: "
					+ bundle.getString(JPushInterface.EXTRA_EXTRA));

		}

		else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent
				.getAction())) {
			boolean connected = intent.getBooleanExtra(
					JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction()
					+ " connected state change to " + connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}

			else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
}
