/*
 * Shows one catalog's knowledge screen and lets the user walk down into its sub-catalogs. The
 * intent's catalog ID must already be held by CatalogManager. The first fragment replaces the
 * content without a back-stack entry, while each deeper catalog pushed through changeFragment gets
 * one. The home button therefore unwinds level by level before closing the activity.
 */
package com.dradador.module.findknowledge;

import android.os.Bundle;

import com.actionbarsherlock.view.MenuItem;
import com.dradador.elearning.R;
import com.dradador.module.findknowledge.domain.Catalog;
import com.dradador.module.main.BaseActivity;

public class CatalogKnowledgeActivity extends BaseActivity {
	private String id;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		setContentView(R.layout.base_layout);

		id = getIntent().getStringExtra("id");

		CatalogKnowledgeFragment courseFragment = new CatalogKnowledgeFragment();
		// The catalog is looked up by ID, so the tree must be built before this screen opens.
		courseFragment.setCatalog(CatalogManager.getCatalog(id));
		getSupportFragmentManager().beginTransaction().replace(com.dradador.R.id.layout_content, courseFragment).commit();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void changeFragment(Catalog catalog) {
		CatalogKnowledgeFragment courseFragment = new CatalogKnowledgeFragment();
		courseFragment.setCatalog(catalog);
		getSupportFragmentManager().beginTransaction().replace(com.dradador.R.id.layout_content, courseFragment).addToBackStack(null).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			// With no pushed sub-catalog left the activity closes; otherwise only the top
			// sub-catalog is popped.
			if (getSupportFragmentManager().getBackStackEntryCount() == 0)
				finish();
			else
				getSupportFragmentManager().popBackStack();
			result = true;
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}
}
