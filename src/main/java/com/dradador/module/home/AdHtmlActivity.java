/*
 * Shows an ad's HTML body, passed in the "body" intent extra, as styled text in a TextView under
 * the app-name title.
 */
package com.dradador.module.home;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.dradador.R;
import com.dradador.module.main.BaseActivity;

public class AdHtmlActivity extends BaseActivity {

	private String body;
	private TextView tvContent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		body = getIntent().getStringExtra("body");
		
		setTitle(R.string.app_name);
		setContentView(com.dradador.elearning.R.layout.ad_html_layout);
		
		tvContent = (TextView) findViewById(R.id.text_content);
		// Html.fromHtml converts only simple tags into text styling, so the body is not laid out
		// like a web page.
		tvContent.setText(Html.fromHtml(body));
	}
}
