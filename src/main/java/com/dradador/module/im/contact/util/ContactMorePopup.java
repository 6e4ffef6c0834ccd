/*
 * Builds and shows a drop-down popup under an anchor view with chat and call actions for one
 * contact. Callers run initPopupWindow first, which inflates the layout and looks up its rows, and
 * only then setTel, because setTel touches those views; setJid only needs to come before a click.
 * A click on the chat row opens the chat screen for jid, a click on the call row dials tel, and
 * either click dismisses the popup.
 */
package com.dradador.module.im.contact.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.chat.ChatMessageActivity;

public class ContactMorePopup implements View.OnClickListener {
	
	Context mcontext;
	private PopupWindow popupWindow;
	private LinearLayout linear_chat;
	private LinearLayout linear_call;
	private LinearLayout linear_tel;
	private View layout;
	private TextView tv_tel;
	/**
	 * Number dialed by the call row; it keeps this initial value unless setTel receives a
	 * non-empty string.
	 */
	private String tel = "10010";
	private String jid;
	
	
	public void setJid(String jid){
		this.jid = jid;
	}
	
	public void setTel(String tel){
		// An empty number disables the call row and leaves tel and the phone row as they were.
		if (!"".equals(tel)){
		linear_tel.setVisibility(View.VISIBLE);
		tv_tel.setText(tel);
		this.tel = tel;
		}else{
			linear_call.setEnabled(false);
		}
	}


	@SuppressWarnings("deprecation")
	public void initPopupWindow(View parent,Context context){

		mcontext=context;
		
		int[] location = new int[2]; 
		parent.getLocationOnScreen(location);
		 
		layout = LayoutInflater.from(context).inflate(R.layout.dradador_popupwindowlayout, null);
		linear_chat = (LinearLayout)layout.findViewById(R.id.linear_chat);
		linear_call=(LinearLayout)layout.findViewById(R.id.linear_call);
		linear_tel=(LinearLayout)layout.findViewById(R.id.linear_tel);
		tv_tel=(TextView)layout.findViewById(R.id.tv_tel);
		
		
		DisplayMetrics dm = new DisplayMetrics(); 
		float scale = dm.widthPixels/480f;


		popupWindow=new PopupWindow(layout,LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);

		popupWindow.setFocusable(true);

		// A background drawable together with outside touchability lets a touch outside the popup
		// close it.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		popupWindow.setOutsideTouchable(true);
		
		//设置各个控件的点击响应
		linear_chat.setOnClickListener(this);
		linear_call.setOnClickListener(this);


		//显示PopupWindow
		popupWindow.showAtLocation(parent, Gravity.NO_GRAVITY, (int)(location[0]+0.5*parent.getWidth() - 35),location[1]+parent.getHeight());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_chat:	
			// The module is told about jid before the intent is built, so the name extra is read
			// from it afterwards.
			App.getNewsFeedModule().enter(jid);
			mcontext.startActivity(new Intent(mcontext, ChatMessageActivity.class).putExtra("jid", jid)
					.putExtra("name", App.getNewsFeedModule().getCurrentName()));
			break;
		case R.id.linear_call:
			Intent intent=new Intent("android.intent.action.CALL", Uri.parse("tel:"+tel));  
		    mcontext.startActivity(intent);
		default:
			break;
		}

		// Runs after either row is clicked, so every handled click also closes the popup.
		popupWindow.dismiss();
	}
}
