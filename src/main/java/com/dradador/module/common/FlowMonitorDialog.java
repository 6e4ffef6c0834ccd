/*
 * Activity shown as a data-usage warning before downloading or playing over a mobile network. It
 * reads the item and optional texts from its launching intent and builds the warning sentence from
 * the item's size and file type. On confirm it starts the download itself and reports true to the
 * DownloadHelper singleton. Cancel, the acknowledge button and back all report false. With the
 * justalert extra it swaps to a single acknowledge button and a fixed message.
 */
package com.dradador.module.common;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.common.CommonException;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.download.DownloadItem;

/**
 * 使用移动网络下载或观看时弹出的流量提示对话框，确认后开始下载
 * 
 *
 */
public class FlowMonitorDialog extends Activity implements View.OnClickListener{

	private TextView message_tv;
	private TextView cacelbutton;
	private TextView iknown;
	private TextView continuebutton;
	
	private String title;
	private String filesize = "";
	private DownloadItem item;
	private String continuebuttonText;
	
	private LinearLayout normallayout, iknowlayout;
	
	private boolean justalert = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.flowmonitorlayout);
		
		cacelbutton = (TextView)this.findViewById(R.id.cacelbutton);
		continuebutton = (TextView)this.findViewById(R.id.continuebutton);
		
		title_tv = (TextView)this.findViewById(R.id.title);
		message_tv = (TextView)this.findViewById(R.id.message);
		
		iknown = (TextView)this.findViewById(R.id.iknown);
		
		normallayout = (LinearLayout)this.findViewById(R.id.normallayout);
		iknowlayout = (LinearLayout)this.findViewById(R.id.iknowlayout);
		
		continuebutton.setOnClickListener(this);
		cacelbutton.setOnClickListener(this);
		iknown.setOnClickListener(this);
		
		// Must run after every view above is looked up, because showData writes into them.
		showData();
	}
	
	private TextView title_tv;
	private void showData(){
		title = this.getIntent().getStringExtra("title");
		filesize = this.getIntent().getStringExtra("filesize");
		// Can be null when the intent carries no item; then setMessage builds nothing and confirm
		// only closes the dialog.
		item = (DownloadItem)this.getIntent().getSerializableExtra("downloaditem");
		continuebuttonText = this.getIntent().getStringExtra("continueText");
		
		// continuebuttonText is read above first because setMessage picks its verb from it.
		setMessage();
		if(!TextUtils.isEmpty(title))
			title_tv.setText(title);
		TextUtils.isEmpty(filesize);
		if(!TextUtils.isEmpty(continuebuttonText))
			continuebutton.setText(continuebuttonText);
		
		justalert = this.getIntent().getBooleanExtra("justalert", false);
		if(justalert){
			normallayout.setVisibility(View.GONE);
			iknowlayout.setVisibility(View.VISIBLE);
			
			// This fixed message overwrites whatever setMessage wrote.
			message_tv.setText(R.string.videoflowmonitor_alertmsg);
		}
	}
	
	/**
	 * Example: with fileSize "12MB", fileType Pdf and continue text containing the download word,
	 * the result is prefix + download verb + "(12MB)" + document noun + suffix. Types not listed,
	 * such as Audio, get no noun, and an empty fileSize adds no parentheses.
	 */
	private void setMessage(){
		
		String premessage = "当前您正在使用2G/3G/4G/网络";
		String aftermessage = ",可能会产生额外的流量费用,确认要学习吗?";
		
		if(item != null)
		{
			if(!TextUtils.isEmpty(continuebuttonText)){
				if(continuebuttonText.contains("下载"))
					premessage += "下载该";
				else
					premessage += "学习该";
			}else
				premessage += "学习该";
			
			if(!TextUtils.isEmpty(item.fileSize))
				premessage += "("+item.fileSize+")";
			
			switch(item.fileType)
			{
			case KnowledgeConstants.FileType.Word:
			case KnowledgeConstants.FileType.Excel:
			case KnowledgeConstants.FileType.PPT:
			case KnowledgeConstants.FileType.Pdf:
			case KnowledgeConstants.FileType.Txt:
				premessage += "文档";
				break;
				
			case KnowledgeConstants.FileType.Video:
			case KnowledgeConstants.FileType.ScreenCourse:
				premessage += "视频";
				break;
				
			}
			premessage += aftermessage;
			message_tv.setText(premessage);
			
		}
	}

	@Override
	public void onClick(View v) {
		
		switch(v.getId())
		{
		case R.id.continuebutton:
			
			if(item!=null){
				try {
					// An item without a URL cannot be downloaded, so the dialog closes here
					// without calling notify.
					if(TextUtils.isEmpty(item.url)){
						Toast.makeText(this, "文件不存在或已经损坏", Toast.LENGTH_SHORT).show();
						this.finish();
						return;
					}
					App.getDownloadModule().begin(item);
					DownloadHelper.getDownloadHelper().notify(true);
				} catch (CommonException e) {
					// On failure the exception is only logged; the dialog still closes below and
					// no result reaches the listener.
					e.printStackTrace();
				}
			}

			this.finish();
			break;
		case R.id.cacelbutton:
		case R.id.iknown:
			// Cancel and acknowledge share this path: close first, then report false.
			this.finish();
			DownloadHelper.getDownloadHelper().notify(false);
			
			break;
		}
	}
	
	/**
	 * 返回键等同于点击取消
	 */
	@Override
	public void onBackPressed()
	{
		// Goes through the cancel button's handler, so the listener also receives false on back.
		cacelbutton.performClick();
	}
}
