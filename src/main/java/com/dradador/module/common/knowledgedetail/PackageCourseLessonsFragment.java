/*
 * Lesson list for a course package. It loads only once the shared detail exists: sendRequest uses
 * the provider's SourceID and the intent's viewUrl, and getKnowledgeInfoSuccess clears the list
 * and reloads from index 0 whenever the detail arrives or refreshes. Download status and progress
 * callbacks post to mHandler, which redraws the rows. Tapping a lesson plays it with the package's
 * ID, title, viewUrl and sourceType attached.
 */
package com.dradador.module.common.knowledgedetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.common.knowledgedetail.adapter.CoursePackgeLessonsAdapter;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.common.knowledgedetail.domain.PackageKnowledgeInfo;
import com.dradador.module.common.knowledgedetail.request.GetPackageKnowledgesRequest;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;
import com.dradador.module.play.PlayController;

public class PackageCourseLessonsFragment extends AbsFragment<PackageKnowledgeInfo> implements DownloadModule.DownloadListener, KnowledgeInfoProvider.GetKnowledgeInfoListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		KnowledgeInfoProvider.getInstance().AddGetKnowledgeInfoListener(this);// 添加通知数据变化
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onResume() {
		App.getDownloadModule().addListener(this);
		KnowledgeInfoProvider.getInstance().AddGetKnowledgeInfoListener(this);
		super.onResume();
	}
	
	@Override
	public void onPause() {
		App.getDownloadModule().removeListener(this);
		KnowledgeInfoProvider.getInstance().RemoveGetKnowledgeInfoListener(this);
		super.onPause();
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public void onStatusChanged(DownloadItem item) {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onPercentChanged(DownloadItem item, int percent) {
		mHandler.sendEmptyMessage(0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows without a data id, such as list headers or footers, report -1. Otherwise the id is
		// used directly as the index into list.
		if(id == -1){
			return;
		}
		PackageKnowledgeInfo info = list.get((int)id);
		KnowledgeInfo knowledgeInfo = KnowledgeInfoProvider.getInstance().getknowledgeInfo();
		// The lesson supplies the file fields, and the package detail supplies owner ID, title,
		// viewUrl and sourceType. Date and creator are passed empty, and the detail is non-null
		// because rows load only after it exists.
		PlayController.getPlayManager().play(getActivity(), info.ID, knowledgeInfo.ID,
				KnowledgeConstants.RECORDTYPE_LESSONOFPACKAGE, info.KnowledgeType,
				info.FileType, info.KnowledgeFileUrl,
				knowledgeInfo.Title, info.ImageUrl, info.HttpServerFilePath,
				info.Title, "", "", 
				knowledgeInfo.viewUrl, knowledgeInfo.sourceType, info.KnowledgeContent);
	}
	
	@Override
	public void sendRequest(int startIndex) {
		KnowledgeInfo knowledgeInfo = KnowledgeInfoProvider.getInstance().getknowledgeInfo();
		// Before the detail arrives nothing is sent; getKnowledgeInfoSuccess retries once it is
		// set.
		if(knowledgeInfo != null){
			String viewUrl = getActivity().getIntent().getStringExtra("viewUrl");
			GetPackageKnowledgesRequest request = new GetPackageKnowledgesRequest(knowledgeInfo.SourceID, viewUrl, mhandler);
			request.start();
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter<PackageKnowledgeInfo> getAdapter() {
		return new CoursePackgeLessonsAdapter(getActivity(), mhandler);
	}

	@Override
	public void getKnowledgeInfoSuccess() {
		// Cleared first so a repeated notification reloads the list rather than appending the same
		// lessons again.
		list.clear();
		listView.showLoading();
		sendRequest(0);
	}

}
