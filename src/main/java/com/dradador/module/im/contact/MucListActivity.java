/*
 * Lists the group chats returned by XMPPModule.loadMucList and opens a chat for the tapped one.
 * The list is loaded once in onCreate and handed to MucListAdapter. A tap starts
 * ChatMessageActivity with the extras "type" set to CONTACT_MUC, "jid" and "name" taken from that
 * Muc.
 */
package com.dradador.module.im.contact;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dradador.elearning.R;
import com.dradador.module.Framework;
import com.dradador.module.im.ContactModule;
import com.dradador.module.im.XMPPModule;
import com.dradador.module.im.chat.ChatMessageActivity;
import com.dradador.module.im.core.domain.Muc;
import com.dradador.module.main.BaseActivity;

import java.util.List;

public class MucListActivity extends BaseActivity {

	private ListView listView;
	private MucListAdapter adapter;
	private List<Muc> list;

	@Override
	protected void onCreate(Bundle bundle) {
		setContentView(R.layout.muc_layout);
		listView = (ListView) findViewById(com.dradador.R.id.listview);
		// Loaded only here; the list is not reloaded while the activity is alive.
		list = Framework.getModule(XMPPModule.class).loadMucList();
		adapter = new MucListAdapter(list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the same list object that was given to the adapter.
				Muc muc = list.get(position);
				Intent intent = new Intent(MucListActivity.this, ChatMessageActivity.class);
				intent.putExtra("type", ContactModule.CONTACT_MUC);
				intent.putExtra("jid", muc.jid);
				intent.putExtra("name", muc.naturalName);
				startActivity(intent);
			}
		});

		// The base onCreate runs after the content view and listeners are set up, and makes the
		// title view that the group list's actionbar title goes into.
		super.onCreate(bundle);
		// Called after super.onCreate, because the title view it writes to is made there.
		setTitle("群");
	}

	@Override
	protected void onDestroy() {
		// Adds nothing beyond the base class's onDestroy.
		super.onDestroy();
	}
}
