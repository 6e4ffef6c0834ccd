package com.dradador.module.msg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.account.AccountModule.AccountListener;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.msg.JpushMessageModule.JpushMsgListener;
import com.dradador.module.msg.JpushMessageModule.MsgProperty;
import com.dradador.module.msg.adapter.MessageTypeAdapter;
import com.dradador.module.msg.bean.MsgSummary;

import java.util.ArrayList;
import java.util.List;

public class JpushMessageFragment extends BaseFragment implements
		JpushMsgListener, AccountListener {
	private ListView msg_list;
	private MessageTypeAdapter mAdapter = null;

	public JpushMessageFragment() {
		App.getAccountModule().addListener(this);

	}

	private static List<MsgSummary> lists = new ArrayList<MsgSummary>();

	private void init() {
		MsgSummary subscribe = new MsgSummary();
		subscribe.title = "消息订阅";
		subscribe.type = MsgProperty.Subscribe;
		subscribe.newCount = JpushMessageModule.getModule()
				.getnewCountForType(MsgProperty.Subscribe);

		MsgSummary siteMessage = new MsgSummary();
		siteMessage.title = "站内信";
		siteMessage.type = MsgProperty.SiteMessage;
		siteMessage.newCount = JpushMessageModule.getModule()
				.getnewCountForType(MsgProperty.SiteMessage);

		MsgSummary notice = new MsgSummary();
		notice.title = "系统通知";
		notice.type = MsgProperty.Notice;
		notice.newCount = JpushMessageModule.getModule().getnewCountForType(
				MsgProperty.Notice);

		MsgSummary remind = new MsgSummary();
		remind.title = "提醒";
		remind.type = MsgProperty.Remind;
		remind.newCount = JpushMessageModule.getModule().getnewCountForType(
				MsgProperty.Remind);

		MsgSummary placard = new MsgSummary();
		placard.title = "公告";
		placard.type = MsgProperty.Placard;
		placard.newCount = JpushMessageModule.getModule().getnewCountForType(
				MsgProperty.Placard);
		
		MsgSummary recommendKnowledge = new MsgSummary();
		recommendKnowledge.title = "知识推荐";
		recommendKnowledge.type = MsgProperty.RecommendKnowledge;
		recommendKnowledge.newCount = JpushMessageModule.getModule().getnewCountForType(MsgProperty.RecommendKnowledge);

		lists.clear();
		lists.add(subscribe);
		lists.add(siteMessage);
		lists.add(notice);
		lists.add(remind);
		lists.add(placard);
		lists.add(recommendKnowledge);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.msg_fragment, container, false);
		init();

		msg_list = (ListView) view.findViewById(R.id.msg_list);
		mAdapter = new MessageTypeAdapter(getActivity());
		mAdapter.setList(lists);
		msg_list.setAdapter(mAdapter);
		msg_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MsgSummary summary = lists.get(position);
				Intent intent = new Intent(getActivity(),
						MessageListActivity.class);
				intent.putExtra("type", summary.type);
				getActivity().startActivity(intent);

			}
		});
		JpushMessageModule.getModule().addListener(this);
		return view;
	}

	@Override
	public void onDestroyView() {
		// 视图重建时会再注册；不移除的话，重新登录后旧页面也会改动同一份(静态的)未读数
		JpushMessageModule.getModule().removeListener(this);
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		// 构造时登记的登录监听，页面销毁时移除，否则账户模块一直留着旧页面
		App.getAccountModule().removeListener(this);
		super.onDestroy();
	}

	@Override
	public void notifyMsg(int type, int status,String msgID) {

		for (MsgSummary m : lists) {

			if (m.type == type) {

				if (status == JpushMessageModule.STATUS_ADD) {
					m.newCount = m.newCount + 1;
				} else
					m.newCount = m.newCount - 1;
			}
		}
		mAdapter.notifyDataSetChanged();

	}

	@Override
	public void onLogin() {
		init();

	}

	@Override
	public void onLogout() {

	}

	@Override
	public void onLogfail(String errMsg) {

	}

	@Override
	public void onLogerror() {

	}

	@Override
	public void onLoginDevice(int state, String errorMsg,boolean bindCurrentDevice) {

	}

}
