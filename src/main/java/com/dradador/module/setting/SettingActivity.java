/*
 * Shows the download settings screen, whose preferences are stored under the "setting_shared"
 * name, and reports free external storage and the size of the download directory. Tapping the
 * cached-space entry opens a confirmation dialog that clears the downloads. The activity registers
 * itself as a download listener in onCreate and unregisters in onDestroy, and in between each
 * status change of a download refreshes the cached-space summary.
 */
package com.dradador.module.setting;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import android.app.AlertDialog;
import com.dradador.common.FileModule;
import com.dradador.common.PrefModule;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;

import java.io.File;

public class SettingActivity extends SherlockPreferenceActivity implements DownloadModule.DownloadListener{
	private PrefModule prefModule = App.getPrefModule();
	private DownloadModule downloadModule =App.getDownloadModule();
	private FileModule fileModule = App.getFileModule();
	private Preference cachedspace;

	@SuppressLint("InlinedApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before super.onCreate and before any content is added,
		// or the request fails.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		super.onCreate(savedInstanceState);
		// Paired with removeListener in onDestroy, so the listener is held only while the activity
		// exists.
		downloadModule.addListener(this);
		// The file name has to be set before addPreferencesFromResource, so that the inflated
		// preferences read and write "setting_shared".
		getPreferenceManager().setSharedPreferencesName("setting_shared");
		addPreferencesFromResource(R.xml.setting_layout);
		
		ActionBar.LayoutParams lp = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
		View viewTitleBar = getLayoutInflater().inflate(
				R.layout.actionbar_title, null);
		((TextView) viewTitleBar.findViewById(R.id.actionbar_title_tv))
				.setText("下载设置");
		getSupportActionBar().setCustomView(viewTitleBar, lp);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(" ");
		ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outInfo = new ActivityManager. MemoryInfo ();
		mActivityManager.getMemoryInfo(outInfo);
		// Only on API levels from Gingerbread up to, but not including, Ice Cream Sandwich is the
		// "block" entry taken off the screen.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD&&Build.VERSION.SDK_INT<Build.VERSION_CODES.ICE_CREAM_SANDWICH){
			Preference block = findPreference("block");
			getPreferenceScreen().removePreference(block);
		}
		Preference freememory = findPreference("freememory");
		freememory.setSummary(readSDCard());
		cachedspace = findPreference("cachedspace");	
		cachedspace.setSummary("当前："+downloadModule.getDownloadDirSize());
		CheckBoxPreference autodownloaduncompleted = (CheckBoxPreference) findPreference("autodownloaduncompleted");
		// The checkbox is set from PrefModule rather than left to its stored preference value.
		autodownloaduncompleted.setChecked(prefModule.getAutodownloaduncompleted());
	}
	@Override
	protected void onDestroy() {
		downloadModule.removeListener(this);
		super.onDestroy();
	}
	@Deprecated
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
                                         Preference preference) {
        // Only the cached-space entry opens the dialog; any other click goes straight to the
        // default handling below.
        if(preference.getKey().equals("cachedspace")){
        	AlertDialog dialog = new AlertDialog.Builder(this)
        		.setTitle("清空")
        		.setMessage("清空下载文件?")
        		.setPositiveButton(
        			"确定",
        			new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog,
        						int which) {
        					// After clearing, the size is read again so the summary shows the new
        					// total at once.
        					downloadModule.clear();
        					cachedspace.setSummary("当前："+downloadModule.getDownloadDirSize());
        					dialog.dismiss();
        				}
        			}
        		)
        		.setNegativeButton(
        			"取消",
        			new DialogInterface.OnClickListener() {
        				public void onClick(DialogInterface dialog,
        						int which) {
        					dialog.dismiss();
        				}
        			}
        		)
        		.create();
        	dialog.show();
        }
        // Runs for every click, including cached-space, so the default preference handling still
        // happens.
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }
	
	/**
	 * Builds the free-space text from StatFs as available blocks times block size, converted to
	 * MB. Above 1024 MB it shows whole GB, truncated; for example, 2,621,440 blocks of 4096 bytes
	 * give 10240 MB, which is shown as "10GB". 1500 MB shows "1GB", and exactly 1024 MB stays
	 * "1024MB".
	 */
	public String readSDCard() {
		String state = Environment.getExternalStorageState();
		String result = "";
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			//得到单个block的size
			long blockSize = sf.getBlockSize();
			//可用block的数量
			long availCount = sf.getAvailableBlocks();
			Log.d("", "剩余空间:"+(availCount*blockSize/1024)+"KB");
			//剩余空间
			float r = (availCount*blockSize/1024.0f)/(1024.0f);
			if(r > 1024){
				int temp = (int)(r/1024.0f);
				result+="剩余空间:"+temp+"GB";
			}else{
				int temp = (int)r;
				result+="剩余空间:"+temp+"MB";
			}
		} else {
			// Any state other than mounted, including read-only, gives this text instead of a
			// size.
			result = "您的设备没有SD卡";
		}
		return result;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = true;
		switch (item.getItemId()) {
		// The up button just closes the screen; every other item is left to the superclass, whose
		// result is returned.
		case android.R.id.home:
			finish();
			break;
		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}
		return consume;
	}
	/**
	 * Per-percent progress is ignored; the summary is refreshed only on status changes.
	 */
	@Override
	public void onPercentChanged(DownloadItem item, int percent) {
		
	}
	@Override
	public void onStatusChanged(DownloadItem item) {
		cachedspace.setSummary("当前："+downloadModule.getDownloadDirSize());		
	}
}
