/*
 * Shows the reference items of the knowledge entry that KnowledgeInfoProvider currently holds, and
 * reloads them whenever the provider reports that the entry has loaded. sendRequest starts a
 * GetReferenceDatasRequest for the entry's SourceID, and the request reports back through the
 * shared handler, which fills or clears the inherited list view. Download progress and status
 * callbacks post to the same handler so that the rows are redrawn on its thread. Both listener
 * registrations follow onResume and onPause.
 */
package com.dradador.module.common.knowledgedetail;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.dradador.android.widget.BasePullLoadingListView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.KnowledgeInfoProvider;
import com.dradador.module.common.knowledgedetail.adapter.ScreenCourseLessonAdapter;
import com.dradador.module.common.knowledgedetail.domain.KnowledgeInfo;
import com.dradador.module.common.knowledgedetail.domain.ReferenceDataInfo;
import com.dradador.module.common.knowledgedetail.request.GetReferenceDatasRequest;
import com.dradador.module.download.DownloadItem;
import com.dradador.module.download.DownloadModule;

import java.util.ArrayList;
import java.util.List;

public class ScreenCourseLessonFragement extends AbsFragment implements DownloadModule.DownloadListener, KnowledgeInfoProvider.GetKnowledgeInfoListener{
	
	@Override
	public void onResume() {
		// Registered in onResume and removed in onPause, so download events and detail
		// notifications only reach the fragment while it is visible.
		App.getDownloadModule().addListener(this);
		KnowledgeInfoProvider.getInstance().AddGetKnowledgeInfoListener(this);
		// Redraws the rows so that download state which changed while the fragment was paused, and
		// sent no callbacks, is shown on return.
		adapter.notifyDataSetChanged();
		super.onResume();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Added on every view creation (once only); onPause removes it and onResume adds it again.
		KnowledgeInfoProvider.getInstance().AddGetKnowledgeInfoListener(this);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	@Override
	public void onPause() {
		App.getDownloadModule().removeListener(this);
		KnowledgeInfoProvider.getInstance().RemoveGetKnowledgeInfoListener(this);
		super.onPause();
	}
	
	@Override
	public void onStatusChanged(DownloadItem item) {
		// Both download callbacks ignore the item and post an empty message with what 0, so the
		// redraw happens through the handler and not on the calling thread.
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onPercentChanged(DownloadItem item, int progress) {
		handler.sendEmptyMessage(0);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}
	
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -18: // 网络异常
				// Each error passes an empty list with count 0, so old rows are cleared and not
				// left on screen.
				listView.onDataChanged(new ArrayList<ReferenceDataInfo>(), 0);
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case -10:
				listView.onDataChanged(new ArrayList<ReferenceDataInfo>(), 0);
				String errormsg = (String)msg.obj;
				if(!TextUtils.isEmpty(errormsg)){
					// A message containing the no-data text shows no toast; the empty list alone
					// signals that case.
					if(!errormsg.contains("暂无数据"))
						Toast.makeText(App.getContext(),errormsg, Toast.LENGTH_SHORT).show();
				}
				break;
			case GetReferenceDatasRequest.GETREFERENCEDATASSUCCESS:
				List<ReferenceDataInfo> references = (List<ReferenceDataInfo>)msg.obj;
				// The whole result is handed over at once, with its own size as the count, since
				// the request carries no start index.
				listView.setCurrentState(BasePullLoadingListView.State.EMPTY);
				listView.onDataChanged(references, references.size());
				break;
			default:
				adapter.notifyDataSetChanged();
				break;
			}
		};
	};
	
	@Override
	public void sendRequest(int startIndex) {
		// startIndex is not used. With no entry loaded yet, nothing is requested;
		// getKnowledgeInfoSuccess calls this again once the entry arrives.
		KnowledgeInfo info = KnowledgeInfoProvider.getInstance().getknowledgeInfo();
		if(info != null){
			GetReferenceDatasRequest request = new GetReferenceDatasRequest(info.SourceID, handler);
			request.start();
		}
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter getAdapter() {
		// A new adapter is built on each call, and it shares this fragment's handler.
		return new ScreenCourseLessonAdapter(getActivity(), handler);
	}

	@Override
	public void getKnowledgeInfoSuccess() {
		// Old rows are dropped and the loading state is shown before the refetch, so references of
		// the previous entry are not shown while the new ones load.
		list.clear();
		listView.showLoading();
		sendRequest(0);
	}
}
