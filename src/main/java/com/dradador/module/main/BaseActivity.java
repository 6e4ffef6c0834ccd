/*
 * Base activity that replaces the ActionBarSherlock title with a centred custom TextView. The
 * setTitle overrides write to that view, and the home/up button finishes the activity.
 */
package com.dradador.module.main;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.view.MenuItem;
import com.dradador.elearning.R;

public class BaseActivity extends SherlockFragmentActivity{
	private TextView title;
	
	@Override
	public void setTitle(CharSequence title) {
		// title is only assigned in onCreate, so both setTitle overrides may be called only after
		// this class's onCreate has run.
		this.title.setText(title);
	}

	@Override
	public void setTitle(int titleId) {
		this.title.setText(titleId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		View viewTitleBar = getLayoutInflater().inflate(R.layout.actionbar_title, null);
		title = (TextView) viewTitleBar.findViewById(R.id.actionbar_title_tv);
		
		// A blank built-in title keeps the action bar from drawing its own title text beside the
		// custom view.
		getSupportActionBar().setTitle(" ");
		getSupportActionBar().setCustomView(viewTitleBar, new ActionBar.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Hides the app icon while the up arrow enabled above stays visible.
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch(item.getItemId())
		{
			// android.R.id.home is the id the action bar reports for the home/up button.
			case android.R.id.home:
				this.finish();
				return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
}
