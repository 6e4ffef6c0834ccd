/*
 * Shows the testme layout when created and does nothing else.
 */
package com.dradador.test;

import android.app.Activity;
import android.os.Bundle;

import com.dradador.elearning.R;

public class TestActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.testme);
	}
}
