/*
 * Shows a searchable, paged list of people who can be invited to answer, each row with a checkbox.
 * The search button saves the trimmed search text, empties the list and asks for the first page
 * again. Tapping a row toggles its checkbox. The OK button sends RESULT_OK with no data to the
 * target fragment and then pops the back stack, so the result carries only the fact that the user
 * confirmed.
 */
package com.dradador.module.askbar.doask;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.dradador.elearning.R;
import com.dradador.module.askbar.adapter.InviatePeopleAdapter;
import com.dradador.module.askbar.bean.PersionBean;
import com.dradador.module.askbar.request.GetInvitationPeopleRequest;
import com.dradador.module.base.AbsAdapter;
import com.dradador.module.base.AbsFragment;
import com.dradador.module.common.URLUtil;

/**
 * 邀请回答的人员：按姓名搜索，勾选后“确定”返回提问页；勾选结果在 InviatePeopleAdapter.selectedPeople 中。
 */
public class InvitePeopleFragment extends AbsFragment<PersionBean> {

	private String searchCondition = "";
	private EditText edit_search;

	public InvitePeopleFragment() {
		layout = R.layout.ask_invite_layout;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The selection lives in a static field of the adapter class, so it outlives this fragment
		// and is emptied here; without this, picks from an earlier visit would be returned again.
		InviatePeopleAdapter.selectedPeople.clear();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		listView.getEmptyView().setText("没有找到可邀请的人员");
		edit_search = (EditText) view.findViewById(R.id.invite_search);
		view.findViewById(R.id.invite_search_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				searchCondition = edit_search.getText().toString().trim();
				// Clear the old results so the new search replaces them instead of being appended.
				list.clear();
				pageIndex = 1;
				listView.showLoading();
				// With pageIndex set to 1 this passes pageSize and leaves pageIndex at 2 for the
				// next load; sendRequest subtracts pageSize again, so a pageSize of 10 gives an
				// offset of 0.
				sendRequest(pageSize * pageIndex++);
			}
		});
		view.findViewById(R.id.invite_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (getTargetFragment() != null) {
					// The target must check the request code it set; the selection is read from
					// the adapter, not from the intent, which is null.
					getTargetFragment().onActivityResult(getTargetRequestCode(),
							Activity.RESULT_OK, null);
				}
				// Returns to the previous screen even when no target fragment was set.
				getFragmentManager().popBackStack();
			}
		});
		return view;
	}

	/**
	 * 点一行即切换该行的勾选
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// An id of -1 means the row is not backed by an adapter item, so it has no checkbox to
		// toggle.
		if (id != -1) {
			CheckBox box = (CheckBox) view.findViewById(R.id.askbar_invite_checkbox);
			box.toggle();
		}
	}

	/**
	 * 请求按“偏移量/10+1”换算页码，所以传入本页之前的条数：第1页传0
	 */
	@Override
	public void sendRequest(int startIndex) {
		// The caller passes pageSize times the page number, so page n becomes an offset of
		// pageSize times (n - 1); for example, page 3 with a pageSize of 10 passes 30 and sends
		// 20.
		new GetInvitationPeopleRequest(URLUtil.SERVER_IP + "GetInvitationPeople", mhandler,
				searchCondition, startIndex - pageSize).start();
	}

	@Override
	public int getType() {
		return 0;
	}

	@Override
	public AbsAdapter<PersionBean> getAdapter() {
		return new InviatePeopleAdapter(getActivity(), null);
	}
}
