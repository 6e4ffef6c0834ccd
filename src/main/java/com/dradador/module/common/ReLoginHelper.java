/*
 * Signs in again with the account ID and password kept in the preference module. When the login
 * request posts back to its handler, it opens MainActivity from the stored context.
 */
package com.dradador.module.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.dradador.module.App;
import com.dradador.module.MainActivity;
import com.dradador.module.account.request.Login;

/**
 * 方便统一重新登录
 * 
 *
 */
public class ReLoginHelper {

	private Context context;
	public ReLoginHelper(Context context){
		this.context = context;
	}
	
	/**
	 * 取到之前登录的数据，然后重新登录
	 */
	public void relogin()
	{
		
		Login request = new Login(reloginHandler, App.getPrefModule().getAccountID(), App.getPrefModule().getAccountPassword());
		request.start();
	}
	
	/**
	 * Created with no looper argument, so it runs on the looper of the thread that built this
	 * helper. handleMessage ignores the message, so MainActivity opens whatever the login outcome.
	 */
	@SuppressLint("HandlerLeak")
	private Handler reloginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
				
	    	Intent intent = new Intent(context, MainActivity.class);
			// Needed because the stored context may not be an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			
		};
	  };
}
