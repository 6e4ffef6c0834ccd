/*
 * Shows the contact list with a letter side bar and a floating letter overlay, and reloads the
 * list whenever the contact module reports a change. onCreateView registers the fragment as a
 * ContactListener and onDestroy unregisters it. onChanged only posts REFRESH to the fragment's
 * Handler, and handleMessage then reloads the whole list with an empty search key. The list object
 * is shared with ContactAdapter, so refreshData refills that same object and then tells the
 * adapter. The overlay TextView is added to the WindowManager in onCreateView and removed in
 * onDestroyView, so those two calls must stay paired.
 */
package com.dradador.module.im.contact;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dradador.elearning.R;
import com.dradador.module.App;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.contact.adapter.ContactAdapter;
import com.dradador.module.im.contact.widget.ContactSideBar;
import com.dradador.module.im.core.domain.Contact;
import com.dradador.module.main.BaseFragment;
import com.dradador.module.main.OptionManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("HandlerLeak")
public class CustomContactFragment extends BaseFragment implements ContactModule.ContactListener {

	private List<Contact> list = new ArrayList<Contact>();
	private ContactAdapter adapter;
	private View emptyView;
	private ListView listView;
	private TextView indexText;
	private ContactSideBar indexBar;
	private ContactModule contactModule;
	private FrameLayout main;

	private static final int REFRESH = 112;
	private ViewGroup root;
	/**
	 * Built with the no-argument constructor, so it is bound to the looper of the thread that
	 * constructs the fragment; the list reload always runs on that thread, whichever thread calls
	 * onChanged.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH:
				// An empty key asks getAll for the unfiltered contact list.
				refreshData("");
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDestroy() {
		// Undoes the addContactListener call in onCreateView, so a destroyed fragment stops
		// receiving onChanged.
		App.getContactModule().removeContactListener(this);
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).removeView(indexText);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		contactModule = App.getContactModule();
		contactModule.addContactListener(this);
		root = container;
		View main = inflater.inflate(R.layout.contact_fragment1, null);
		adapter = new ContactAdapter(getActivity(), list);
		emptyView = main.findViewById(com.dradador.R.id.view_empty);
		listView = (ListView) main.findViewById(com.dradador.R.id.listview);
		listView.setEmptyView(emptyView);
		listView.setAdapter(adapter);
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard whenever the list is touched; returning false leaves the
				// event to the ListView, so scrolling and clicks still work.
				if (getActivity() != null)
					OptionManager.hideInputSoft(getActivity());
				return false;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});
		indexText = (TextView) inflater.inflate(R.layout.list_position, null);
		// Starts hidden; the side bar receives it through setTextView below.
		indexText.setVisibility(View.INVISIBLE);
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// Overlay for the index letter: neither takes focus nor consumes touches
		int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		int type = WindowManager.LayoutParams.TYPE_APPLICATION;
		int format = PixelFormat.TRANSLUCENT;
		// The window is sized to its text, and TYPE_APPLICATION makes it an ordinary application
		// window over the activity.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, type, flags, format);
		// Each onCreateView adds the overlay window, and onDestroyView removes it.
		windowManager.addView(indexText, lp);
		indexBar = (ContactSideBar) main.findViewById(R.id.sideBar);
		// The side bar is given the list and the overlay letter view so that both are wired before
		// the first load.
		indexBar.setListView(listView);
		indexBar.setTextView(indexText);
		// The first load uses an empty key; if getAll returns null the list stays empty and the
		// ListView shows emptyView.
		refreshData("");
		return main;
	}

	private void refreshData(String searchKey) {
		// The adapter holds the same list object passed in at construction, so the results of
		// getAll are copied into it; getAll gives null while the contacts are still loading.
		List<Contact> result = contactModule.getAll(searchKey);
		list.clear();
		if (result != null)
			list.addAll(result);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onChanged() {
		// Sends a message instead of refreshing directly, so the adapter is only touched from the
		// handler's thread.
		handler.sendEmptyMessage(REFRESH);
	}
}
