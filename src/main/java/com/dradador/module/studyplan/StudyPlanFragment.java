/*
 * Shows the user's study plans in a loading list, with a menu that filters them as all,
 * uncompleted or completed. Each sendRequest clears the shared list and starts a
 * GetUserStudyPlanRequest for the filter type. The handler's what-10 message hands the result to
 * the list view, and what -10 resets it to empty. Tapping a row opens PlanDetailActivity with the
 * plan's name and id as extras.
 */
package com.dradador.module.studyplan;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;
import com.dradador.android.widget.BasePullLoadingListView;
import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.base.AbsTipFragment;
import com.dradador.module.myknowledgelib.adapter.TaskAdapter;
import com.dradador.module.myknowledgelib.domain.Task;
import com.dradador.module.myknowledgelib.request.GetUserStudyPlanRequest;

import java.util.ArrayList;
import java.util.List;

public class StudyPlanFragment extends AbsTipFragment  {

	// 任务列表
	private BasePullLoadingListView<Task> tasklistView = null;
	private TaskAdapter adapter = null;
	/**
	 * The same instance is given to the adapter and the list view and is read by the item click
	 * handler; sendRequest clears it before each load.
	 */
	private List<Task> list = new ArrayList<Task>();

	// 三个菜单项标题
	private static final String DROPDOWNITEMTITLE_ALLTASK = "所有任务";// 全部任务
	private static final String DROPDOWNITEMTITLE_UNCOMLETEDTASK = "未完成";// 未完成任务
	private static final String DROPDOWNITEMTITLE_COMLETEDTASK = "已完成";// 已完成任务
	// 三个菜单项id
	private static final int DROPDOWNITEMID_ALLTASK = 1;// 全部任务按钮id
	private static final int DROPDOWNITEMID_UNCOMLETEDTASK = 2;// 未完成任务按钮
	private static final int DROPDOWNITEMID_COMLETEDTASK = 3;// 已完成任务按钮


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			//获取全部数据
			case 10:
				ArrayList<Task> datalist = (ArrayList<Task>) msg.obj;
				if (tasklistView != null) {
					// 数据都加载完，隐藏
					tasklistView.setCurrentState(BasePullLoadingListView.State.EMPTY);
					tasklistView.onDataChanged(datalist, datalist.size());
				}
				break;
			case -10:

				// An error is passed to the list view as an empty result with count 0 before any
				// toast; the text is toasted unless it is empty or contains the no-data marker.
				tasklistView.onDataChanged(new ArrayList<Task>(), 0);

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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Required for onCreateOptionsMenu to be called, and that method adds the filter menu.
		setHasOptionsMenu(true);
		view = inflater
				.inflate(R.layout.studytask, container, false);
		tasklistView = (BasePullLoadingListView<Task>) view
				.findViewById(R.id.tasklist);
		adapter = new TaskAdapter(getActivity(), null);
		adapter.setList(list);
		// Starts with a count of 0 and pull-to-refresh turned off, so reloads come from the filter
		// menu.
		tasklistView.init(list, 0, adapter);
		tasklistView.setTurnOnPullToRefresh(false);
		tasklistView.showLoading();

		tasklistView.getEmptyView().setImage(R.drawable.empty_studyplan);
		tasklistView.getEmptyView().setText("无学习计划");

		tasklistView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {

						// The id, not the position, is used as the index into list; rows whose id
						// is -1 are ignored.
						if (id != -1) {

							Task item = list.get((int) id);
							Intent intent = new Intent(getActivity(),
									PlanDetailActivity.class);
							// PlanDetailActivity uses name as its title, and both detail fragments
							// read id as the plan id.
							intent.putExtra("name", item.Name);
							intent.putExtra("id",item.ID);

							getActivity().startActivity(intent);

						}
					}
				});
		// The first load asks for type 0, all plans.
		sendRequest(0);
		return view;
	}

	// 设置分类菜单
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

		SubMenu submenu = menu.addSubMenu("分类");
		submenu.addSubMenu(Menu.NONE, DROPDOWNITEMID_ALLTASK, 0,
				DROPDOWNITEMTITLE_ALLTASK);
		submenu.addSubMenu(Menu.NONE, DROPDOWNITEMID_UNCOMLETEDTASK, 0,
				DROPDOWNITEMTITLE_UNCOMLETEDTASK);
		submenu.addSubMenu(Menu.NONE, DROPDOWNITEMID_COMLETEDTASK, 0,
				DROPDOWNITEMTITLE_COMLETEDTASK);

		// getItem returns the item that opens the submenu; showing it always, with icon and text,
		// keeps the filter in the action bar.
		MenuItem subMenu1Item = submenu.getItem();
		subMenu1Item.setIcon(R.drawable.dradador_classtime_pulldown);
		subMenu1Item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		super.onCreateOptionsMenu(menu, inflater);
	}

	//  分类菜单监听器
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		// type is declared in this first case and reused by the later cases, which share the
		// switch scope. Example: choosing the uncompleted entry, id 2, sends type 1.
		case DROPDOWNITEMID_ALLTASK:
			// 所有任务
			int type = 0;
			sendRequest(type);
			break;
		case DROPDOWNITEMID_UNCOMLETEDTASK:
			// 未完成
			type = 1;

			sendRequest(type);
			break;
		case DROPDOWNITEMID_COMLETEDTASK:
			// 已完成
			type = 2;

			sendRequest(type);
			break;

		}
		// Every choice still goes on to the superclass, and unknown ids send no request.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * 向服务器请求学习计划列表数据（0：所有任务，1：未完成，2：已完成）。
	 * 请求前先清空列表，避免切换分类后数据重复
	 */
	public void sendRequest(int type) {

		list.clear();
		GetUserStudyPlanRequest request = new GetUserStudyPlanRequest(mHandler,
				type);
		request.start();
	}

}
