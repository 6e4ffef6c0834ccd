/*
 * Decides whether a download may start or resume based on the current network. On Wi-Fi it calls
 * the download module directly. On a mobile connection it opens FlowMonitorDialog so the user can
 * confirm data use, and otherwise it shows a no-network toast. The helper is a lazily built,
 * process-wide singleton with a single listener slot. The dialog calls notify on this same
 * instance after the user chooses, so on the mobile path the answer arrives later rather than
 * inside begin.
 */
package com.dradador.module.common;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.dradador.common.CommonException;
import com.dradador.common.NetModule;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;

public class DownloadHelper {

	/**
	 * Receives true when an item was handed to the download module, and false when the network
	 * check refused it or the user cancelled.
	 */
	public interface DownloadOrnotListener{
		void confirmDownload(boolean ornot);
	}
	/**
	 * Single slot: adding a listener replaces the previous one, so only the most recently
	 * registered caller hears results.
	 */
	private DownloadOrnotListener listener;
	
	private DownloadModule downloadModule;
	private NetModule netModule;
	
	private static DownloadHelper instance = null;
	
	private DownloadHelper(){
		downloadModule = App.getDownloadModule();
		netModule = App.getNetModule();
	}
	
	public void addDownloadOrnotListener(DownloadOrnotListener l)
	{
		this.listener = null;
		this.listener = l;
	}
	
	public void removeDownloadOrnotListener()
	{
		this.listener = null;
	}
	
	/**
	 * The class lock makes the null check and construction atomic, so concurrent first callers
	 * share one instance whose modules are taken from App at that moment.
	 */
	public static DownloadHelper getDownloadHelper()
	{
		synchronized(DownloadHelper.class)
		{
			if(instance == null)
				instance = new DownloadHelper();
		}
		return instance;
	}
	
	public void begin(Context context, String id, String knowledgeId, int recordType, int knowledgeType, int fileType, String downloadURL, 
			String title, String imageURL, String httpServerFilePath, String knowledgeName, String createDate, String createUserName, String viewUrl, int sourceType, String content, int show, boolean isplay)
	{	
		// show is not a constructor argument, so it is set on the item afterwards, before
		// delegating.
		DownloadItem downloadItem = new DownloadItem(id, knowledgeId, recordType, knowledgeType, fileType, downloadURL, 
				title, imageURL, httpServerFilePath, knowledgeName, createDate, createUserName, viewUrl, sourceType, content);
		downloadItem.show = show;
		begin(context, downloadItem, isplay);
	}
	
	/**
	 * 网络状态包含wifi、mobile
	 * 在wifi状态下直接开始下载，而在mobile状态下，则提示是否使用流量
	 * 其他情况一律不下载
	 * @param context
	 * @param item
	 * @param isplay 为true时提示界面显示"继续观看"，否则显示"继续下载"
	 */
	public void begin(Context context, DownloadItem item, boolean isplay)
	{	
		try {
			if(netModule.isAvailable()){
				if(netModule.isWifiType())
				{
					if (TextUtils.isEmpty(item.url)) {
						
						Toast.makeText(context, R.string.unsuportTypeToastContent, Toast.LENGTH_SHORT).show();
					} else {
						
						downloadModule.begin(item);
						
						this.notify(true);
					}
				} else if (netModule.isMobileType()) {
					
					// No notify here; the dialog reports true or false once the user answers.
					AlertDownload(context, item, isplay);
				} else {
					
					Toast.makeText(context, R.string.noaviablenet, Toast.LENGTH_SHORT).show();
					this.notify(false);
				}
			}else{
				Toast.makeText(context, R.string.noaviablenet, Toast.LENGTH_SHORT).show();
				this.notify(false);
			}
			
		} catch (CommonException e) {
			// A CommonException from the network checks or the download module is shown as a toast
			// and reported to the listener as a refusal.
			Toast.makeText(context, e.getMessage(), Toast.LENGTH_SHORT).show();
			this.notify(false);
			e.printStackTrace();
		}
	}
	
	/**
	 * 首先需要判断网络连接状态,网络状态包含wifi、mobile
	 * 在wifi状态下直接继续下载，而在mobile状态下，则提示是否使用流量
	 * 其他情况一律不下载
	 * @param context
	 * @param item
	 */
	public void proceed(Context context, DownloadItem item)
	{
		if(netModule.isAvailable()){
			if(netModule.isWifiType()){
				
				downloadModule.proceed(item);
				this.notify(true);
				
			}else if(netModule.isMobileType()){
				
				//开启流量提示界面
				AlertDownload(context, item, false);
			}else{
				
				Toast.makeText(context, R.string.noaviablenet, Toast.LENGTH_SHORT).show();
				this.notify(false);
			}
		}else{
			
			Toast.makeText(context, R.string.noaviablenet, Toast.LENGTH_SHORT).show();
			this.notify(false);
		}
	}
	
	/**
	 * The button text chosen here also steers the dialog's message: text containing the download
	 * word makes it say download, and any other text makes it say study.
	 */
	private void AlertDownload(Context context, DownloadItem item, boolean isplay){
		Intent intent = new Intent(context,FlowMonitorDialog.class);
		intent.putExtra("downloaditem", item);
		if (isplay) {
			intent.putExtra("continueText", "继续观看");
		} else {
			intent.putExtra("continueText", "继续下载");
		}
		context.startActivity(intent);
	}
	
	/**
	 * Does nothing when no listener is registered. It is public so that FlowMonitorDialog can
	 * report the user's choice.
	 */
	public void notify(boolean download)
	{
		if(listener!=null)
			this.listener.confirmDownload(download);
	}
}
