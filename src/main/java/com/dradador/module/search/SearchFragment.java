/*
 * Hosts the search box and puts the result list under it. The entered text is kept in the static
 * searchKey, which the result fragment reads when it requests. Each search, and each activity
 * re-creation, commits a fresh FindKnowledgeSubFragment into subcontainer, so the list reloads
 * with the current key. Destroying this fragment clears the key, so a later search screen starts
 * empty.
 */
package com.dradador.module.search;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.MenuItem;
import com.dradador.android.widget.ClearableEditText;
import com.dradador.common.util.StringUtils;
import com.dradador.elearning.R;
import com.dradador.module.base.AbsActivity;
import com.dradador.module.main.BaseFragment;

public class SearchFragment extends BaseFragment implements View.OnKeyListener {
	private AbsActivity activity;
	private ActionBar actionBar;

	private View view;
	private ClearableEditText searchEdit;
	private ImageView searchBtn;
	/**
	 * Static because FindKnowledgeSubFragment reads it directly; it is null until the first search
	 * or destroy.
	 */
	public static String searchKey;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		initView(inflater, container);
		activity = (AbsActivity)getActivity();
		actionBar = activity.getSupportActionBar();
		
		return view;
	}
	
	@Override
	public void onDestroy() {
		searchEdit.setText("");
		searchKey = "";
		super.onDestroy();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Puts a key that is still set back into a rebuilt box, e.g. after rotation, before the
		// list reloads.
		if (!StringUtils.isEmpty(searchKey))
			searchEdit.setText(searchKey);
		switchFragment();
		super.onActivityCreated(savedInstanceState);
	}

	private void initView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.findknowledge_courselayout,
				container, false);

		searchBtn = (ImageView) view.findViewById(R.id.searchbtn);
		searchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				search();
			}
		});
		searchEdit = (ClearableEditText) view.findViewById(com.dradador.R.id.edit_search);
		searchEdit.setOnKeyListener(this);
	}

	private FindKnowledgeSubFragment showFindKnowledge() {
		return new FindKnowledgeSubFragment();
	}

	private void switchFragment() {
		FindKnowledgeSubFragment fragment = showFindKnowledge();
		// A detached fragment has no activity and cannot commit the transaction, so the swap is
		// skipped.
		if (getActivity() == null)
			return;
		getActivity()
				.getSupportFragmentManager()
				.beginTransaction()
				.replace(
						R.id.subcontainer,
						fragment).commit();
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Consumes the Enter key-down without starting a search
		return KeyEvent.KEYCODE_ENTER == keyCode
				&& event.getAction() == KeyEvent.ACTION_DOWN;
	}

	private void search() {
		// Leading and trailing blanks are dropped; an empty key is still stored and searched with.
		searchKey = searchEdit.getText().toString().trim();
		this.switchFragment();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handleFlag = false;
		// The home button closes the whole activity, not just this fragment.
		if (item.getItemId() == android.R.id.home) {
			getActivity().finish();
			handleFlag = true;
		} else {
			handleFlag = super.onOptionsItemSelected(item);
		}
		return handleFlag;
	}
}
