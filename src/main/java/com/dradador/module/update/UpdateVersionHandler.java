/*
 * Handler that turns version-check results into UI. An update opens UpdateVersionDialogNew with
 * the Url and Desc from the map in obj. Up to date shows a toast unless ismain is set. -18 shows a
 * network error, and -10 shows the message from obj. Other codes are ignored.
 */
package com.dradador.module.update;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;

import java.util.HashMap;

// 更新结果处理
public class UpdateVersionHandler extends Handler {
	// 最新版本
	public static final int NEWESTVERSION = 1235;
	// 有新版本
	public static final int UPDATAVERSION = 1234;

	// 上下文
	Context context;
	
	// 为true时不提示已是最新版本
	boolean ismain = false;

	public UpdateVersionHandler(Context context) {
		this.context = context;
	}

	public UpdateVersionHandler(Context context, boolean ismain) {
		this.context = context;
		this.ismain = ismain;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case UPDATAVERSION:
			// obj must be a HashMap<String, String>; a missing key gives a null extra.
			HashMap<String, String> map = (HashMap<String, String>) msg.obj;
			Intent intent = new Intent(context, UpdateVersionDialogNew.class);
			Bundle bundle = new Bundle();
			bundle.putString("url", map.get("Url"));
			bundle.putString("Desc", map.get("Desc"));
			intent.putExtras(bundle);
			// The intent has no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
			context.startActivity(intent);
			break;
		case NEWESTVERSION:
			if (!ismain) {
				Toast.makeText(App.getContext(), "当前版本是最新版本", Toast.LENGTH_SHORT).show();
			}
			break;
		case -18:
			Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
			break;
		case -10:
			String errormsg = (String) msg.obj;
			// Shows the message only when it is non-empty and does not contain the "暂无数据" marker.
			if (!TextUtils.isEmpty(errormsg) && !errormsg.contains("暂无数据")) {
				Toast.makeText(App.getContext(), errormsg, Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

}
