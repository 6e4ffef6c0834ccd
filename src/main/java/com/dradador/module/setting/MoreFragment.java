/*
 * Builds the "more" page: a profile header filled from preferences and UserProfile, and a first
 * list whose rows each open an activity. A second list holds settings rows, and tapping one runs
 * that row's own click listener. The rows are built once in the constructor and bound to the views
 * in onCreateView. When the base class passes a clipped image path to clipsuccess, a worker thread
 * uploads it and posts the outcome to mHandler. On the main thread, mHandler then updates the
 * avatar and the stored photo URL, or shows an error toast.
 */
package com.dradador.module.setting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.R;
import com.dradador.android.widget.CircleImageView;
import com.dradador.common.ImageModule;
import com.dradador.common.PrefModule;
import com.dradador.common.util.HttpUtils;
import com.dradador.module.App;
import com.dradador.module.Global;
import com.dradador.module.account.domain.UserProfile;
import com.dradador.module.mypoint.MyPointHistorysActivity;
import com.dradador.module.pic.AbsPictureFragment;
import com.dradador.module.update.UpdateService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MoreFragment extends AbsPictureFragment implements AdapterView.OnItemClickListener {
	private ListView listview;
	private ListView settinglistview;
	private TextView quit;
	private TextView PersonalPlanCount;
	private TextView ShareCount;
	private TextView ShareKnowledgePoints;
	private MoreAdapter adapter;
	private MoreAdapter adapterother;
	private CircleImageView ivHead;
	private TextView CnName;
	private TextView DepartmentName;
	private TextView UserClassLevelName;
	/**
	 * Taken when the fragment object is created, so App's modules must already exist by then.
	 */
	private PrefModule prefModule = App.getPrefModule();
	private ImageModule imageModule = App.getImageModule();
	/**
	 * Rows for listview; each needs a target activity class, since onItemClick starts item.c.
	 */
	private List<MoreDomain> list1; // 主要的数据
	/**
	 * Rows for settinglistview; each needs a non-null clickListener, because the list calls it
	 * without checking.
	 */
	private List<MoreDomain> list2; // 主要的数据
	/**
	 * Message codes passed from UploadThread to mHandler.
	 */
	private static final int UPLOADSUCC = 0;
	private static final int UPLOADFILED = 1;

	public MoreFragment() {
		super();
		list1 = new ArrayList<MoreDomain>();
		list2 = new ArrayList<MoreDomain>();
		MoreDomain myIntegral = new MoreDomain(
				com.dradador.elearning.R.drawable.more_point_icon,
				"我的学分",
				MyPointHistorysActivity.class);

		MoreDomain downloadsetting = new MoreDomain(
				com.dradador.elearning.R.drawable.more_download_icon,
				"下载设置",
				SettingActivity.class);

		list1.add(myIntegral);
		list1.add(downloadsetting);

		// The title comes from the same string resource MoreAdapter compares against to choose
		// which preference the switch reads and writes. App's resources are used because the
		// fragment has no context in its constructor.
		MoreDomain autoupdate = new MoreDomain(
				com.dradador.elearning.R.drawable.more_autoupdate_icon,
				App.getInstance().getResources()
						.getString(com.dradador.elearning.R.string.setting_auto_update_string),
						"", new View.OnClickListener() {
						
						// A row tap does nothing here; the row's switch carries the setting.
						@Override
						public void onClick(View v) {
							
						}
					});
		// Makes MoreAdapter show a switch instead of the arrow.
		autoupdate.showSwitch = true;
		MoreDomain showMsg = new MoreDomain(
				com.dradador.elearning.R.drawable.more_autoupdate_icon,
				App.getInstance().getResources()
						.getString(com.dradador.elearning.R.string.setting_push_message_string),
						"", new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
						}
					});
		showMsg.showSwitch = true;
		MoreDomain checkupdate = new MoreDomain(
				com.dradador.elearning.R.drawable.more_update_icon,
				"检查更新",
				"当前版本" + App.getLocalVersionName(), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// getActivity() is called at tap time, when the fragment is attached, not
						// during construction.
						Intent intent = new Intent(getActivity(),UpdateService.class);
						intent.putExtra("flag", UpdateService.FLAG_MANUAL);
						getActivity().startService(intent);
					}
				});
		MoreDomain about = new MoreDomain(
				com.dradador.elearning.R.drawable.more_about_icon,
				"关于",
				"", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), AboutActivity.class);
						startActivity(intent);
					}
				});
		MoreDomain logout = new MoreDomain(
				com.dradador.elearning.R.drawable.more_logout_icon,
				"注销",
				"", new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Logout and the quit label below both go through the main activity's
						// dispatchOption, with different string ids.
						App.getMainActivity().dispatchOption(com.dradador.elearning.R.string.nav_logout);
					}
				});
		list2.add(autoupdate);
		list2.add(showMsg);
		list2.add(checkupdate);
		list2.add(about);
		list2.add(logout);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView looks up every view in mView, so inflation must come first.
		mView = inflater.inflate(com.dradador.elearning.R.layout.more_layout, container, false);
		init();
		initView();
		return mView;
	}

	public void initView() {
		ivHead = (CircleImageView) mView.findViewById(com.dradador.elearning.R.id.head);
		CnName = (TextView) mView.findViewById(com.dradador.elearning.R.id.CnName);
		DepartmentName = (TextView) mView.findViewById(com.dradador.elearning.R.id.DepartmentName);
		UserClassLevelName = (TextView) mView
				.findViewById(com.dradador.elearning.R.id.UserClassLevelName);
		listview = (ListView) mView.findViewById(R.id.listview);
		settinglistview = (ListView) mView.findViewById(com.dradador.elearning.R.id.settinglistview);
		quit = (TextView) mView.findViewById(com.dradador.elearning.R.id.quit);

		PersonalPlanCount = (TextView) mView
				.findViewById(com.dradador.elearning.R.id.PersonalPlanCount);
		ShareCount = (TextView) mView.findViewById(com.dradador.elearning.R.id.ShareCount);
		ShareKnowledgePoints = (TextView) mView
				.findViewById(com.dradador.elearning.R.id.ShareKnowledgePoints);

		// 设置数据
		CnName.setText(prefModule.getAccountNickname());
		imageModule.displayImageWithDefault(
				prefModule.getAccountPhotoURL(), ivHead,
				R.drawable.ic_head_default);
		ivHead.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				picWindowVisvible();
			}
		});

		UserProfile userProfile = UserProfile.getInstance();
		// Without a profile, the header fields keep their layout text. An empty level name keeps
		// the layout text, but the level icon is still set.
		if (userProfile != null) {
			String userClassLevelName = userProfile.UserClassLevelName;
			if (!TextUtils.isEmpty(userClassLevelName)) {
				UserClassLevelName.setText(userClassLevelName);
			}
			UserClassLevelName.setCompoundDrawablesWithIntrinsicBounds(
					userProfile.getUserClassLevelRes(), 0, 0, 0);
			DepartmentName.setText(userProfile.DepartmentName);

			// The counts are numbers, so they go through String.valueOf; setText(int) would treat
			// them as resource ids.
			PersonalPlanCount.setText(String
					.valueOf(userProfile.PersonalPlanCount));
			ShareCount.setText(String.valueOf(userProfile.ShareCount));
			ShareKnowledgePoints.setText(String
					.valueOf(userProfile.ShareKnowledgePoints));
		}

		quit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				App.getMainActivity().dispatchOption(com.dradador.elearning.R.string.nav_exit);
			}
		});

		// Each adapter gets its own list, and neither is given a handler.
		adapter = new MoreAdapter(getActivity(), null);
		adapterother = new MoreAdapter(getActivity(), null);

		adapter.setList(list1);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);

		adapterother.setList(list2);
		settinglistview.setAdapter(adapterother);
		settinglistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The position indexes list2 directly, which matches because the list has no
				// header views.
				MoreDomain item = list2.get(position);
				item.clickListener.onClick(view);
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MoreDomain item = list1.get(position);
		startActivity(new Intent(getActivity(), item.c));
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Closes the progress dialog from iniProgress before either result is handled.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
			switch (msg.what) {
			case UPLOADSUCC:
				// On success, msg.obj is the new image URL. It is shown and also saved, so later
				// openings show it.
				String url = (String) msg.obj;
				imageModule.displayImageWithDefault(url, ivHead,
						R.drawable.ic_head_default);
				prefModule.setAccountPhotoURL(url);
				break;
			case UPLOADFILED:
				// The page may have been left while the upload ran, so not its activity.
				Toast.makeText(App.getContext(), "修改头像失败", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void clipsuccess(String picPath) {
		// The upload runs off the main thread; mHandler dismisses the progress dialog when the
		// result arrives.
		new UploadThread(picPath).start();
		iniProgress();
	}

	private class UploadThread extends Thread {

		private String picPath;

		public UploadThread(String picPath) {
			this.picPath = picPath;
		}

		@Override
		public void run() {
			// The one Message is filled for success or failure and posted to mHandler. mHandler
			// was built without a looper, so it runs on the thread that created it.
			Message msg = new Message();
			try {
				String serviceUrl = Global.getProperty("YXT_SERVICE");
				// Keeps the service URL up to the "ELMOBILESERVICE" marker, so
				// "a/ELMOBILESERVICE/b" becomes "a/". A missing marker gives -1 and subSequence
				// throws, which leads to the failure message.
				serviceUrl = (String) serviceUrl.subSequence(0, serviceUrl
						.indexOf("ELMOBILESERVICE"));
				StringBuilder urlBuilder = new StringBuilder();
				urlBuilder.append(serviceUrl);
				urlBuilder
						.append("Services/MoblieUploadNew.ashx?orgid=ORG_ID_PLACEHOLDER&userid=");
				// The endpoint takes the org id and the current user id as query parameters.
				urlBuilder.append(App.getAccountModule().getUserID());
				// The string uploadFile returns is used as the new photo URL. Any exception,
				// including a network failure, is reported as UPLOADFILED.
				String url = HttpUtils.uploadFile(urlBuilder.toString(),
						new File(picPath));
				msg.what = UPLOADSUCC;
				msg.obj = url;

				mHandler.sendMessage(msg);

			} catch (Exception e) {
				msg.what = UPLOADFILED;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
		}
	}

}
