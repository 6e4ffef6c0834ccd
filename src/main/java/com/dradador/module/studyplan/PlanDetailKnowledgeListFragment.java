/*
 * Lists one study plan's knowledge items, grouped by phase, in an expandable list. onCreateView
 * binds the adapter to the shared list and starts a GetStyUserPlanShortViewByIDRequest for the
 * intent's id. The handler's what-10 message delivers a flat list, which parseList folds into
 * groups before the view is refreshed. Clicking a group does not collapse it, and tapping a child
 * plays that knowledge item.
 */
package com.dradador.module.studyplan;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsTipFragment;
import com.dradador.module.base.PullExpandableListView;
import com.dradador.module.common.KnowledgeConstants;
import com.dradador.module.play.PlayKnowledgeListHelper;
import com.dradador.module.studyplan.adapter.PlanKnowledegeAdapter;
import com.dradador.module.studyplan.domain.KnowledgeGroup;
import com.dradador.module.studyplan.domain.KnowledgeInsidePlan;
import com.dradador.module.studyplan.request.GetStyUserPlanShortViewByIDRequest;

import java.util.ArrayList;
import java.util.List;

public class PlanDetailKnowledgeListFragment extends AbsTipFragment {


	private PullExpandableListView expandlist = null;
	private PlanKnowledegeAdapter adapter = null;
	/**
	 * The same instance goes to the adapter through setList, so groups that parseList adds appear
	 * after notifyDataSetChanged without rebinding.
	 */
	private List<KnowledgeGroup> list = new ArrayList<KnowledgeGroup>();
	/**
	 * Flat server result in server order; each what-10 message replaces it.
	 */
	private List<KnowledgeInsidePlan> all = new ArrayList<KnowledgeInsidePlan>();

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {


			switch (msg.what) {
			case 10:
				all=(List<KnowledgeInsidePlan>)msg.obj;
				// parseList must run before notifyDataSetChanged, or the refresh would show no new
				// groups.
				parseList();
				expandlist.notifyDataSetChanged();
				break;
			case -10:
				String errormsg = (String) msg.obj;
				if (!TextUtils.isEmpty(errormsg)
						&& !errormsg.contains("暂无数据")) {
					Toast.makeText(App.getContext(), errormsg,
							Toast.LENGTH_SHORT).show();
				}
				break;
			case -18:
				Toast.makeText(App.getContext(), R.string.error_network,
						Toast.LENGTH_SHORT).show();
				break;
			case 2:
				Toast.makeText(App.getContext(), R.string.net_type_mobile,
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 将返回的数据转化成存入list的数据类型
	 */
	private void parseList() {

		if(all==null){
			return;
		}
		// Relies on server order: each phase entry opens a new group and each task entry is added
		// to the most recent group, so a task must come after some phase; entries of any other
		// Type are dropped. Example: phase A, task 1, task 2, phase B, task 3 gives A with two
		// children and B with one.
		for (KnowledgeInsidePlan item: all) {
			if(item.Type.equals("phase")){
				KnowledgeGroup group=new KnowledgeGroup(item);
				list.add(group);
			}else if(item.Type.equals("task")){
				KnowledgeGroup lastGroup=list.get(list.size()-1);
				lastGroup.sublists.add(item);
			}
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.taskdetail_listlayout,container, false);
		expandlist = (PullExpandableListView) view.findViewById(R.id.expandlist);
		adapter = new PlanKnowledegeAdapter(getActivity());
		// Cleared before the request because parseList only appends, so a recreated view would
		// otherwise keep groups from an earlier load.
		list.clear();
		//发送请求
		sendRequest();

		// 空知识或服务器无数据时候显示
		expandlist.setEmptyText("当前任务暂时没有知识");
		expandlist.setAdapter(adapter);
		adapter.setList(list);
		//取消点击group可以展开的情况
		expandlist.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				// Returning true consumes the click, so tapping a group never toggles it.
				return true;
			}
		});
		expandlist.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {

				KnowledgeInsidePlan item = list.get(groupPosition).sublists.get(childPosition);
				// Course items whose file is a course package are played with source type 3; all
				// other items use 0.
				int sourcetype = 0;
				if (item.KnowledgeType == KnowledgeConstants.KnowledgeType.Course && item.FileType == KnowledgeConstants.FileType.CoursePackage) {
					sourcetype = 3;
				}
				PlayKnowledgeListHelper helper = new PlayKnowledgeListHelper(
						getActivity());

				helper.playKnowledge(getActivity(), item.KnowledgeID, item.KnowledgeType,
						item.FileType, item.KnowledgeFileUrl, item.Name, "",
						item.HttpServerFilePath, item.CreateDate,
						item.CreateUserName, item.ViewUrl, sourcetype);
				return true;
			}
		});
		return view;
	}

	private void sendRequest() {

		String id = getActivity().getIntent().getStringExtra("id");
		GetStyUserPlanShortViewByIDRequest request = new GetStyUserPlanShortViewByIDRequest(
				mHandler, id);
		request.start();
	}

}
