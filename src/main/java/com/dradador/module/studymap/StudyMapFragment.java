/*
 * Shows the user's positions, loaded by a GetMyPositionsRequest that starts when the fragment is
 * constructed. The handler receives the reply. On success, the first position fills the header as
 * the current position, with its progress wheel, and the remaining positions go to the
 * pull-loading list. On an error or an empty result, the header is hidden and an empty-list
 * message is shown. Tapping the header's play view or a list row opens PositionDetailActivity for
 * that position.
 */
package com.dradador.module.studymap;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dradador.android.widget.BasePullLoadingListView;
import com.dradador.android.widget.ProgressWheel;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.studymap.detail.PositionDetailActivity;
import com.dradador.module.studymap.domain.Position;
import com.dradador.module.studymap.request.GetMyPositionsRequest;

import java.util.ArrayList;

public class StudyMapFragment extends BaseFragment {
	private TextView MyPost = null;
	private TextView PostKnowledge = null;
	private TextView Completed = null;
	private View view = null;
	private TextView tv_play = null;
	private LinearLayout mypostcontainer = null;
	private LinearLayout positionhead = null;
	private ArrayList<Position> list = new ArrayList<Position>();
	private BasePullLoadingListView<Position> listview = null;//岗位列表view
	private StudyMapAdapter adapter = null;
	private Position myPosition;
	private ProgressWheel progress = null;

	/**
	 * The result codes are -18 for a network error, 2 for a mobile-network notice, 10 for a
	 * position list, and -10 for a failure carrying a message. Every message first sets the list
	 * state to EMPTY.
	 */
	@SuppressLint("HandlerLeak") private Handler mhandler = new Handler(){
		public void handleMessage(Message msg) {
			listview.setCurrentState(BasePullLoadingListView.State.EMPTY);
			switch (msg.what) {
			case -18:
				noCurrentMap();
				Toast.makeText(App.getContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(App.getContext(), R.string.net_type_mobile, Toast.LENGTH_SHORT).show();
				break;
			case 10:
				@SuppressWarnings("unchecked")
				ArrayList<Position> posList = (ArrayList<Position>) msg.obj;
				if(posList != null && posList.size() > 0){
					myPosition = posList.get(0);
					MyPost.setText(myPosition.Name);
					PostKnowledge.setText("岗位知识"+myPosition.KnowledgeCount);
					Completed.setText("已完成"+myPosition.FinishedKnowledgeCount);
					// The schedule is scaled by 3.6, so 50 becomes 180 and 100 becomes 360.
					progress.setProgress(3.6f*myPosition.StudySchedule,"100%");
					// The first position is removed so that the list below shows only the other
					// positions.
					posList.remove(0);
				}else{
					noCurrentMap();
				}
				listview.onDataChanged(posList, posList.size());
				break;
			case -10:
				listview.onDataChanged(new ArrayList<Position>(), 0);
				noCurrentMap();
				String errormsg = (String) msg.obj;
				// The toast is skipped when the message is empty or contains "暂无数据", so a plain
				// no-data reply shows only the empty view.
				if(!TextUtils.isEmpty(errormsg)&&!errormsg.contains("暂无数据")){
					Toast.makeText(App.getContext(), errormsg, Toast.LENGTH_SHORT).show();
				}
				break;
			}
			
		};
	};

	/**
	 * handleMessage uses listview and the header views assigned in onCreateView, so the reply is
	 * expected to arrive after the view has been created.
	 */
	public StudyMapFragment() {
		sendRequest();
	}
	
	//当岗位为空时的情况
	private void noCurrentMap(){
		mypostcontainer.setVisibility(View.GONE);
		positionhead.setVisibility(View.GONE);
		listview.getEmptyView().setText("暂无岗位信息");
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.studymap, container, false);
		mypostcontainer= (LinearLayout) view.findViewById(R.id.mypostcontainer);
		positionhead= (LinearLayout) view.findViewById(R.id.positionhead);
		MyPost= (TextView) view.findViewById(R.id.mypost);
		PostKnowledge= (TextView) view.findViewById(R.id.postknowledge);
		Completed= (TextView) view.findViewById(R.id.completed);
		tv_play= (TextView) view.findViewById(R.id.tv_play);
		progress= (ProgressWheel) view.findViewById(R.id.progress);
		
		listview = (BasePullLoadingListView<Position>) view.findViewById(com.dradador.R.id.listview);
		adapter=new StudyMapAdapter(getActivity(),null);
		adapter.setList(list);
		// The same list instance is given to the adapter and to the list view.
		listview.init(list, 0, adapter);
		listview.setTurnOnPullToRefresh(false);
		listview.showLoading();
		listview.getEmptyView().setImage(R.drawable.empty_studymap);
		listview.getEmptyView().setText("无可晋升岗位");
		tv_play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing until a successful reply has set the current position.
				if(myPosition!=null){
					Intent intent = new Intent(getActivity(),
							PositionDetailActivity.class);
					intent.putExtra("positionID", myPosition.ID);
					intent.putExtra("PositionName", myPosition.Name);
					getActivity().startActivity(intent);
				}
			}
		});
		listview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// An id of -1, which ListView reports for header or footer rows, is ignored.
				if(id==-1){
					return;
				}
				// The row id is used as an index into the list.
				Position item = list.get((int)id);
				Intent intent = new Intent(getActivity(),
						PositionDetailActivity.class);
				intent.putExtra("positionID", item.ID);
				intent.putExtra("PositionName", item.Name);
				getActivity().startActivity(intent);
			}
		});
		return view;
	}

	public void sendRequest() {
		GetMyPositionsRequest request = new GetMyPositionsRequest(mhandler);
		request.start();
	}
}
